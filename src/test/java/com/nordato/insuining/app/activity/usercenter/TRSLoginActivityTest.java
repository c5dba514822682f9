/*
 * Tests the password login screen. Opened from the mine tab, it logs a registered user in,
 * finishes without starting anything else, and the tab then shows the user's number. The mine
 * tab's list rows send a logged-out user to login first. The remember box decides whether the next
 * login screen is prefilled. Empty fields, a wrong password and an unknown number each get their
 * own toast. The third-party icons end with nobody logged in. Each login types both fields, taps
 * the button and then idles the main looper.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.idle;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSLoginActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_mine);
        // Flushes the queued tab switch so the mine tab's views can be found and clicked.
        idle();
        return main;
    }

    private static TRSLoginActivity logIn(TRSLoginActivity login, String phone, String password) {
        type(login, R.id.et_user, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // Idles so the login callback, with its toast and any finish, has run before the caller
        // asserts; the same activity is returned for chaining.
        idle();
        return login;
    }

    private static TRSLoginActivity newLogin() {
        return Robolectric.buildActivity(TRSLoginActivity.class).setup().get();
    }

    @Test
    public void theMineTabLogsInAndThenShowsTheUser() {
        String phone = PhoneAccounts.register("secret1");
        MainActivity main = mineTab();
        TextView name = main.findViewById(R.id.tv_login_right_now);
        // Logged out, the name label shows the login prompt.
        assertEquals("立即登录", name.getText().toString());

        main.findViewById(R.id.layout_personal).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TRSLoginActivity.class.getName(), next.getComponent().getClassName());
        TRSLoginActivity login = logIn(Robolectric.buildActivity(TRSLoginActivity.class, next).setup().get(), phone, "secret1");

        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(phone, AVUser.getCurrentUser().getUsername());
        // The label reference was taken before the login, so the existing MainActivity updated it
        // in place.
        assertEquals(phone, name.getText().toString());
    }

    @Test
    public void theListRowsOfTheMineTabAskForALoginFirst() {
        String phone = PhoneAccounts.register("secret1");
        MainActivity main = mineTab();
        for (int row : new int[]{R.id.layout_my_collection, R.id.layout_my_comment, R.id.layout_my_tipoff, R.id.layout_my_sports}) {
            main.findViewById(row).performClick();
            // getNextStartedActivity removes the intent it returns, so each row's check sees only
            // the launch from that row's own click.
            assertEquals(TRSLoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // A login on a separate login screen is enough for the existing main screen to open the
        // collection.
        logIn(newLogin(), phone, "secret1");
        main.findViewById(R.id.layout_my_collection).performClick();
        assertEquals(TRSMyCollectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTickedNameIsFilledInNextTimeAndAnUntickedOneIsForgotten() {
        String phone = PhoneAccounts.register("secret1");
        TRSLoginActivity login = newLogin();
        // The remember box is ticked before the first login.
        login.findViewById(R.id.layout_remember).performClick();
        logIn(login, phone, "secret1");
        login = newLogin();
        assertEquals(phone, ((TextView) login.findViewById(R.id.et_user)).getText().toString());

        // On this second screen the box is not clicked, and after the login the next screen's name
        // field comes up empty.
        logIn(login, phone, "secret1");
        assertEquals("", ((TextView) newLogin().findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void aWrongPasswordAnUnknownNumberOrAnEmptyFieldLogsNobodyIn() {
        String phone = PhoneAccounts.register("secret1");
        TRSLoginActivity login = newLogin();
        // The same screen is reused for all four attempts, and each toast is checked right after
        // its attempt.
        logIn(login, "", "secret1");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, phone, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, phone, "wrong");
        assertEquals("用户名和密码不匹配", ShadowToast.getTextOfLatestToast());
        logIn(login, PhoneAccounts.newPhone(), "secret1");
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void theThirdPartyIconsAskTheirPlatformWhichCancelsHere() {
        TRSLoginActivity login = newLogin();
        for (int icon : new int[]{R.id.ic_weixin, R.id.ic_weibo, R.id.ic_qq}) {
            login.findViewById(icon).performClick();
            // the platform's answer (cancelled) is on its way
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
            // Drains the queued answer before the next icon is tried.
            idle();
        }
        assertFalse(login.isFinishing());
        assertNull(AVUser.getCurrentUser());
        // The cancelled answers show no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }
}
