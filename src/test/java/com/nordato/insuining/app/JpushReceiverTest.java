/*
 * Checks what the app does with a JPush custom-message broadcast. push() sends the broadcast,
 * carrying a title and the JSON extras built by item(), then idles the main looper so the receiver
 * has already run. shown() lists the notifications posted through the shadowed
 * NotificationManager. tap() fires a notification's content intent, checks that it starts
 * WebViewActivity and builds that activity, so loadedPage can read the URL its WebView loaded.
 */
package com.nordato.insuining.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {
    /**
     * Base for item links: id "4002" gives PAGES + "4002.html", the URL the reader is expected to
     * load.
     */
    private static final String PAGES = "https://appapp.nordato.com/article/";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the custom message broadcast as JPush does, with the item in its extras. */
    private void push(String title, String extras) {
        // The category and package are both the app's own package name, so only the app's
        // receivers get the broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // The broadcast is delivered through the main looper; without this idle the receiver would
        // not have run when the assertions read the notifications.
        shadowOf(app.getMainLooper()).idle();
    }

    private static String item(String id, String summary) {
        // The JSON is built by concatenation with id and summary inserted unescaped, so they must
        // not contain quotes or backslashes.
        return "{\"docid\":\"" + id + "\",\"clickType\":\"1\",\"url\":\"" + PAGES + id + ".html\",\"Abstract\":\"" + summary + "\"}";
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification and opens the screen it starts. */
    private WebViewActivity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // getNextStartedActivity consumes the intent; if the tap started nothing it returns null
        // and the next line throws.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static String loadedPage(WebViewActivity reader) {
        // The WebView is the first child of the trs_web_view container.
        WebView page = (WebView) ((ViewGroup) reader.findViewById(R.id.trs_web_view)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void aPushedNewsItemShowsANotificationThatOpensItInTheReader() throws Exception {
        push("龙凤古镇周末游客增多", item("4002", "古镇周末迎来客流高峰"));
        Notification notification = shown().get(0);
        assertEquals("龙凤古镇周末游客增多", shadowOf(notification).getContentTitle().toString());
        assertEquals("古镇周末迎来客流高峰", shadowOf(notification).getContentText().toString());
        // a tap takes it away
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(PAGES + "4002.html", loadedPage(tap(notification)));
    }

    @Test
    public void aNewerPushReplacesTheNotificationAndItsTapOpensTheNewerItem() throws Exception {
        push("龙凤古镇周末游客增多", item("4002", "古镇周末迎来客流高峰"));
        push("卓筒井景区入选研学基地", item("4001", "景区将开发研学课程"));
        // Both pushes must share one notification slot: after the second push exactly one remains,
        // and it carries the newer title.
        assertEquals(1, shown().size());
        assertEquals("卓筒井景区入选研学基地", shadowOf(shown().get(0)).getContentTitle().toString());
        assertEquals(PAGES + "4001.html", loadedPage(tap(shown().get(0))));
    }

    @Test
    public void aMessageWithoutTheItemsLinkShowsNothing() {
        // The first extras has no url key, and the second is not JSON at all; neither may post a
        // notification.
        push("龙凤古镇周末游客增多", "{\"docid\":\"4002\",\"clickType\":\"1\",\"Abstract\":\"古镇周末迎来客流高峰\"}");
        push("不是新闻", "not json");
        assertEquals(0, shown().size());
    }
}
