/*
 * Tests the phone-binding screen: a logged-in user who opens it from the personal info screen
 * binds a new number with the SMS code read from the log, a screen opened with KEY_CAN_SKIP shows
 * a skip label that just closes it, and a number that is already bound, a missing code or a wrong
 * code leave the account's number as it was. PhoneAccounts supplies fresh numbers, registration,
 * login, typing and the code lookup.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.idle;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.requestCode;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.smsCode;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.type;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.wrongCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSBindMobileActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Logs in a new user and opens the bind screen from the personal info screen's mobile row. */
    private static TRSBindMobileActivity openFromPersonalInfo() {
        // register logs out again, so the password login is what makes a current user before the
        // personal info screen is opened.
        String phone = PhoneAccounts.register("pw");
        PhoneAccounts.logIn(phone, "pw");
        TRSPersonalInfoActivity info = Robolectric.buildActivity(TRSPersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_mobile).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        return Robolectric.buildActivity(TRSBindMobileActivity.class, next).setup().get();
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void aLoggedInUserBindsANewNumberWithItsSmsCode() {
        TRSBindMobileActivity bind = openFromPersonalInfo();
        // Opened without KEY_CAN_SKIP, the top-right skip label is hidden.
        assertEquals(View.GONE, bind.findViewById(R.id.tv_top_right).getVisibility());
        String phone = PhoneAccounts.newPhone();
        requestCode(bind, phone);
        type(bind, R.id.et_validation_number, smsCode(phone));
        bind.findViewById(R.id.btn_next).performClick();
        idle();

        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals(phone, AVUser.getCurrentUser().getString("mobilePhoneNumber"));
        // The bound number is stored both on the current user and locally under KEY_MOBILE_NUMBER.
        assertEquals(phone, SpUtil.getString(bind, TRSBindMobileActivity.KEY_MOBILE_NUMBER));
    }

    @Test
    public void whereSkipIsAllowedTheScreenClosesWithoutBinding() {
        Intent intent = new Intent().putExtra(TRSBindMobileActivity.KEY_CAN_SKIP, true);
        TRSBindMobileActivity bind = Robolectric.buildActivity(TRSBindMobileActivity.class, intent).setup().get();
        TextView skip = bind.findViewById(R.id.tv_top_right);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aNumberInUseGetsNoCodeAndAWrongOrMissingCodeBindsNothing() {
        TRSBindMobileActivity bind = openFromPersonalInfo();
        String own = AVUser.getCurrentUser().getString("mobilePhoneNumber");
        // Clearing the log first means an empty AVOSCloud tag afterwards shows that no code was
        // requested for the number that is already bound.
        ShadowLog.clear();
        requestCode(bind, own);
        assertEquals("此号码已经被绑定，请直接登录。或者更换绑定号码", dialogText());
        assertTrue(ShadowLog.getLogsForTag("AVOSCloud").isEmpty());

        String phone = PhoneAccounts.newPhone();
        requestCode(bind, phone);
        bind.findViewById(R.id.btn_next).performClick();
        // With the code field empty, the toast is already there without idling the looper.
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        // wrongCode returns a six-digit code that differs from the one logged for this number.
        type(bind, R.id.et_validation_number, wrongCode(phone));
        bind.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("验证码不正确", dialogText());
        assertFalse(bind.isFinishing());
        // The failed attempts leave the account on its own number.
        assertEquals(own, AVUser.getCurrentUser().getString("mobilePhoneNumber"));
    }
}
