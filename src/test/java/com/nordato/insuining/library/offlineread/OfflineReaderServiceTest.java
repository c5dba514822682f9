/*
 * Runs the offline reading service against the test server rule, with the test taking the web
 * view's part. Before each test, MainActivity runs once so the home channels from the server are
 * stored, because offline reading reads them. The test then starts the service, fetches each page
 * the service loads, reports the page's pictures as loaded resources and then reports the page's
 * end. This repeats until the service stops itself. Progress is read by inflating the remote views
 * of the notification with id 10000. After each test the home channels that were stored before are
 * put back, because all tests share the database.
 */
package com.nordato.insuining.library.offlineread;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.database.dao.TRSOfflineResourceDao;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.type.TRSOfflineResource;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.testing.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineReaderServiceTest {
    /**
     * The article URLs that the subscribed channels are expected to lead to.
     */
    private static final String PAGES = "https://appapp.nordato.com/article/";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start or by a test that builds the service itself; the helpers below all read from
     * it.
     */
    private ServiceController<OfflineReaderService> controller;
    /**
     * Read again from the service's mWebView field on each wait, and used by every page helper.
     */
    private WebView web;

    private final TRSChannelDao channels = new TRSChannelDao();
    /**
     * A snapshot of the home channels taken before MainActivity replaces them, so that
     * restoreTheChannels can put them back.
     */
    private List<TRSChannel> channelsFound;

    /** The home tab stores the server's channels, which offline reading goes through. */
    @Before
    public void storeTheChannels() throws InterruptedException {
        // Read before MainActivity runs, so the snapshot holds what earlier tests left behind.
        channelsFound = channels.getChannelsByCategory("首页");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = main.get().findViewById(R.id.tab_strip);
        // Tabs appear only once the channel list has arrived, so waiting for them means the
        // channels are stored.
        ServerRule.waitFor(() -> tabs.getTabCount() > 0);
        // The activity is taken through its lifecycle to destroy, so it does not stay alive during
        // the service test.
        main.pause().stop().destroy();
    }

    /** Puts back the channels the shared database held before. */
    @After
    public void restoreTheChannels() {
        // The current home channels are deleted first, so the channels added back do not sit
        // beside them.
        for (TRSChannel channel : channels.getChannelsByCategory("首页")) channels.delete(channel);
        for (TRSChannel channel : channelsFound) channels.add(channel);
    }

    /** Starts offline reading by its intent and waits until its web view loads the first page. */
    private void start() throws InterruptedException {
        // Start id 1; later starts in the same test use 2 and 3, which keeps them distinct.
        controller = Robolectric.buildService(OfflineReaderService.class,
                new Intent(app, OfflineReaderService.class)).create().startCommand(0, 1);
        waitForAPage();
    }

    private void waitForAPage() throws InterruptedException {
        ServerRule.waitFor(() -> {
            // The field is read on every poll, so a web view the service sets after start returns
            // is still found.
            web = ReflectionHelpers.getField(controller.get(), "mWebView");
            // A page counts as started once the service has called loadUrl on its web view.
            return shadowOf(web).getLastLoadedUrl() != null;
        });
    }

    private boolean stopped() {
        // True once the service has called stopSelf.
        return shadowOf(controller.get()).isStoppedBySelf();
    }

    /** Loads the page the service's web view was given, as a web view does: its pictures, then its end. */
    private String loadPage() {
        // The Robolectric web view does not fetch pages, so the HTML is loaded through the app's
        // HTTP utility, and the callbacks follow in a web view's order: start, one onLoadResource
        // per picture, then finish.
        String url = shadowOf(web).getLastLoadedUrl();
        String html = TRSHttpUtil.getInstance().loadString(url).toBlocking().first();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // Only img tags whose src is the first attribute, quoted with double quotes, are reported.
        Matcher picture = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        while (picture.find()) client.onLoadResource(web, picture.group(1));
        client.onPageFinished(web, url);
        return url;
    }

    /** Loads each next page the service gives its web view, until it stops. */
    private void loadTheRest(List<String> pages) throws InterruptedException {
        // Each turn waits until the service either stops or loads a URL different from the last
        // one, and then plays that page; a next page with the same URL as the last would not be
        // seen as new.
        while (!stopped()) {
            String last = pages.get(pages.size() - 1);
            ServerRule.waitFor(() -> stopped() || !shadowOf(web).getLastLoadedUrl().equals(last));
            if (!stopped()) pages.add(loadPage());
        }
    }

    private Notification progressNotification() {
        // 10000 is the id the progress notification is looked up by; the result is null once that
        // notification is cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10000);
    }

    private View notificationView() {
        // Applying the remote views inflates a real view tree, so the progress bar and the cancel
        // button can be read and clicked.
        return progressNotification().contentView.apply(app, new FrameLayout(app));
    }

    private int progress() {
        return ((ProgressBar) notificationView().findViewById(R.id.progressbar_offline)).getProgress();
    }

    @Test
    public void offlineReadingSavesTheSubscribedChannelsArticlesWithTheirPicturesAndShowsItsProgress() throws Exception {
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel id must be registered with the notification manager.
        assertNotNull(manager.getNotificationChannel(progressNotification().getChannelId()));
        // No page has finished yet, so the bar starts at 0.
        assertEquals(0, progress());
        List<String> pages = new ArrayList<>();
        pages.add(loadPage());
        // Progress is updated after the first page ends, and not necessarily at once, so the test
        // waits for it.
        ServerRule.waitFor(() -> progress() > 0);
        int afterTheFirstPage = progress();
        loadTheRest(pages);
        // the percentage of the pages done, and the notification goes when all are
        assertEquals(100 / pages.size(), afterTheFirstPage);
        assertNull(progressNotification());
        // the first page of each subscribed channel
        assertTrue(pages.containsAll(Arrays.asList(PAGES + "1001.html", PAGES + "2002.html", PAGES + "3002.html",
                PAGES + "4002.html")));
        TRSOfflineResourceDao saved = new TRSOfflineResourceDao();
        for (String page : pages) {
            // Pictures are saved under the html_url of their page, and every loaded page must have
            // at least one.
            List<TRSOfflineResource> pictures = saved.queryByColumn("html_url", page);
            assertFalse(page, pictures.isEmpty());
            for (TRSOfflineResource picture : pictures) {
                // Each saved file must hold exactly the bytes the server sends for that picture
                // URL.
                assertArrayEquals(OfflineTaskTest.served(picture.res_url),
                        Files.readAllBytes(new File(picture.res_path).toPath()));
            }
        }
        // Destroying the service ends it before the next test starts.
        controller.destroy();
    }

    @Test
    public void aRestartWithoutAnIntentDownloadsAgainAndAPageFailingTwiceCountsOnce() throws Exception {
        // The service is built without an intent, and onStartCommand gets null, which is what
        // Android passes when it restarts a service.
        controller = Robolectric.buildService(OfflineReaderService.class).create();
        controller.get().onStartCommand(null, 0, 1);
        waitForAPage();
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two connection errors for the same page, then its end. The run must still reach the end
        // and remove the notification.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "断网", url);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "断网", url);
        client.onPageFinished(web, url);
        loadTheRest(new ArrayList<>(Arrays.asList(url)));
        assertNull(progressNotification());
        controller.destroy();
    }

    @Test
    public void aSecondStartOnlySaysItIsRunningAndTheNotificationsCancelStopsIt() throws Exception {
        start();
        // A second start while the run is going, with start id 2, only shows a toast.
        controller.startCommand(0, 2);
        assertEquals("离线任务正在进行中...", ShadowToast.getTextOfLatestToast());
        // The first page is finished before the run is cancelled.
        loadPage();
        // Clicking cancel in the inflated notification view sends an intent to start the service,
        // which the next line takes from the application and delivers with start id 3.
        notificationView().findViewById(R.id.layout_btn_cancel).performClick();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertNull(progressNotification());
        assertTrue(stopped());
        // the system then ends the service, and its web view with it
        controller.destroy();
        // Destroying the service must also destroy its web view.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
