/*
 * Tests the screens that wrap one WebView: movie, government info, tour, forum, weibo and the
 * common screen. browse() runs the shared checks: the loaded URL, the refresh button, following a
 * link through the WebViewClient, and the back and forward buttons. It leaves two history entries
 * behind. closes() checks that the close button finishes the screen, and the movie test goes on to
 * show the back key stepping through history.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's web screens: the page, refresh, back, forward and close. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** Checks the page, refreshes, follows a link, walks back and forward, and returns the web view. */
    private static WebView browse(Activity screen, String url) {
        // Every screen here must use the same ids for the web view and its buttons.
        WebView web = screen.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        screen.findViewById(R.id.webview_refresh).performClick();
        // Refresh must reload the current page exactly once.
        assertEquals(1, page.getReloadInvocations());

        // The shadow's history is filled by hand, so each page is pushed explicitly.
        page.pushEntryToHistory(url);
        // The client must load the link in the same view, which makes it the last loaded URL.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://app.portal.example/next.html");
        assertEquals("http://app.portal.example/next.html", page.getLastLoadedUrl());
        page.pushEntryToHistory("http://app.portal.example/next.html");
        // The page is marked finished before the back button's enabled state is checked.
        page.getWebViewClient().onPageFinished(web, "http://app.portal.example/next.html");
        assertTrue(screen.findViewById(R.id.web_back).isEnabled());
        screen.findViewById(R.id.web_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        screen.findViewById(R.id.web_forward).performClick();
        assertEquals(1, page.getGoForwardInvocations());
        return web;
    }

    private static void closes(Activity screen) {
        screen.findViewById(R.id.webview_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMoviePageWalksItsHistoryWithTheBackKeyBeforeClosing() {
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class).setup().get();
        // browse has already made one goBack call.
        WebView web = browse(movie, Constant.Host_Domain + "movie.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.portal.example/third.html");
        shadowOf(web).pushEntryToHistory("http://app.portal.example/third.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        movie.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        movie.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // 1 call from browse plus 2 back-key presses gives 3.
        assertEquals(3, shadowOf(web).getGoBackInvocations());
        assertFalse(movie.isFinishing());
        // on the first page the back key closes the screen
        movie.dispatchKeyEvent(back);
        movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(movie.isFinishing());
    }

    @Test
    public void theGovernmentInfoAndTourPagesBrowseAndClose() {
        TfgkActivity gov = Robolectric.buildActivity(TfgkActivity.class).setup().get();
        browse(gov, "http://govinfo.portal.example/mobile/");
        closes(gov);
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        browse(tour, "http://m.mafengwo.cn/mdd/14238");
        closes(tour);
    }

    @Test
    public void theCommonWebScreenShowsTheGivenPageAndTitleAndClosingDestroysThePage() {
        // The "intent" extra carries the URL and the "title" extra carries the heading.
        Intent intent = new Intent().putExtra("intent", "http://app.portal.example/view/market.html").putExtra("title", "市场推广");
        WebViewCommonActivity common = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        assertEquals("市场推广", ((TextView) common.findViewById(R.id.webview_title)).getText().toString());
        WebView web = browse(common, "http://app.portal.example/view/market.html");
        closes(common);
        // Besides finishing the screen, closing must call destroy on the web view.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void theForumAndWeiboScreensOpenTheirPages() {
        BBSActivity bbs = Robolectric.buildActivity(BBSActivity.class).setup().get();
        assertEquals("论坛社区", ((TextView) bbs.findViewById(R.id.webview_title)).getText().toString());
        // The forum and weibo pages are built from Constant.Host_Domain; only their title and
        // loaded URL are checked, with no browsing.
        assertEquals(Constant.Host_Domain + "bbs.html", shadowOf((WebView) bbs.findViewById(R.id.webview)).getLastLoadedUrl());
        WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class).setup().get();
        assertEquals("遂宁微博", ((TextView) weibo.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(Constant.Host_Domain + "weibo.html", shadowOf((WebView) weibo.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
