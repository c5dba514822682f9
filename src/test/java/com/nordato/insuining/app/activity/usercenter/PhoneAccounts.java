package com.nordato.insuining.app.activity.usercenter;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.testing.ServerRule;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts in the LeanCloud stand-in for the account tests: a unique phone number per call, the
 * SMS code the stand-in logs, and a registered user.
 */
public class PhoneAccounts {
    private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 1000000));

    static String newPhone() {
        return String.format("139%08d", next.incrementAndGet() % 100000000);
    }

    /** The last SMS code the stand-in logged for phone. */
    static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVOSCloud");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            if (msg.contains(" for " + phone + ": ")) return msg.replaceAll(".*: (\\d{6}) .*", "$1");
        }
        throw new AssertionError("no code for " + phone);
    }

    /** A code that is not the one logged for phone. */
    static String wrongCode(String phone) {
        return smsCode(phone).equals("000000") ? "111111" : "000000";
    }

    /** Signs up phone with the password and nickname phone, then logs out. */
    public static String register(String password) {
        String phone = newPhone();
        signUpOrLogInBySms(phone, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                user.put("nickName", phone);
                user.setPassword(password);
                user.saveInBackground(null);
            }
        });
        idle();
        AVUser.logOut();
        return phone;
    }

    /** Signs up or logs in phone with the SMS code the stand-in logs, and waits for the login. */
    public static void logInBySms(String phone) throws InterruptedException {
        signUpOrLogInBySms(phone, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        ServerRule.waitFor(() -> AVUser.getCurrentUser() != null);
    }

    /** Asks for phone's SMS code and signs up or logs in with the code the stand-in logs. */
    private static void signUpOrLogInBySms(String phone, LogInCallback<AVUser> callback) {
        AVOSCloud.requestSMSCodeInBackground(phone, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        AVUser.signUpOrLoginByMobilePhoneInBackground(phone, smsCode(phone), callback);
    }

    /** Logs in with the password as the app does; returns the error, or null when it succeeds. */
    public static AVException logIn(String phone, String password) {
        AtomicReference<AVException> error = new AtomicReference<>();
        AVUser.loginByMobilePhoneNumberInBackground(phone, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                error.set(e);
            }
        });
        idle();
        return error.get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the phone into et_phone_number and taps the code button. */
    static void requestCode(Activity screen, String phone) {
        type(screen, R.id.et_phone_number, phone);
        screen.findViewById(R.id.tv_validation_number).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
