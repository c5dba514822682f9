/*
 * Drives the register and forgot-password screen under Robolectric, reaching it as a user does.
 * Each test builds the login screen, clicks one of its buttons, and starts the register screen
 * from the intent the login screen fired. PhoneAccounts helpers type into fields, request and read
 * back SMS codes, and log in. idle() runs after each submit before the outcome is checked. One
 * test routes RxJava's computation and IO schedulers through RxJavaHooks to step the countdown by
 * hand, and the @After hook undoes that for the tests that follow.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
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
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.requestCode;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.smsCode;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.type;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.wrongCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSRegisterActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void resetSchedulers() {
        // Without this reset the TestScheduler from the countdown test would stay the computation
        // scheduler for later tests in the same JVM, and their timers would only move when
        // advanced by hand.
        RxJavaHooks.reset();
    }

    private static String text(TRSRegisterActivity screen, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the register screen as the login screen's button (or "forgot password") does. */
    private static TRSRegisterActivity open(int button) {
        // setup() runs create, start and resume, so the button's click handling is in place before
        // the click.
        TRSLoginActivity login = Robolectric.buildActivity(TRSLoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The login screen finishes itself when it hands off, so this checks the hand-off and not
        // only that something started.
        assertTrue(login.isFinishing());
        // The register screen gets the login button's intent unchanged, so register or
        // forgot-password mode follows from which button was clicked.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(TRSRegisterActivity.class, next).setup().get();
    }

    @Test
    public void aNewUserRegistersWithPhoneCodeAndPasswordAndCanLogInWithThem() {
        TRSRegisterActivity register = open(R.id.btn_register);
        assertEquals("注册", text(register, R.id.tv_title_content));
        String phone = PhoneAccounts.newPhone();
        requestCode(register, phone);
        // The countdown starts at 60 as soon as the code is requested: the label followed by the
        // seconds left.
        assertEquals("重新获取60", text(register, R.id.tv_validation_number));
        type(register, R.id.et_validation_number, smsCode(phone));
        type(register, R.id.et_pwd, "pass123");
        // This tap accepts the user protocol; without it the submit is refused (see the protocol
        // test).
        register.findViewById(R.id.layout_protocol).performClick();
        register.findViewById(R.id.btn_next).performClick();
        idle();

        assertTrue(register.isFinishing());
        // After registering, the new user is the current user and their nickname is the phone
        // number.
        assertEquals(phone, AVUser.getCurrentUser().getString("nickName"));
        // logIn gives null on success, as the forgot-password test pairs null with the new
        // password and non-null with the old one.
        assertNull(logIn(phone, "pass123"));
        assertEquals(phone, AVUser.getCurrentUser().getString("mobilePhoneNumber"));
    }

    @Test
    public void forgotPasswordSetsANewPasswordBySmsCodeAndLogsIn() {
        String phone = PhoneAccounts.register("old111");
        TRSRegisterActivity find = open(R.id.tv_forget);
        assertEquals("找回密码", text(find, R.id.tv_title_content));
        assertEquals("完成", text(find, R.id.btn_next));
        // In forgot-password mode the protocol row is hidden, so that flow submits without
        // accepting it.
        assertEquals(View.GONE, find.findViewById(R.id.layout_protocol).getVisibility());
        requestCode(find, phone);
        type(find, R.id.et_validation_number, smsCode(phone));
        type(find, R.id.et_pwd, "new222");
        find.findViewById(R.id.btn_next).performClick();
        idle();

        assertTrue(find.isFinishing());
        assertEquals(phone, AVUser.getCurrentUser().getUsername());
        // The old password is refused after the reset.
        assertNotNull(logIn(phone, "old111"));
        assertNull(logIn(phone, "new222"));
    }

    @Test
    public void theCodeButtonCountsDownSixtySecondsBeforeAnotherCode() {
        TestScheduler clock = new TestScheduler();
        // With the TestScheduler as computation scheduler, seconds pass only on advanceTimeBy; IO
        // work runs at once, so the code request completes during the click.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        TRSRegisterActivity register = open(R.id.btn_register);
        TextView button = register.findViewById(R.id.tv_validation_number);
        // tapped twice before the code is sent
        String phone = PhoneAccounts.newPhone();
        type(register, R.id.et_phone_number, phone);
        button.performClick();
        requestCode(register, phone);
        // While counting down, the button takes no clicks.
        assertFalse(button.isClickable());
        // One tick takes the count from 60 to 59.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals("重新获取59", button.getText().toString());
        // Seconds 2 to 61 are 60 more ticks, 61 in all, one more than the 60-second count, so the
        // countdown has run out.
        for (int second = 2; second <= 61; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void aNumberAlreadyRegisteredGetsNoCodeAndAnUnknownOneCannotBeReset() {
        String phone = PhoneAccounts.register("pw");
        // Clears the log so the last check sees only entries from these three requests.
        ShadowLog.clear();
        requestCode(open(R.id.btn_register), phone);
        assertEquals("此手机号码已被注册", ShadowToast.getTextOfLatestToast());
        requestCode(open(R.id.tv_forget), PhoneAccounts.newPhone());
        assertEquals("未注册的手机号码，请直接注册", ShadowToast.getTextOfLatestToast());
        // Four digits fail the phone-number format check before any request is sent.
        requestCode(open(R.id.btn_register), "2345");
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        // None of the three refusals leaves an entry under the AVOSCloud log tag.
        assertTrue(ShadowLog.getLogsForTag("AVOSCloud").isEmpty());
    }

    @Test
    public void registeringNeedsTheProtocolAPasswordAndTheRightCode() {
        TRSRegisterActivity register = open(R.id.btn_register);
        String phone = PhoneAccounts.newPhone();
        requestCode(register, phone);
        type(register, R.id.et_validation_number, smsCode(phone));
        // The checks run in turn: protocol, then password, then code. Each step satisfies one
        // check so that the next message shows.
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("请阅读用户协议并同意", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.layout_protocol).performClick();
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pwd, "pass123");
        // The code is cleared after the password is set, so the empty-code check is the next one
        // reached.
        type(register, R.id.et_validation_number, "");
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_validation_number, wrongCode(phone));
        register.findViewById(R.id.btn_next).performClick();
        // The wrong code is rejected by an asynchronous call, so idle() runs before the toast is
        // read.
        idle();
        assertEquals("Invalid SMS code.", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // A failed registration leaves no current user.
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void theUserProtocolLinkOpensTheProtocolPage() {
        TRSRegisterActivity register = open(R.id.btn_register);
        register.findViewById(R.id.tv_protocol).performClick();
        Intent next = shadowOf(register).getNextStartedActivity();
        NormalWebViewActivity page = Robolectric.buildActivity(NormalWebViewActivity.class, next).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());
        // The WebView is the first child of the trs_web_view container, not the container itself.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.trs_web_view)).getChildAt(0);
        assertEquals("https://portal.example/protocol/", shadowOf(web).getLastLoadedUrl());
    }
}
