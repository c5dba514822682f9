/*
 * Serves both phone sign-up and password recovery, chosen by the int extra MODE_REGISTER_OR_FIND:
 * 0 registers and MODE_FIND_PWD (1) recovers. Requesting a code first queries _User for the number
 * as either username or mobilePhoneNumber. In register mode a match blocks the SMS; in recovery
 * mode a match is required. A sent code starts a 60-second countdown on the code label. Register
 * signs up or logs in with the SMS code, then saves nickname and password. Recovery resets the
 * password with the code, then logs in with the new password. Both post a LoginEvent and close on
 * success.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 注册
 */
public class TRSRegisterActivity extends TRSFragmentActivity implements View.OnClickListener {

    private EditText mPhoneNumber;
    private EditText mPwd;
    private EditText mValidationNumber;
    private TextView mTvValidationNumber;
    /**
     * The countdown currently driving the code label. It is also added to the inherited
     * mCompositeSubscription.
     */
    private Subscription mIntervalSubscription;
    /**
     * Countdown length in seconds; it is static and not final.
     */
    private static int VALIDATION_NUMBER_THRESHOLD = 60;
    private CheckBox mCbxProtocol;
    /**
     * 0 is register and 1 is recovery. Any other value gets the recovery title, but leaves the
     * button text unchanged and the next button without effect.
     */
    private int mode = 0;
    private MaterialDialog mRegisterProgressBar;
    public static String MODE_REGISTER_OR_FIND = "ModeRegisterOrFind";
    public static int MODE_FIND_PWD = 1;

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_register;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which shows setTitle(), and iniView, which chooses the
        // visible widgets and button text by mode.
        mode = getIntent().getIntExtra(MODE_REGISTER_OR_FIND, 0);
        super.onCreate(savedInstanceState);
        iniView();
    }

    @Override
    public String setTitle() {
        // Any mode other than 0 gets the recovery title.
        return mode == 0 ? "注册" : "找回密码";
    }

    private void iniView() {
        // In recovery mode mCbxProtocol is never looked up and stays null. Only mode 0 paths touch
        // it: validation, and the protocol row, which has a listener only in mode 0.
        RelativeLayout layoutProtocol = (RelativeLayout) findViewById(R.id.layout_protocol);
        if (mode == 0) {
            layoutProtocol.setOnClickListener(this);
            TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);
            tvProtocol.setOnClickListener(this);
            mCbxProtocol = (CheckBox) findViewById(R.id.cbx_protocol);
        }

        if (mode == 1) {
            layoutProtocol.setVisibility(View.GONE);
        }

        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        if (mode == 0) {
            btnNext.setText("注册");
        }

        if (mode == 1) {
            btnNext.setText("完成");
        }
        mPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mPwd = (EditText) findViewById(R.id.et_pwd);
        mValidationNumber = (EditText) findViewById(R.id.et_validation_number);
        mTvValidationNumber = (TextView) findViewById(R.id.tv_validation_number);
        mTvValidationNumber.setOnClickListener(this);
        // No content is set here; each action sets its own message before showing the dialog.
        mRegisterProgressBar = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_validation_number:
                requestValidationNumber();
                break;
            case R.id.btn_next:
                if (mode == 0) {
                    startRegister();
                }
                if (mode == 1) {
                    startReset();
                }

                break;
            case R.id.layout_protocol:
                toggleProtocol();
                break;
            case R.id.tv_protocol:
                startProtocolWeb();
                break;
        }
    }

    private void toggleProtocol() {
        mCbxProtocol.setChecked(!mCbxProtocol.isChecked());
    }

    private void startProtocolWeb() {
        NormalWebViewActivity.openActivity(this, "https://portal.example/protocol/", "用户协议", false);
    }

    /**
     * 注册
     */
    private void startRegister() {
        if (validation()) {
            mRegisterProgressBar.setContent("正在注册,请稍候...");
            mRegisterProgressBar.show();
            // Signs up or logs in the account for this number using the SMS code.
            AVUser.signUpOrLoginByMobilePhoneInBackground(mPhoneNumber.getText().toString(), mValidationNumber.getText().toString(), new LogInCallback<AVUser>() {
                @Override
                public void done(AVUser avUser, AVException e) {
                    mRegisterProgressBar.dismiss();
                    // The countdown is reset whether the call succeeded or failed, so a new code
                    // can be requested at once.
                    stopTimer();
                    if (e == null) {
                        // The nickname defaults to the phone number. The typed password only takes
                        // effect once saveInBackground succeeds.
                        AVUser.getCurrentUser().put("nickName", mPhoneNumber.getText().toString());
                        AVUser.getCurrentUser().setPassword(mPwd.getText().toString());
                        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // The login event is posted and the screen closes once the
                                // password is saved; a failed save shows its message.
                                if (e != null) {
                                    ToastUtil.getInstance().showToast(e.getMessage());
                                    return;
                                }
                                RxBus.getDefault().post(new LoginEvent(AVUser.getCurrentUser()));
                                finish();
                            }
                        });
                    } else {
                        ToastUtil.getInstance().showToast(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 找回密码
     */
    private void startReset() {
        // The phone number and password are captured before the async reset, so the follow-up
        // login uses the values entered at submit time.
        if (validation()) {
            mRegisterProgressBar.setContent("正在找回,请稍候...");
            mRegisterProgressBar.show();
            String name = mPhoneNumber.getText().toString();
            String pwd = mPwd.getText().toString();
            AVUser.resetPasswordBySmsCodeInBackground(mValidationNumber.getText().toString(), pwd, new UpdatePasswordCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // After a successful reset, logs in with the phone number and the new
                        // password; only this login step posts the LoginEvent.
                        AVUser.loginByMobilePhoneNumberInBackground(name, pwd, new LogInCallback<AVUser>() {
                            @Override
                            public void done(AVUser avUser, AVException e) {
                                mRegisterProgressBar.dismiss();
                                if (e == null) {
                                    RxBus.getDefault().post(new LoginEvent(avUser));
                                    finish();
                                } else {
                                    // Error code 210 gets the mismatch message; any other login
                                    // failure gets a generic one.
                                    if (e.getCode() == 210) {
                                        ToastUtil.getInstance().showToast("用户名和密码不匹配");
                                    } else {
                                        ToastUtil.getInstance().showToast("登录失败");
                                    }
                                }
                            }
                        });
                    } else {
                        // Only a failed reset stops the countdown; a failed login afterwards
                        // leaves it running.
                        mRegisterProgressBar.dismiss();
                        stopTimer();
                        ToastUtil.getInstance().showToast(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void requestValidationNumber() {
        // The number is checked locally first: non-empty and matching the phone pattern. Only then
        // does any network request run.
        if (!TextUtils.isEmpty(mPhoneNumber.getText().toString()) && validatePhoneNumber(mPhoneNumber.getText().toString())) {
            AVQuery avQuery = new AVQuery("_User");
            avQuery.whereEqualTo("username", mPhoneNumber.getText().toString());
            AVQuery avQuery2 = new AVQuery("_User");
            avQuery2.whereEqualTo("mobilePhoneNumber", mPhoneNumber.getText().toString());
            // The OR query matches users whose username or mobilePhoneNumber equals the typed
            // number. The mode then decides whether a match is required or forbidden.
            AVQuery.or(Arrays.asList(avQuery, avQuery2)).findInBackground(new FindCallback<AVUser>() {
                @Override
                public void done(List<AVUser> list, AVException e) {
                    if (e == null) {
                        if (mode == 1) {
                            if (list != null && list.size() > 0) {
                                AVUser.requestPasswordResetBySmsCodeInBackground(mPhoneNumber.getText().toString(), new RequestMobileCodeCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // The countdown starts only after the SMS request
                                            // itself succeeds.
                                            startTimer();
                                        } else {
                                            ToastUtil.getInstance().showToast(e.getMessage());
                                        }
                                    }
                                });
                            } else {
                                ToastUtil.getInstance().showToast("未注册的手机号码，请直接注册");
                            }
                        }

                        if (mode == 0) {
                            if (list != null && list.size() > 0) {
                                ToastUtil.getInstance().showToast("此手机号码已被注册");
                            } else {
                                AVOSCloud.requestSMSCodeInBackground(mPhoneNumber.getText().toString(), new RequestMobileCodeCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            startTimer();
                                        } else {
                                            ToastUtil.getInstance().showToast(e.getMessage());
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        ToastUtil.getInstance().showToast(e.getMessage());
                    }
                }
            });

        } else {
            ToastUtil.getInstance().showToast("请填写正确的手机号");
        }
    }

    /**
     * Checks run in a fixed order: protocol (register only), phone format, non-empty password,
     * non-empty code. The first failure toasts and returns false. The password is only checked for
     * being non-empty.
     */
    private boolean validation() {
        if (mode == 0) {
            if (!mCbxProtocol.isChecked()) {
                ToastUtil.getInstance().showToast("请阅读用户协议并同意");
                return false;
            }
        }

        if (TextUtils.isEmpty(mPhoneNumber.getText().toString()) || !validatePhoneNumber(mPhoneNumber.getText().toString())) {
            ToastUtil.getInstance().showToast("请填写正确的手机号");
            return false;
        }
        if (TextUtils.isEmpty(mPwd.getText().toString())) {
            ToastUtil.getInstance().showToast("请设置密码");
            return false;
        }
        if (TextUtils.isEmpty(mValidationNumber.getText().toString())) {
            ToastUtil.getInstance().showToast("请填写验证码");
            return false;
        }
        return true;
    }

    private boolean validatePhoneNumber(String phoneNumber) {
        // Exactly 11 digits starting with 1. For example "12345678901" passes, while "02345678901"
        // or a 10-digit string fails.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    private void startTimer() {
        // Shows the full 60 at once and disables the label until the countdown ends.
        mTvValidationNumber.setText(String.format("重新获取%d", VALIDATION_NUMBER_THRESHOLD));
        mTvValidationNumber.setClickable(false);
        // A countdown of an earlier request ends, so only one drives the label.
        if (mIntervalSubscription != null) {
            mIntervalSubscription.unsubscribe();
        }
        // The interval emits 0, 1, 2… one second apart, first after one second, and updates the
        // label on the main thread.
        mIntervalSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        // With 60 as the threshold: tick 0 gives 59, tick 58 gives 1, and tick 59
                        // gives 0. That last tick re-enables the label and unsubscribes, so the
                        // wait is 60 seconds.
                        long remain = VALIDATION_NUMBER_THRESHOLD - (tick + 1);
                        if (remain == 0) {
                            mTvValidationNumber.setClickable(true);
                            mTvValidationNumber.setText("重新获取");
                            mIntervalSubscription.unsubscribe();
                        } else {
                            mTvValidationNumber.setText(String.format("重新获取%s", String.valueOf(remain)));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        mCompositeSubscription.add(mIntervalSubscription);
    }

    /**
     * Resets the label and re-enables it even when no countdown is running. It unsubscribes only
     * if one is still active.
     */
    private void stopTimer() {
        mTvValidationNumber.setText("重新获取");
        mTvValidationNumber.setClickable(true);
        if (mIntervalSubscription != null && !mIntervalSubscription.isUnsubscribed()) {
            mIntervalSubscription.unsubscribe();
        }
    }
}
