/*
 * Shows the signed-in user's profile (avatar, nickname, mobile number, gender, signature and
 * invitation status), reading it from the current AVUser each time the screen resumes, and sends
 * each row tap to the screen that edits that field. Avatar changes go through a bottom popup that
 * offers the gallery or the camera. Both routes end in the shared GalleryFinal callback, which
 * uploads the photo as an AVFile, stores a 150x150 thumbnail URL on the user, posts a LoginEvent
 * and closes the screen. Logging out ends the AVOS session and posts a LoginEvent with a null
 * user.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.gallery.GalleryUtil;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 个人信息
 */
public class TRSPersonalInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mAvatar;
    private TextView mMobile;
    private TextView mNickName;
    private TextView mGender;
    private TextView mSign;
    /**
     * Built once in initView and reused for every upload. It is dismissed on each failure branch
     * and after the user save completes.
     */
    private MaterialDialog mProgressBar;
    /**
     * Null until the first avatar tap creates it, then reused. The popup row cases in onClick can
     * only fire once it exists.
     */
    private PopupWindow mImageChooseWindow;
    /**
     * Its text also serves as state: onClick reads it to decide whether invitation is already
     * verified.
     */
    private TextView invitation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prj_activity_personal_info);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so edits made in the child screens appear on return. It runs
        // before updateNumber so that a pending number from preferences can overwrite the one from
        // the user record.
        loadInfo(AVUser.getCurrentUser());
        updateNumber();
    }

    /**
     * Applies a mobile number left in preferences under "key_mobile_number", then clears that key
     * so it is applied once. If the stored value equals the shown text, the key is left as is. An
     * empty value changes nothing.
     */
    private void updateNumber() {
        String number = SpUtil.getString(this, "key_mobile_number", "");
        String shown = mMobile.getText().toString().trim();
        if (!TextUtils.isEmpty(number) && !number.equals(shown)) {
            mMobile.setText(number);
            SpUtil.putString(this, "key_mobile_number", "");
        }
    }

    private void initView() {
        RelativeLayout layoutAvatar = (RelativeLayout) findViewById(R.id.layout_avatar);
        layoutAvatar.setOnClickListener(this);
        mAvatar = (ImageView) findViewById(R.id.img_avatar);
        RelativeLayout layoutMobile = (RelativeLayout) findViewById(R.id.layout_mobile);
        layoutMobile.setOnClickListener(this);
        mMobile = (TextView) findViewById(R.id.tv_mobile_value);
        RelativeLayout layoutNickname = (RelativeLayout) findViewById(R.id.layout_nickname);
        layoutNickname.setOnClickListener(this);
        mNickName = (TextView) findViewById(R.id.tv_nickname_value);
        RelativeLayout layoutGender = (RelativeLayout) findViewById(R.id.layout_gender);
        layoutGender.setOnClickListener(this);
        mGender = (TextView) findViewById(R.id.tv_gender_value);
        RelativeLayout layoutSign = (RelativeLayout) findViewById(R.id.layout_sign);
        layoutSign.setOnClickListener(this);
        mSign = (TextView) findViewById(R.id.tv_sign_value);
        RelativeLayout layoutInvitation = (RelativeLayout) findViewById(R.id.layout_invitation);
        layoutInvitation.setOnClickListener(this);
        findViewById(R.id.layout_account_bind).setOnClickListener(this);
        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_person_back);
        ivBack.setOnClickListener(this);
        // The dialog is indeterminate and cannot be cancelled by an outside tap, which keeps it on
        // screen for the whole upload chain.
        mProgressBar = new MaterialDialog.Builder(this)
                .content("头像上传中，请稍候...")
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false).build();
        invitation=(TextView)findViewById(R.id.tv_invitation_text);
    }

    /**
     * A null user, which means no one is logged in, leaves every view as it was.
     */
    private void loadInfo(AVUser avUser) {
        if (avUser == null) {
            return;
        }
        TRSImg img = new TRSImg.Builder()
                .url(avUser.getString("avatar"))
                .imgView(mAvatar)
                .placeHolder(R.mipmap.ic_default_avatar)
                .build();
        TRSImageLoaderUtil.getInstance().loadImage(this, img);
        mNickName.setText(avUser.getString("nickName"));
        String mobilePhoneNumber = avUser.getString("mobilePhoneNumber");
        // A missing or empty number shows the "立即绑定" prompt in place of a number.
        mobilePhoneNumber = TextUtils.isEmpty(mobilePhoneNumber) ? "立即绑定" : mobilePhoneNumber;
        mMobile.setText(mobilePhoneNumber);
        mGender.setText(getGender(avUser));
        String string = avUser.getString("signature");
        // The signature is only overwritten when it is non-empty, so an empty one keeps whatever
        // text the view already had.
        if (!TextUtils.isEmpty(string)) {
            mSign.setText(string);
        }
        String invitationText=avUser.getString("invitationCode");
        // A non-empty invitationCode counts as verified. onClick compares against this exact
        // label, so changing the string here means changing it there too.
        if(invitationText!=null &&!invitationText.isEmpty()){
            invitation.setText("邀请码已经验证");
        }
        else {
            invitation.setText("请填写邀请码");
        }
    }

    private String getGender(AVUser avUser) {
        // Returns the raw "sex" field unchanged; null if it is unset.
        return avUser.getString("sex");
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the screen's rows and the three rows inside the image-choice
        // popup.
        switch (v.getId()) {
            case R.id.iv_person_back:
                finish();
                break;
            case R.id.layout_avatar:
                showImageChoosePopupWindow();
                break;
            case R.id.layout_nickname:
                startNickNameActivity();
                break;
            case R.id.layout_invitation:
                if (invitation.getText().toString().equals("邀请码已经验证")){
                    ToastUtil.getInstance().showToast("邀请码已经验证");
                }
                else {
                    startNumberActivity();
                }
                break;
            case R.id.layout_account_bind:
                startBindActivity();
                break;
            case R.id.layout_mobile:
                startActivity(new Intent(this, TRSBindMobileActivity.class));
                break;
            case R.id.layout_gender:
                startGenderActivity();
                break;
            case R.id.layout_sign:
                startSignatureActivity();
                break;
            case R.id.btn_logout:
                // The session is ended first, then subscribers are told there is no user by a
                // LoginEvent carrying null.
                AVUser.logOut();
                RxBus.getDefault().post(new LoginEvent(null));
                finish();
                break;
            case R.id.layout_open_gallery:
                // Dismissing first also fires the dismiss listener, which restores the window
                // alpha before the gallery opens.
                mImageChooseWindow.dismiss();
                openAvatarGallery();
                break;
            case R.id.layout_take_photo:
                mImageChooseWindow.dismiss();
                // The camera path requests camera and storage permissions at runtime, and the
                // rationale step simply continues. On denial, settings open only when a permission
                // is permanently denied; otherwise nothing happens.
                AndPermission.with(this)
                        .runtime()
                        .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .rationale((context, data, executor) -> executor.execute())
                        .onGranted(data -> openAvatarCamera())
                        .onDenied(data -> {
                            if (AndPermission.hasAlwaysDeniedPermission(this, data)) {
                                AndPermission.permissionSetting(this)
                                        .execute();
                            }
                        })
                        .start();


                break;
            case R.id.layout_cancel:
                mImageChooseWindow.dismiss();
                break;
        }
    }

    private void checkPermission() {

    }

    private void startNumberActivity() {
        startActivity(new Intent(this, InvitationActivity.class));
    }

    private void startNickNameActivity() {
        startActivity(new Intent(this, TRSNickNameActivity.class));
    }

    private void startGenderActivity() {
        startActivity(new Intent(this, TRSGenderActivity.class));
    }

    private void startSignatureActivity() {
        startActivity(new Intent(this, TRSSignatureActivity.class));
    }

    private void startBindActivity() {
        startActivity(new Intent(this, TRSAccountBindActivity.class));
    }

    /**
     * 显示选择图片方式popupwindow
     */
    private void showImageChoosePopupWindow() {
        // Built on first use. Each popup row is wired to this activity's onClick.
        if (mImageChooseWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.prj_pop_window_choose_image, null, false);
            mImageChooseWindow = new PopupWindow(contentView
                    , ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT
                    , true);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            mImageChooseWindow.setBackgroundDrawable(new BitmapDrawable());
            mImageChooseWindow.setOutsideTouchable(true);
            mImageChooseWindow.setFocusable(true);
            mImageChooseWindow.setAnimationStyle(R.style.choose_image_pop_window_anim_style);
            RelativeLayout layoutOpenGallery = (RelativeLayout) contentView.findViewById(R.id.layout_open_gallery);
            RelativeLayout layoutTakephoto = (RelativeLayout) contentView.findViewById(R.id.layout_take_photo);
            RelativeLayout layoutCancel = (RelativeLayout) contentView.findViewById(R.id.layout_cancel);
            layoutOpenGallery.setOnClickListener(this);
            layoutTakephoto.setOnClickListener(this);
            layoutCancel.setOnClickListener(this);
            // Alpha is restored however the popup closes: a row tap, an outside tap or back.
            mImageChooseWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        } else {
            // A second avatar tap while the popup is showing acts as a toggle, closing it and
            // returning before any dimming.
            if (mImageChooseWindow.isShowing()) {
                mImageChooseWindow.dismiss();
                return;
            }
        }
        // Dims the window to half alpha, then anchors the popup to the bottom of the root view.
        backgroundAlpha(0.5f);
        mImageChooseWindow.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Changes the alpha of the activity's whole window. 1f restores full opacity and 0.5f is the
     * dim level used while the popup is open.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Shared by the gallery and camera routes. Only the first returned photo is used.
     */
    private GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null or empty result list counts as a failed pick and shows a toast.
            if (resultList != null && resultList.size() > 0) {
                File takePhotoImgPath = new File(resultList.get(0).getPhotoPath());
                uploadAvatar(takePhotoImgPath);
            } else {
                ToastUtil.getInstance().showToast("头像获取失败");
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            ToastUtil.getInstance().showToast(errorMsg);
        }
    };

    private void openAvatarGallery() {
        GalleryUtil.openAvatarGallery(this, callback);
    }

    private void openAvatarCamera() {
        GalleryUtil.openAvatarCamera(this, callback);
    }

    /**
     * Chains two background saves: the file upload, then the user record. The progress dialog
     * stays up until one of them fails or both succeed.
     */
    private void uploadAvatar(File file) {
        try {
            mProgressBar.show();
            // Throws FileNotFoundException if the local path is missing; the catch below dismisses
            // the dialog and toasts.
            final AVFile avFile = AVFile.withAbsoluteLocalPath(file.getName(), file.getAbsolutePath());
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        final AVUser avUser = AVUser.getCurrentUser();
                        // Stores a 150x150 thumbnail URL of the uploaded file, not the file's own
                        // URL.
                        avUser.put("avatar", avFile.getThumbnailUrl(true, 150, 150));
                        avUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                mProgressBar.dismiss();
                                if (e == null) {
                                    // The event carries the updated user so subscribers can
                                    // refresh their avatar before this screen closes.
                                    RxBus.getDefault().post(new LoginEvent(avUser));
                                    finish();
                                } else {
                                    ToastUtil.getInstance().showToast(e.getMessage());
                                }
                            }
                        });
                    } else {
                        // A failed file upload only dismisses the dialog and logs; the user sees
                        // no message.
                        mProgressBar.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mProgressBar.dismiss();
            ToastUtil.getInstance().showToast("头像获取失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
