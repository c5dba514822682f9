/*
 * Runs the login screen, where users sign in with a mobile number and password against the
 * LeanCloud AVUser backend, or through WeChat, Weibo or QQ authorization obtained from ShareSDK
 * and then exchanged for an AVUser login. onClick routes each click to the matching method. A
 * successful login posts a LoginEvent on RxBus, calls bindMobileNumber to offer phone binding when
 * the account has no number, and finishes the activity; for a fresh third-party authorization the
 * event and finish wait until the profile save succeeds. The username field is prefilled from a
 * preference that loginWithUsrNameAndPwd writes or clears according to the remember checkbox.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.HashMap;

/**
 * Description: 登录界面
 */

public class TRSLoginActivity extends TRSFragmentActivity implements View.OnClickListener {

    /**
     * Preference key for the remembered username; an empty stored value means nothing is
     * remembered, and loadInfo then leaves the field blank.
     */
    private static String REMEMBER_USER_NAME = "RememberUserName";

    private EditText mEtUser;

    private EditText mEtPwd;

    /**
     * Created anew for each password login and dismissed in its callback; the third-party logins
     * show no dialog.
     */
    private ProgressDialog mLoginProgressBar;

    private CheckBox mCbxRemember;



    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_login;
    }

    @Override
    public String setTitle() {
        return "登录";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // ShareSDK is initialised here in onCreate, so it is ready before any social-login click
        // reaches ShareSDK.getPlatform.
        ShareSDK.initSDK(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(this);
        mEtUser = (EditText) findViewById(R.id.et_user);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        ((Button) findViewById(R.id.btn_register)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_remember)).setOnClickListener(this);
        mCbxRemember = (CheckBox) findViewById(R.id.cbx_remember);
        ((TextView) findViewById(R.id.tv_forget)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.ic_weixin)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.ic_weibo)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.ic_qq)).setOnClickListener(this);

        // Prefill must run after mEtUser is looked up above, because loadInfo writes into it.
        loadInfo();
    }

    //加载信息
    private void loadInfo() {
        String rememberedName = SpUtil.getString(this, REMEMBER_USER_NAME, "");    //获取记住的用户名
        if (!TextUtils.isEmpty(rememberedName)) {
            mEtUser.setText(rememberedName);
        }

    }

    //按钮点击
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                loginWithUsrNameAndPwd();   //使用用户名与密码登录
                break;
            case R.id.ic_weixin:
                loginWithThirdPartInfo(Wechat.NAME);   //使用微信登录
                break;
            case R.id.ic_weibo:
                loginWithThirdPartInfo(SinaWeibo.NAME);  //使用微博登录
                break;
            case R.id.ic_qq:
                loginWithThirdPartInfo(QQ.NAME);    //使用qq登录
                break;
            case R.id.btn_register:
                startRegister();    //注册
                break;
            case R.id.layout_remember:
                toggleRemember();   //记住用户名
                break;
            case R.id.tv_forget:
                startFindPwd();     //找回密码
                break;
            // Any other view that uses this listener falls back to a password login.
            default:
                loginWithUsrNameAndPwd();
                break;
        }
    }

    //使用用户名与密码登录
    private void loginWithUsrNameAndPwd() {
        // Values are taken as typed and only checked for emptiness, so input made only of spaces
        // is sent to the server.
        final String usr = mEtUser.getText().toString();
        final String pwd = mEtPwd.getText().toString();

        if (TextUtils.isEmpty(usr)) {
            ToastUtil.getInstance().showToast("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.getInstance().showToast("密码不能为空");
            return;
        }
        // The remember choice is stored before the network call, so it persists even if the login
        // then fails; unchecked stores an empty string, which clears the prefill next time.
        if (mCbxRemember.isChecked()) {
            SpUtil.putString(this, REMEMBER_USER_NAME, usr);
        } else {
            SpUtil.putString(this, REMEMBER_USER_NAME, "");
        }
        // Non-cancelable so the screen cannot be used while the request runs; the callback
        // dismisses it on every outcome.
        mLoginProgressBar = new ProgressDialog(this);
        mLoginProgressBar.setMessage("登录中，请稍后...");
        mLoginProgressBar.setCancelable(false);
        mLoginProgressBar.show();

        // The username field is sent as a mobile phone number; the callback dismisses the dialog
        // first, then either completes the login or turns the error code into a message.
        AVUser.loginByMobilePhoneNumberInBackground(usr, pwd, new LogInCallback<AVUser>() {
            @Override
            public void done(final AVUser user, AVException e) {

                Log.e("HJ", "Login: "+e );

                mLoginProgressBar.dismiss();
                // The event is posted and the bind screen started before finish, so the bind
                // activity opens on top as this one closes.
                if (e == null) {
                    RxBus.getDefault().post(new LoginEvent(user));
                    bindMobileNumber(user);
                    finish();
                } else if (e.getCode() == 210) {
                    ToastUtil.getInstance().showToast("用户名和密码不匹配");
                } else if (e.getCode() == 211) {
                    ToastUtil.getInstance().showToast("该用户不存在");
                } else {
                    ToastUtil.getInstance().showToast("登录失败");
                }
            }
        });

    }

    //注册
    private void startRegister() {
        // This screen finishes after starting registration, so it is removed from the back stack.
        startActivity(new Intent(this, TRSRegisterActivity.class));
        finish();
    }

    //记住用户名
    private void toggleRemember() {
        mCbxRemember.setChecked(!mCbxRemember.isChecked());
    }

    //找回密码
    private void startFindPwd() {
        // Uses the same activity as registration; the mode extra switches it to password recovery.
        Intent intent = new Intent(this, TRSRegisterActivity.class);
        intent.putExtra(TRSRegisterActivity.MODE_REGISTER_OR_FIND, TRSRegisterActivity.MODE_FIND_PWD);
        startActivity(intent);
        finish();
    }

    //第三方登录
    private void loginWithThirdPartInfo(String sns) {
        // When the platform already holds a local authorization with a user id, that token is
        // exchanged for an AVUser directly; otherwise a listener is installed and showUser below
        // starts authorization.
        final Platform plat = ShareSDK.getPlatform(sns);

        if (plat.isValid()) {   //本地授权，直接用授权信息登录leancloud后台
            // A valid authorization without a stored user id skips the direct login and falls
            // through to showUser below.
            if (!TextUtils.isEmpty(plat.getDb().getUserId())) {
                // The auth record carries the token, the expiry time as a string, the type from
                // getSnsType and the platform user id; a failed login only prints the stack trace.
                AVUser.loginWithAuthData(new AVUser.AVThirdPartyUserAuth(
                        plat.getDb().getToken(),
                        String.valueOf(plat.getDb().getExpiresTime()),
                        getSnsType(plat),
                        plat.getDb().getUserId()), new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser object, AVException e) {
                        if (e == null) {
                            RxBus.getDefault().post(new LoginEvent(object));
                            bindMobileNumber(object);
                            finish();
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning here keeps showUser from starting authorization again once a direct
                // login is under way.
                return;
            }
        } else {    //没有授权，弹出授权
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(final Platform platform, int i, final HashMap<String, Object> map) {
                    // After authorization the fresh token is exchanged for an AVUser, and
                    // updateUserInfo then copies the platform's profile map onto that user.
                    AVUser.loginWithAuthData(new AVUser.AVThirdPartyUserAuth(
                            platform.getDb().getToken(),
                            String.valueOf(platform.getDb().getExpiresTime()),
                            getSnsType(platform),
                            platform.getDb().getUserId()), new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser object, AVException e) {
                            if (e == null) {
                                // bindMobileNumber is called right away, while the profile save
                                // started by updateUserInfo is still pending.
                                updateUserInfo(object, map, platform);
                                bindMobileNumber(object);
                            } else {
                                ToastUtil.getInstance().showToast("登录失败");
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtil.getInstance().showToast("登录失败");
                    throwable.printStackTrace();
                }

                // Cancelling authorization does nothing, and the login screen stays open.
                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
        }
        plat.SSOSetting(false);  //设置false表示使用SSO授权方式
        plat.showUser(null);      //授权并获取用户信息回调的方法
    }

    //得到第三方授权平台类型
    private String getSnsType(Platform plat) {
        // Turns the ShareSDK platform name into the type string used in the auth data; any name
        // other than Weibo or WeChat yields "qq".
        if (plat.getName().equals(SinaWeibo.NAME)) {
            return "weibo";
        } else if (plat.getName().equals(Wechat.NAME)) {
            return "weixin";
        } else {
            return "qq";
        }
    }

    //更新用户信息
    private void updateUserInfo(final AVUser user, final HashMap<String, Object> map,
                                final Platform platform) {

        // A null map or user means there is nothing to copy or save, so no event is posted and the
        // activity stays open.
        if (map == null || user == null) {
            return;
        }

        // Each platform reports the profile under its own keys; only the block that matches the
        // platform name runs.
        if (platform.getName().equals(QQ.NAME)) {
            user.put("avatar", map.get("figureurl_qq_2"));    //头像地址
            user.put("nickName", map.get("nickname"));     //昵称
            user.put("sex", map.get("gender"));     //性别
        }

        if (platform.getName().equals(SinaWeibo.NAME)) {
            user.put("avatar", map.get("avatar_large"));    //头像地址
            user.put("nickName", map.get("name"));     //昵称

            // Weibo gender "m" becomes 男 and any other value becomes 女; for example "f" gives 女.
            if (((String) map.get("gender")).equals("m")) {
                user.put("sex", "男");
            } else {
                user.put("sex", "女");
            }

        }

        if (platform.getName().equals(Wechat.NAME)) {
            user.put("avatar", map.get("headimgurl"));    //头像地址
            user.put("nickName", map.get("nickname"));     //昵称

            // WeChat reports sex as a number: 1 becomes 男 and any other value, such as 2, becomes
            // 女.
            if ((Integer) map.get("sex") == 1) {
                user.put("sex", "男");
            } else {
                user.put("sex", "女");
            }

        }

        // A successful save posts LoginEvent with the updated user and closes the screen; a
        // failure shows the server message and leaves the screen open.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    RxBus.getDefault().post(new LoginEvent(user));
                    finish();
                } else {
                    ToastUtil.getInstance().showToast(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens TRSBindMobileActivity with a true key_can_skip extra when the account's
     * mobilePhoneNumber is empty; callers finish this activity afterwards, so the bind screen ends
     * up on top.
     */
    private void bindMobileNumber(AVUser user) {
        if (user == null) {
            return;
        }
        user.setFetchWhenSave(true);
        if (TextUtils.isEmpty(user.getString("mobilePhoneNumber"))) {
            Intent intent = new Intent(this, TRSBindMobileActivity.class);
            intent.putExtra("key_can_skip", true);
            startActivity(intent);
        }
    }

}
