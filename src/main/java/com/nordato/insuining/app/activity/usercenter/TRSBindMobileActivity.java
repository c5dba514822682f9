/*
 * Binds a mobile number to the signed-in AVOSCloud user in two steps. Tapping the code label first
 * runs an OR query to check that no user already has that number as username or mobilePhoneNumber.
 * It then asks for an SMS code and starts a 60-second countdown that keeps the label unclickable.
 * Tapping next validates the inputs, verifies the code with the server, saves the number on the
 * current user, stores it in SpUtil and closes the screen. Intent extras decide whether a skip
 * link is shown and set a mode value.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.SpUtil;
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

public class TRSBindMobileActivity extends TRSFragmentActivity implements View.OnClickListener {

    /** 手机号 */
    public static final String KEY_MOBILE_NUMBER = "key_mobile_number";
    /**
     * Intent extra; when true, a top-right label is shown whose click just closes the screen
     * without binding.
     */
    public static final String KEY_CAN_SKIP = "key_can_skip";

    /**
     * Length of the resend countdown in seconds, and also the first number shown on the label.
     */
    private static int VALIDATION_NUMBER_THRESHOLD = 60;

    private EditText mPhoneNumber;
    private EditText mValidationNumber;
    private CheckBox mCbxProtocol;
    private TextView mTvValidationNumber;
    private boolean mSkip = false;
    /**
     * Indeterminate progress dialog shown while binding; it is built once in iniView and reused.
     */
    private MaterialDialog mRegisterProgressBar;


    /**
     * Intent extra key read into mode, which defaults to 0 when the extra is absent.
     */
    public static String MODE_REGISTER_OR_FIND = "ModeRegisterOrFind";
    public static int MODE_FIND_PWD = 1;
    private int mode = 0;
    private Subscription mIntervalSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(MODE_REGISTER_OR_FIND, 0);
        mSkip = getIntent().getBooleanExtra(KEY_CAN_SKIP, false);
        iniView();
    }

    private void iniView() {

        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
        mPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mValidationNumber = (EditText) findViewById(R.id.et_validation_number);
        mTvValidationNumber = (TextView) findViewById(R.id.tv_validation_number);
        mTvValidationNumber.setOnClickListener(this);
        // Touches outside the dialog do not dismiss it, so it stays up until a failure callback
        // dismisses it or the screen finishes.
        mRegisterProgressBar = new MaterialDialog.Builder(this).progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .build();

        if (mSkip) {
            TextView mTvSkip = (TextView) findViewById(R.id.tv_top_right);
            mTvSkip.setVisibility(View.VISIBLE);
            mTvSkip.setText("跳过");
            mTvSkip.setOnClickListener(view -> finish());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                startBind();
                break;

            case R.id.layout_protocol:
                toggleProtocol();
                break;

            case R.id.tv_protocol:
                startProtocolWeb();
                break;

            case R.id.tv_validation_number:
                requestValidationNumber();
                break;
        }
    }

    private void toggleProtocol() {
        mCbxProtocol.setChecked(!mCbxProtocol.isChecked());
    }

    private void startProtocolWeb() {
        TRSNewsItem item = new TRSNewsItem();
        item.setUrl("https://app.example/jtym/zcxy/");
        WebViewActivity.startWebViewActivity(this, item);
    }

    private void startBind() {
        // The trimmed number is the value that gets validated, and it is also the value saved to
        // SpUtil on success.
        final String number = mPhoneNumber.getText().toString().trim();
        if (validation(number)) {

            mRegisterProgressBar.setContent("正在绑定,请稍候...");
            mRegisterProgressBar.show();
            // The server checks the typed code against the number; only when it succeeds is the
            // number written to the user record.
            AVOSCloud.verifyCodeInBackground(mValidationNumber.getText().toString(), number, new AVMobilePhoneVerifyCallback() {
                // Per-callback flag: each tap on next creates a new callback, so the failure
                // dialog appears at most once per attempt even if done is delivered again.
                boolean haveShowMessage = false;

                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // Sets mobilePhoneNumber on the local current user; saveInBackground then
                        // pushes the change to the server.
                        AVUser.getCurrentUser().put("mobilePhoneNumber", mPhoneNumber.getText().toString());
                        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // The number is stored locally only after the server save has
                                    // succeeded.
                                    SpUtil.putString(TRSBindMobileActivity.this, KEY_MOBILE_NUMBER, number);
                                    AVUser mCurrentUser = AVUser.getCurrentUser();
                                    if (mCurrentUser != null) {
                                        // Refetches the user so the local copy matches the server.
                                        // setFetchWhenSave(true) is applied only if the fetch
                                        // succeeds, but the toast and finish run either way.
                                        mCurrentUser.fetchInBackground(new GetCallback<AVObject>() {
                                            @Override
                                            public void done(AVObject avObject, AVException e) {
                                                if (e == null) {
                                                    ((AVUser) avObject).setFetchWhenSave(true);
                                                }
                                                ToastUtil.getInstance().showToast("绑定成功!");
                                                finish();
                                            }
                                        });
                                    } else {
                                        // With no current user there is nothing to refetch, so the
                                        // screen just closes.
                                        finish();
                                    }

                                } else {
                                    ToastUtil.getInstance().showToast(e.getMessage());
                                    // Only the failure paths dismiss the progress dialog; the
                                    // success paths end by finishing the activity.
                                    mRegisterProgressBar.dismiss();
                                }

                            }
                        });
                    } else {
                        if (haveShowMessage) {
                            return;
                        }
                        haveShowMessage = true;
                        mRegisterProgressBar.dismiss();
                        new MaterialDialog.Builder(TRSBindMobileActivity.this).title("绑定失败").content("验证码不正确").positiveText("确定").onPositive((dialog, which) -> {
                            dialog.dismiss();
                        }).show();
                    }
                }
            });
        }
    }

    private void requestValidationNumber() {
        if (TextUtils.isEmpty(mPhoneNumber.getText().toString()) || !validatePhoneNumber(mPhoneNumber.getText().toString())) {

            ToastUtil.getInstance().showToast("请填写正确的手机号");
            return;
        }
        // Two queries on the _User class are joined with AVQuery.or, so a match on either username
        // or mobilePhoneNumber counts as already bound. Example: if some user signed up with
        // 13912345678 as username, requesting a code for that number shows the already-bound
        // dialog and sends no SMS.
        AVQuery query1 = new AVQuery("_User");
        query1.whereEqualTo("username", mPhoneNumber.getText().toString());
        AVQuery query2 = new AVQuery("_User");
        query2.whereEqualTo("mobilePhoneNumber", mPhoneNumber.getText().toString());
        AVQuery.or(Arrays.asList(query1, query2)).findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        new MaterialDialog.Builder(TRSBindMobileActivity.this).title("绑定失败").content("此号码已经被绑定，请直接登录。或者更换绑定号码").positiveText("确定").onPositive((dialog, which) -> {
                            dialog.dismiss();
                        }).show();
                    } else {

                        AVOSCloud.requestSMSCodeInBackground(mPhoneNumber.getText().toString(), new RequestMobileCodeCallback() {
                            @Override
                            public void done(AVException e) {
                                if (null == e) {
                                    // The countdown starts only after the server accepts the SMS
                                    // request, so a failed request leaves the label clickable.
                                    startTimer();
                                } else {
                                    ToastUtil.getInstance().showToast(e.getMessage());
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.getInstance().showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Checks run in order, number first; the first problem gets a toast and the method returns
     * false. The code is only checked for being non-empty here, and its correctness is left to the
     * server in startBind.
     */
    private boolean validation(String number) {
        if (TextUtils.isEmpty(number) || !validatePhoneNumber(number)) {
            ToastUtil.getInstance().showToast("请填写正确的手机号");
            return false;
        }
        if (TextUtils.isEmpty(mValidationNumber.getText().toString())) {
            ToastUtil.getInstance().showToast("请填写验证码");
            return false;
        }
        return true;
    }

    /**
     * Accepts 11-digit numbers starting with 1.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        // Example: 13912345678 matches, while 1391234567 (ten digits) and 23912345678 (leading 2)
        // do not.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_bind_mobile;
    }

    @Override
    public String setTitle() {
        return "绑定手机号";
    }

    private void startTimer() {
        // The label shows the full 60 at once, before the first tick arrives one second later.
        mTvValidationNumber.setText(String.format("重新获取%d", VALIDATION_NUMBER_THRESHOLD));
        mTvValidationNumber.setClickable(false);
        // A countdown of an earlier request ends, so only one drives the label.
        if (mIntervalSubscription != null) {
            mIntervalSubscription.unsubscribe();
        }
        // Ticks are produced on the io scheduler but delivered on the main thread, because the
        // callback changes the label.
        mIntervalSubscription = Observable
                .interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {

                        // Ticks start at 0, so the label reads 59 after one second and 1 after 59
                        // seconds. Tick 59 gives 0, which re-enables the label and ends the
                        // subscription.
                        long count = VALIDATION_NUMBER_THRESHOLD - (tick + 1);
                        if (0 == count) {
                            mTvValidationNumber.setClickable(true);
                            mTvValidationNumber.setText("重新获取");
                            // By the first tick a second has passed, so the field already holds
                            // this subscription when it is read here.
                            mIntervalSubscription.unsubscribe();
                        } else {
                            mTvValidationNumber.setText(String.format("重新获取%s", String.valueOf(count)));
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
        // The subscription is also handed to mCompositeSubscription from the base activity, in
        // addition to being kept in the field.
        mCompositeSubscription.add(mIntervalSubscription);
    }

    /**
     * Returns the label to its idle, clickable state and ends any countdown still running; the
     * isUnsubscribed check skips one that already ended.
     */
    private void stopTimer() {
        mTvValidationNumber.setText("重新获取");
        mTvValidationNumber.setClickable(true);
        if (mIntervalSubscription != null && !mIntervalSubscription.isUnsubscribed()) {
            mIntervalSubscription.unsubscribe();
        }
    }
}
