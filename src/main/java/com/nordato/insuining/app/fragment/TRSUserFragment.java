/*
 * Renders the member-centre screen: the current AVUser's nickname and avatar, or a login prompt
 * when nobody is signed in. The header is drawn once from AVUser.getCurrentUser() and redrawn for
 * each LoginEvent posted on the RxBus. Every row shares one click handler that opens the matching
 * screen. Collection, comment, tip-off and sports rows first consult LoginUtil.isNeedLogin and
 * stop if it reports true.
 */
package com.nordato.insuining.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.app.activity.usercenter.TRSCommentListActivity;
import com.nordato.insuining.app.activity.usercenter.TRSFedBackActivity;
import com.nordato.insuining.app.activity.usercenter.TRSLoginActivity;
import com.nordato.insuining.app.activity.usercenter.TRSMyCollectionActivity;
import com.nordato.insuining.app.activity.usercenter.TRSPersonalInfoActivity;
import com.nordato.insuining.app.activity.usercenter.TRSSettingActivity;
import com.nordato.insuining.app.activity.usercenter.TRSSportsListActivity;
import com.nordato.insuining.app.activity.usercenter.TRSTipoffListActivity;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.LoginUtil;
import com.nordato.insuining.library.view.CircleImageView;

/**
 * Info: 会员中心
 */
public class TRSUserFragment extends TRSFragment implements View.OnClickListener {
    /**
     * Shows the nickname, or the login prompt text when nobody is logged in.
     */
    private TextView       mName;
    /**
     * Shows the user's avatar, or the default avatar when nobody is logged in.
     */
    private CircleImageView mAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.prj_fragment_user, container, false);

        finView(convertView);
        // The initial state comes from the current user; null shows the logged-out header.
        loadPersonalInfo(AVUser.getCurrentUser());
        // Every LoginEvent re-renders the header with the event's user, and a null user resets it;
        // errors on the bus are only printed.
        RxBus.getDefault().toObserverable(LoginEvent.class).subscribe(loginEvent
                -> loadPersonalInfo(loginEvent.user), Throwable::printStackTrace);

        return convertView;
    }

    /**
     * Finds the header views used by loadPersonalInfo and registers this fragment as the listener
     * of all eight rows.
     */
    private void finView(View convertView) {

        mAvatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
        mName = (TextView) convertView.findViewById(R.id.tv_login_right_now);

        RelativeLayout layoutPersonal = (RelativeLayout) convertView.findViewById(R.id.layout_personal);
        RelativeLayout layoutMyCollection = (RelativeLayout) convertView.findViewById(R.id.layout_my_collection);
        RelativeLayout layoutMyComment = (RelativeLayout) convertView.findViewById(R.id.layout_my_comment);
        RelativeLayout layoutMyTipoff = (RelativeLayout) convertView.findViewById(R.id.layout_my_tipoff);

        RelativeLayout layoutMySports = (RelativeLayout) convertView.findViewById(R.id.layout_my_sports);

        RelativeLayout layoutFeedBack = (RelativeLayout) convertView.findViewById(R.id.layout_feed_back);
        RelativeLayout layoutSettings = (RelativeLayout) convertView.findViewById(R.id.layout_settings);
        RelativeLayout layoutAboutUs = (RelativeLayout) convertView.findViewById(R.id.layout_about_us);

        layoutPersonal.setOnClickListener(this);
        layoutMyCollection.setOnClickListener(this);
        layoutMyComment.setOnClickListener(this);
        layoutMyTipoff.setOnClickListener(this);
        layoutMySports.setOnClickListener(this);
        layoutFeedBack.setOnClickListener(this);
        layoutSettings.setOnClickListener(this);
        layoutAboutUs.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // All rows route through this switch by view id; the rows for these four screens bail out
        // early when login is needed.
        switch (v.getId()) {
            case R.id.layout_personal:
                startPersonalActivity();
                break;

            case R.id.layout_my_collection:
                // When LoginUtil.isNeedLogin reports true, the click ends here and the collection
                // screen is not opened.
                if (LoginUtil.isNeedLogin(getActivity()))
                    return;
                startActivity(new Intent(getActivity(), TRSMyCollectionActivity.class));
                break;
            case R.id.layout_my_comment:
                if (LoginUtil.isNeedLogin(getActivity()))
                    return;

                // The list is started in "mine" mode with the two remaining arguments empty.
                TRSCommentListActivity.start(getActivity(), "mine", "", "");
                break;

            case R.id.layout_my_tipoff:
                if (LoginUtil.isNeedLogin(getActivity()))
                    return;
                startActivity(new Intent(getActivity(), TRSTipoffListActivity.class));
                break;
            case R.id.layout_my_sports:
                if (LoginUtil.isNeedLogin(getActivity()))
                    return;
                startActivity(new Intent(getActivity(), TRSSportsListActivity.class));
                break;
            case R.id.layout_feed_back:
                // Feedback, settings and about-us open without any login check.
                startActivity(new Intent(getActivity(), TRSFedBackActivity.class));
                break;
            case R.id.layout_settings:
                startActivity(new Intent(getActivity(), TRSSettingActivity.class));
                break;
            case R.id.layout_about_us:
                // About-us is a fixed web page shown with a fixed title.
                NormalWebViewActivity.openActivity(getActivity(), "https://api.portal.example/jtym/gywm/", "关于我们", false);
                break;
        }
    }

    private void startPersonalActivity() {
        // The personal row checks AVUser directly and routes a logged-out user to the login screen
        // instead of the profile.
        if (AVUser.getCurrentUser() == null)
            startActivity(new Intent(getActivity(), TRSLoginActivity.class));
        else
            startActivity(new Intent(getActivity(), TRSPersonalInfoActivity.class));

    }



    /**
     * 加载个人信息，未登录时显示默认状态
     */
    private void loadPersonalInfo(AVUser avUser) {
        if (avUser == null) {
            cleanPersonalInfo();
            return;
        }
        // Nickname and avatar URL are read from the user's "nickName" and "avatar" fields; the
        // placeholder avatar shows while the image loads.
        mName.setText(avUser.getString("nickName"));
        TRSImg img = new TRSImg.Builder()
                .url(avUser.getString("avatar"))
                .imgView(mAvatar)
                .placeHolder(R.mipmap.ic_default_avatar)
                .build();
        TRSImageLoaderUtil.getInstance().loadImage(getActivity(), img);

    }

    /**
     * 清空个人信息，显示为未登录
     */
    private void cleanPersonalInfo() {
        // Resets the header to the login prompt and the default avatar.
        mName.setText("立即登录");
        mAvatar.setImageResource(R.mipmap.ic_default_avatar);
    }
}
