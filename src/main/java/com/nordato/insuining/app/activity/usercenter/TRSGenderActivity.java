/*
 * Shows and changes the logged-in user's sex field with two tick marks. initView wires both rows
 * to onClick and calls loadInfo, which ticks the stored value, or female when nobody is logged in.
 * A click passes the chosen label to doModify. doModify first requires login, then updates the
 * ticks and currentGender and saves the user in the background. On success it posts a LoginEvent
 * carrying the user on RxBus and closes. Choosing the value already cached only closes the screen.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.LoginUtil;
import com.nordato.insuining.library.util.ToastUtil;

public class TRSGenderActivity extends TRSFragmentActivity implements View.OnClickListener {
    private ImageView mIcMale;
    private ImageView mIcFemale;
    /**
     * Cached sex value read by loadInfo and overwritten by doModify; null when no user is logged
     * in or no value is stored.
     */
    private String currentGender;

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_gender;
    }

    @Override
    public String setTitle() {
        return "修改性别";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        RelativeLayout mLayoutMale = (RelativeLayout) findViewById(R.id.layout_male);
        mLayoutMale.setOnClickListener(this);
        mIcMale = (ImageView) findViewById(R.id.ic_tick_male);
        RelativeLayout mLayoutFemale = (RelativeLayout) findViewById(R.id.layout_female);
        mLayoutFemale.setOnClickListener(this);
        mIcFemale = (ImageView) findViewById(R.id.ic_tick_female);
        loadInfo();
    }

    @Override
    public void onClick(View view) {
        // Any view id other than the two rows falls back to male.
        switch (view.getId()) {
            case R.id.layout_female:
                doModify("女");
                break;
            case R.id.layout_male:
                doModify("男");
                break;
            default:
                doModify("男");
                break;
        }
    }

    private void loadInfo() {
        if (AVUser.getCurrentUser() != null) {
            currentGender = AVUser.getCurrentUser().getString("sex");
            // Any stored value other than the female label, null included, ticks male.
            if ("女".equals(currentGender)) {
                mIcFemale.setVisibility(View.VISIBLE);
                mIcMale.setVisibility(View.INVISIBLE);
            } else {
                mIcFemale.setVisibility(View.INVISIBLE);
                mIcMale.setVisibility(View.VISIBLE);
            }
        } else {
            //未登录状态下跳转到该页面，默认选中女性
            mIcFemale.setVisibility(View.VISIBLE);
            mIcMale.setVisibility(View.INVISIBLE);
        }
    }

    private void doModify(final String gender) {
        // Without a logged-in user there is nobody to save to; the login page opens instead.
        if (LoginUtil.isNeedLogin(this)) {
            return;
        }
        // Comparing with the cached value skips the save when nothing changed, e.g. tapping male
        // while currentGender is male just closes. With a null cache, either choice is saved.
        if (!gender.equals(currentGender)) {
            if ("女".equals(gender)) {
                mIcFemale.setVisibility(View.VISIBLE);
                mIcMale.setVisibility(View.INVISIBLE);
            } else {
                mIcFemale.setVisibility(View.INVISIBLE);
                mIcMale.setVisibility(View.VISIBLE);
            }
            // The cache and ticks change before the save completes; a failed save only shows the
            // error message and leaves them changed.
            currentGender = gender;
            final AVUser user = AVUser.getCurrentUser();
            user.put("sex", gender);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // On success the updated user is posted as a LoginEvent before the screen
                        // closes.
                        RxBus.getDefault().post(new LoginEvent(user));
                        finish();
                    } else {
                        ToastUtil.getInstance().showToast(e.getMessage());
                    }
                }
            });
        } else {
            finish();
        }
    }
}
