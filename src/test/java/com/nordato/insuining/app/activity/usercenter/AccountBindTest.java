/*
 * Robolectric test that logs in by SMS, taps the binding row of the personal info screen, and
 * builds the binding screen from the intent that tap recorded. It first checks that none of the
 * three platform check boxes start checked. It then taps the WeChat box and takes the controller
 * through pause, a main-looper idle and resume. Since no sign-in is ever completed, ShareSDK still
 * reports WeChat as not authorised and the box must come back unchecked.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void personalInfoOpensTheBindingsWhereAPlatformStaysUnboundWhenItsSignInIsCancelled()
            throws InterruptedException {
        PhoneAccounts.logInBySms("13900000201");
        TRSPersonalInfoActivity info = Robolectric.buildActivity(TRSPersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_account_bind).performClick();
        // The binding screen is built from the intent the info screen recorded, so any extras the
        // tap put on it reach the new activity.
        ActivityController<TRSAccountBindActivity> controller = Robolectric.buildActivity(
                TRSAccountBindActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        TRSAccountBindActivity bind = controller.get();
        assertEquals("绑定管理", ((TextView) bind.findViewById(R.id.tv_title_content)).getText().toString());
        CheckBox weixin = bind.findViewById(R.id.cbx_weixin);
        CheckBox qq = bind.findViewById(R.id.cbx_qq);
        CheckBox sina = bind.findViewById(R.id.cbx_sina);
        assertFalse(weixin.isChecked() || qq.isChecked() || sina.isChecked());

        // the tap asks the platform to sign in, which nobody does here; the screen reads the
        // platform's state again when it comes back from the sign-in step
        weixin.performClick();
        controller.pause();
        // Idling between pause and resume lets work the tap posted run before onResume reads the
        // platform state again; resuming first would check the box before that work ran.
        shadowOf(bind.getMainLooper()).idle();
        controller.resume();
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        assertFalse(weixin.isChecked());
    }
}
