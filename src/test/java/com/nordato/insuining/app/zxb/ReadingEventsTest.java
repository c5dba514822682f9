/*
 * Robolectric tests of the reading events sent to the analytics SDK when an article is opened and
 * left. The SDK's log lines under the SHWAnalytics tag are parsed back into maps of the event name
 * and its arguments, and compared with the expected comeIn and leave events. The user id is
 * present only when a reader is logged in, and the @After method logs out so the next test starts
 * anonymous.
 */
package com.nordato.insuining.app.zxb;

import android.content.Intent;

import com.avos.avoscloud.AVUser;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.app.activity.usercenter.PhoneAccounts;
import com.nordato.insuining.testing.ServerRule;
import com.nordato.insuining.testing.WenlvItems;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReadingEventsTest {
    private static final String URL = "https://appapp.nordato.com/article/4002.html";

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void logOut() {
        AVUser.logOut();
    }

    /** The events the analytics SDK got, each as its name and arguments (less the device's ip). */
    private static List<Map<String, String>> analyticsEvents() {
        List<Map<String, String>> events = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("SHWAnalytics")) {
            Map<String, String> event = new HashMap<>();
            // A message has the form "event NAME {key=value, key=value}"; for "event comeIn
            // {targetID=4002, organization=suining}" this takes "comeIn".
            event.put("event", log.msg.replaceAll("^event (\\w+) .*", "$1"));
            // The text between the braces is split on ", ", and each pair is split at its first
            // '=', so a value may itself contain '='.
            for (String pair : log.msg.replaceAll("^event \\w+ \\{(.*)\\}$", "$1").split(", ")) {
                event.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            // The ip is left out because it depends on the device.
            event.remove("ip");
            events.add(event);
        }
        return events;
    }

    /**
     * Fields shared by every event for article 4002, plus extra key/value pairs given in order; an
     * odd count of extras throws.
     */
    private static Map<String, String> event(String name, String... more) {
        Map<String, String> event = new HashMap<>();
        event.put("event", name);
        event.put("targetID", "4002");
        event.put("url", URL);
        event.put("organization", "suining");
        event.put("applicationID", "insuining");
        for (int i = 0; i < more.length; i += 2) event.put(more[i], more[i + 1]);
        return event;
    }

    private static void readAndLeave() throws Exception {
        ActivityController<WebViewActivity> reader = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("item", WenlvItems.get("4002"))).setup();
        // Going through pause, stop and destroy makes the reader send its leave event.
        reader.pause().stop().destroy();
    }

    @Test
    public void openingAndLeavingAnArticleRecordsComingInAndLeaving() throws Exception {
        readAndLeave();
        List<Map<String, String>> expected = new ArrayList<>();
        expected.add(event("comeIn"));
        expected.add(event("leave"));
        assertEquals(expected, analyticsEvents());
    }

    @Test
    public void aLoggedInReadersEventsCarryTheirUserId() throws Exception {
        // A fresh number each run: "137" plus the last eight digits of nanoTime, padded to eight,
        // so 123456789012 gives 13756789012.
        PhoneAccounts.logInBySms(String.format("137%08d", System.nanoTime() % 100000000));

        readAndLeave();
        // The user id in the events is the logged-in user's objectId.
        String user = AVUser.getCurrentUser().getObjectId();
        List<Map<String, String>> expected = new ArrayList<>();
        expected.add(event("comeIn", "userid", user));
        expected.add(event("leave", "userid", user));
        assertEquals(expected, analyticsEvents());
    }
}
