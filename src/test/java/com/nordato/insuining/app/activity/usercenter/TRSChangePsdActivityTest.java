/*
 * Tests the change-password screen for a user registered and logged in through PhoneAccounts: a
 * correct SMS code replaces the password, a second tap on the code button does not leave the
 * countdown stuck, and an empty password, a missing code or a wrong code leave the old password
 * working. One test routes RxJava's schedulers through RxJavaHooks so the countdown runs on a
 * TestScheduler, and the After method resets the hooks so later tests run on the real schedulers.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.testing.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.idle;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.logIn;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.smsCode;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.type;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.wrongCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TRSChangePsdActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
    }

    private static TRSChangePsdActivity openLoggedIn(String phone, String password) {
        // The login error is ignored here; a failed login shows up later as a failing assertion.
        logIn(phone, password);
        return Robolectric.buildActivity(TRSChangePsdActivity.class).setup().get();
    }

    @Test
    public void aLoggedInUserChangesThePasswordWithAnSmsCode() {
        String phone = PhoneAccounts.register("old111");
        TRSChangePsdActivity change = openLoggedIn(phone, "old111");
        type(change, R.id.et_pwd, "new222");
        change.findViewById(R.id.tv_validation_number).performClick();
        idle();
        type(change, R.id.et_validation_number, smsCode(phone));
        change.findViewById(R.id.btn_change).performClick();
        idle();

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(logIn(phone, "old111"));
        // logIn returns null on success, so the old password must now fail and the new one must
        // work.
        assertNull(logIn(phone, "new222"));
    }

    @Test
    public void aCodeAskedForTwiceCountsDownOnce() {
        TestScheduler clock = new TestScheduler();
        // Computation work, where the countdown runs, goes to a clock the test advances by hand,
        // while IO work runs at once on the calling thread.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        TRSChangePsdActivity change = openLoggedIn(PhoneAccounts.register("old111"), "old111");
        type(change, R.id.et_pwd, "new222");
        TextView button = change.findViewById(R.id.tv_validation_number);
        button.performClick();
        // Two taps in a row, to check that the second does not start a second countdown.
        button.performClick();
        idle();
        // Advances the clock one second at a time for 61 seconds, idling after each step so the
        // label updates posted to the main looper run; the button must then show its reset label
        // and take clicks again.
        for (int second = 1; second <= 61; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void anEmptyPasswordAWrongOrMissingCodeChangeNothing() {
        String phone = PhoneAccounts.register("old111");
        TRSChangePsdActivity change = openLoggedIn(phone, "old111");
        ShadowLog.clear();
        change.findViewById(R.id.tv_validation_number).performClick();
        idle();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // With no password typed, the code button only shows the toast, and the empty AVOSCloud
        // log shows that no code was requested.
        assertTrue(ShadowLog.getLogsForTag("AVOSCloud").isEmpty());

        type(change, R.id.et_pwd, "new222");
        change.findViewById(R.id.tv_validation_number).performClick();
        idle();
        change.findViewById(R.id.btn_change).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_validation_number, wrongCode(phone));
        change.findViewById(R.id.btn_change).performClick();
        idle();
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        // The wrong code leaves the old password working.
        assertNull(logIn(phone, "old111"));
    }
}
