/*
 * Robolectric tests that start MainActivity with the test server rule and check what it does at
 * startup. With default settings, an update offer dialog appears and push work is started. With
 * the push preference off, push work is stopped, and destroying the activity must then let its
 * background thread end. The evidence is log lines under the "push" and "PushManager" tags, which
 * are matched by prefix.
 */
package com.nordato.insuining;

import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older version's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Defaults to the "push" tag, which is where the start and stop messages are checked.
     */
    private static boolean logged(String message) {
        return logged("push", message);
    }

    private static boolean logged(String tag, String message) {
        // A prefix match lets a message with trailing detail still count. If the tag has no log
        // items, the loop never runs and the result is false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(message)) return true;
        return false;
    }

    @Test
    public void startingChecksForUpdatesAndStartsPush() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog is built only after the update check answers, so the test waits for it
        // instead of reading it straight after setup.
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("订阅排序"));
        ServerRule.waitFor(() -> logged("startwork"));
        // the manifest's api_key
        assertTrue(logged("PushManager", "startWork with key insuining-push "));
    }

    @Test
    public void withPushSwitchedOffStartingStopsPushAndClosingEndsTheThread() throws InterruptedException {
        // commit is synchronous, so the switch is already off when the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("set_push", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServerRule.waitFor(() -> logged("stopwork"));
        // The private field "thread" is read by reflection before destroy, so the same thread
        // object can be joined afterwards.
        Thread thread = ReflectionHelpers.getField(main.get(), "thread");
        main.destroy();
        // The join is bounded, so a thread that never ends fails the assert after two seconds
        // instead of hanging the test.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
