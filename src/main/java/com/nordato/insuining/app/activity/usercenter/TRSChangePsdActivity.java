/*
 * Changes the signed-in user's password using an SMS code. Tapping the code label is allowed only
 * once a new password is typed. It asks AVUser to send a reset code for the current user's
 * username and, on success, starts a 60-second countdown that keeps the label unclickable. Tapping
 * change sends the trimmed code and password to resetPasswordBySmsCodeInBackground. Success stops
 * the countdown and shows a toast, failure logs and toasts, and the screen stays open either way.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TRSChangePsdActivity extends TRSFragmentActivity implements View.OnClickListener {

    private EditText mPwd;
    private EditText mValidationNumber;
    /**
     * Countdown length in seconds for the resend label.
     */
    private static int VALIDATION_NUMBER_THRESHOLD = 60;
    private TextView mTvValidationNumber;
    private Subscription mIntervalSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
    }

    private void findView() {
        mPwd = (EditText) findViewById(R.id.et_pwd);
        mValidationNumber = (EditText) findViewById(R.id.et_validation_number);
        mTvValidationNumber = (TextView) findViewById(R.id.tv_validation_number);

        Button mBtnChange = (Button) findViewById(R.id.btn_change);
        mBtnChange.setOnClickListener(this);
        mTvValidationNumber.setOnClickListener(this);
    }

    @Override
    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_validation_number:
                // Requesting a code is refused while the password field is empty.
                if (TextUtils.isEmpty(mPwd.getText().toString())) {
                    ToastUtil.getInstance().showToast("密码不能为空");
                    return;
                }
                // The current user's username is passed as the phone number for the reset SMS, so
                // getCurrentUser must be non-null when this is tapped.
                AVUser.requestPasswordResetBySmsCodeInBackground(AVUser.getCurrentUser().getUsername(), new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            startTimer();
                        } else {
                            ToastUtil.getInstance().showToast(e.getMessage());
                        }
                    }
                });

                break;

            case R.id.btn_change:
                // The code is checked first, then the password; an empty field stops the click
                // with its own toast.
                if (TextUtils.isEmpty(mValidationNumber.getText().toString())) {
                    ToastUtil.getInstance().showToast("请填写验证码");
                    return;
                }
                if (TextUtils.isEmpty(mPwd.getText().toString())) {
                    ToastUtil.getInstance().showToast("密码不能为空");
                    return;
                }

                // Both values are trimmed before they are sent to the server.
                AVUser.resetPasswordBySmsCodeInBackground(mValidationNumber.getText().toString().trim(), mPwd.getText().toString().trim(), new UpdatePasswordCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Success ends any running countdown and re-enables the label; the
                            // activity is not closed.
                            stopTimer();
                            ToastUtil.getInstance().showToast("修改成功");
                        } else {
                            e.printStackTrace();
                            ToastUtil.getInstance().showToast("修改失败");
                        }
                    }
                });

                break;
        }
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_trschange_psd;
    }

    @Override
    public String setTitle() {
        return "修改密码";
    }


    private void startTimer() {
        // The label first shows the R.string.request text; numbers appear from the first tick, one
        // second later.
        mTvValidationNumber.setText(R.string.request);
        mTvValidationNumber.setClickable(false);
        // A countdown of an earlier request ends, so only one drives the label.
        if (mIntervalSubscription != null) {
            mIntervalSubscription.unsubscribe();
        }
        mIntervalSubscription = Observable
                .interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {

                        // Tick 0 shows 59 and tick 58 shows 1. Tick 59 yields 0, which re-enables
                        // the label and unsubscribes 60 seconds after the start.
                        long count = VALIDATION_NUMBER_THRESHOLD - (tick + 1);
                        if (0 == count) {
                            mTvValidationNumber.setClickable(true);
                            mTvValidationNumber.setText("重新获取");
                            // The first tick comes a second after subscribing, so by now the field
                            // holds this subscription.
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
        // The subscription is also added to mCompositeSubscription from the base activity.
        mCompositeSubscription.add(mIntervalSubscription);
    }

    /**
     * Called after a successful reset; the isUnsubscribed check skips a countdown that has already
     * ended.
     */
    private void stopTimer() {
        mTvValidationNumber.setText("重新获取");
        mTvValidationNumber.setClickable(true);
        if (mIntervalSubscription != null && !mIntervalSubscription.isUnsubscribed()) {
            mIntervalSubscription.unsubscribe();
        }
    }
}
