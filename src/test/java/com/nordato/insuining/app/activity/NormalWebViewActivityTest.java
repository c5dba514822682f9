/*
 * Tests NormalWebViewActivity. open() starts it through openActivity from a plain activity and
 * builds it from the started intent. It then takes the WebView from the trs_web_view container and
 * the JSObject interface, and replays the title and page-finished callbacks a real load would
 * fire. Script calls go through fromPage on a separate thread named JavaBridge. What they post
 * back is seen only after the main looper idles or waitFor polls. dialog() returns the newest
 * dialog if it is a MaterialDialog, and the QR scan tests read their outcomes through it.
 */
package com.nordato.insuining.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.utils.Mobile;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NormalWebViewActivityTest {
    /**
     * Every open() loads this address; the share, history and back tests expect it.
     */
    private static final String URL = "https://app.example/article/4001.html";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * browser, page and js are replaced on each open() call, and browser and page also on each
     * pass of the loop in onlyTheAppsOwnPagesGetTheInterfaces.
     */
    private NormalWebViewActivity browser;
    private WebView page;
    private JSObject js;

    /** Opens the web page as the service tab does, and lets the page finish loading. */
    private void open(boolean goHome) {
        // A plain Activity serves as the caller, so the intent openActivity starts can be read
        // from its shadow.
        Activity from = Robolectric.setupActivity(Activity.class);
        NormalWebViewActivity.openActivity(from, URL, "文旅资讯", goHome);
        browser = Robolectric.buildActivity(NormalWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        page = (WebView) ((ViewGroup) browser.findViewById(R.id.trs_web_view)).getChildAt(0);
        // This JSObject is kept so a later test can check that the very same object is added back.
        js = (JSObject) shadowOf(page).getJavascriptInterface("JSObject");
        // The title is reported before the page finishes, because share is expected to use it as
        // the subject.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "龙凤古镇周末游客增多");
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
    }

    /** Calls into the page's interface from another thread, as the WebView's JavaBridge thread does. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join waits until the call has returned on the other thread; anything it posts to the
        // main thread still needs an idle or a wait.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
    }

    private static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is of another type, so wait
        // conditions check for null first.
        return dialog instanceof MaterialDialog ? (MaterialDialog) dialog : null;
    }

    @Test
    public void thePageLoadsWithItsInterfacesAndShareSendsItsTitleAndAddress() {
        open(false);
        assertEquals("文旅资讯", ((TextView) browser.findViewById(R.id.tv_title_content)).getText().toString());
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("mobile") instanceof Mobile);
        // the page's script reports the title and images and binds the long press
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("JSObject.addImage(img.src)"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("JSObject.scanCode(imageUrl)"));

        browser.findViewById(R.id.tv_top_right).performClick();
        // Share starts a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("龙凤古镇周末游客增多", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
    }

    @Test
    public void tappingAnImageOpensThePagesImagesAtThatImage() throws InterruptedException {
        open(false);
        String first = "https://app.example/img/4001.png", second = "https://app.example/img/4001p1.png";
        // before the page reports its images a tap opens nothing
        fromPage(() -> js.openImageInWeb(first));
        shadowOf(browser.getMainLooper()).idle();
        assertNull(shadowOf(browser).getNextStartedActivity());
        // the page seen before this one reported its own picture
        fromPage(() -> {
            js.addTitle("卓筒井景区入选研学基地");
            js.addImage("https://app.example/img/4002.png");
            js.addTitle("龙凤古镇周末游客增多");
            js.addImage(first);
            js.addImage(second);
            // Each image belongs to the title reported before it. second is image 2 of the two
            // under the second title, giving "2/2  " plus that title; the 4002 image under the
            // earlier title is not counted.
            js.openImageInWeb(second);
        });
        shadowOf(browser.getMainLooper()).idle();
        TRSImageBrowserActivity images = Robolectric.buildActivity(TRSImageBrowserActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        assertEquals("2/2  龙凤古镇周末游客增多", ((TextView) images.findViewById(R.id.tv_img_description)).getText().toString());
    }

    @Test
    public void aLongPressOnAQrCodeOffersItsLinkAndOnAnotherPictureSaysItFailed() throws InterruptedException {
        open(false);
        fromPage(() -> js.scanCode("https://app.example/qr/4002.png"));
        // The scan result arrives later as a dialog, so the test polls until the success title
        // appears.
        ServerRule.waitFor(() -> dialog() != null && "识别成功".equals(dialog().getTitleView().getText().toString()));
        String link = "https://appapp.nordato.com/article/4002.html";
        assertEquals("是否跳转到链接:" + link, dialog().getContentView().getText().toString());
        // The positive button opens the decoded link in a new NormalWebViewActivity, passing it as
        // WEB_VIEW_URL.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra(NormalWebViewActivity.WEB_VIEW_URL));

        // A picture with no QR code gives the failure title, and an image that cannot load gives
        // the load-failure text.
        fromPage(() -> js.scanCode("https://app.example/img/4002.png"));
        ServerRule.waitFor(() -> dialog() != null && "识别失败".equals(dialog().getTitleView().getText().toString()));
        assertEquals("未找到二维码", dialog().getContentView().getText().toString());

        fromPage(() -> js.scanCode("https://app.example/img/none.gif"));
        ServerRule.waitFor(() -> dialog() != null && "图片加载失败".equals(dialog().getContentView().getText().toString()));
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheInterfaces() {
        open(false);
        // Going to another host removes both interfaces; coming back to the app's https host adds
        // them again, with the same JSObject.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/a.html");
        assertNull(shadowOf(page).getJavascriptInterface("JSObject"));
        assertNull(shadowOf(page).getJavascriptInterface("mobile"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://appapp.nordato.com/article/4002.html");
        assertEquals(js, shadowOf(page).getJavascriptInterface("JSObject"));
        assertTrue(shadowOf(page).getJavascriptInterface("mobile") instanceof Mobile);

        // a scanned link to an outside page, or to the app's host without https
        for (String url : new String[]{"https://other.example/", "http://app.example/article/4001.html"}) {
            // Opened directly with a URL extra, as the scan's positive button does; neither
            // address gets the interfaces.
            browser = Robolectric.buildActivity(NormalWebViewActivity.class,
                    new Intent().putExtra(NormalWebViewActivity.WEB_VIEW_URL, url)).setup().get();
            page = (WebView) ((ViewGroup) browser.findViewById(R.id.trs_web_view)).getChildAt(0);
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            assertNull(shadowOf(page).getJavascriptInterface("JSObject"));
            assertNull(shadowOf(page).getJavascriptInterface("mobile"));
        }
    }

    @Test
    public void theFileChooserReturnsThePickedFileAndNothingWhenCancelled() {
        open(false);
        List<Uri[]> received = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // received::add is the ValueCallback, and the chooser params are null; each result is
        // appended, so the second chooser's result lands at index 1.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, received::add, null);
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        shadowOf(page).getWebChromeClient().onShowFileChooser(page, received::add, null);
        chooser = shadowOf(browser).getNextStartedActivity();
        // A cancelled pick still calls the callback, but with null instead of an array.
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void theBackArrowGoesBackInThePageAndBackLeavesOrGoesHome() {
        open(false);
        View arrow = browser.findViewById(R.id.iv_back);
        // The back arrow is hidden while the page has nothing to go back to.
        assertEquals(View.GONE, arrow.getVisibility());
        String next = "https://appapp.nordato.com/article/4002.html";
        // the WebView keeps the pages it loads in its history
        shadowOf(page).pushEntryToHistory(URL);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        assertEquals(next, shadowOf(page).getLastLoadedUrl());
        // Two history entries mean the page can go back, so after the page finishes the arrow
        // shows; a click goes back and hides it.
        shadowOf(page).pushEntryToHistory(next);
        shadowOf(page).getWebViewClient().onPageFinished(page, next);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        assertEquals(View.GONE, arrow.getVisibility());
        // With goHome false, back only finishes the activity and starts nothing.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertNull(shadowOf(browser).getNextStartedActivity());

        // opened from the splash advert: back goes to the home screen
        open(true);
        // With goHome true, back finishes the activity and starts MainActivity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }
}
