/*
 * Robolectric tests for the article reader, a WebViewActivity opened with an "item" extra for
 * article 4002. The shadow WebView loads nothing, so the tests call the web view's clients
 * directly (page started and finished, URL overriding, request interception, alerts). They then
 * read back the last evaluated script and the registered JavaScript interfaces, calling those
 * interfaces the way the page's script would. Each test first calls open(), which resets reader
 * and page; nextStarted reads the intents that the reader starts. The cases cover loading, outside
 * links, font size, night mode, recommendations, comments, collecting, spoken reading, selection
 * search and back navigation.
 */
package com.nordato.insuining.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.activity.usercenter.TRSCommentListActivity;
import com.nordato.insuining.app.activity.usercenter.TRSLoginActivity;
import com.nordato.insuining.app.utils.Mobile;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.app.activity.usercenter.PhoneAccounts;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Prefix of the app's own article pages; the night script and the page interfaces depend on
     * whether a loaded address falls under it.
     */
    private static final String PAGES = "https://appapp.nordato.com/article/";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by open() and replaced on each call, so a second open in one test makes later helper
     * calls act on the new reader.
     */
    private WebViewActivity reader;
    /**
     * The WebView itself, which is the first child of the trs_web_view container rather than the
     * container.
     */
    private WebView page;

    /** Opens the reader on article 4002, as a tap in the 文旅 list does. */
    private void open() {
        TRSNewsItem item = new TRSNewsItem();
        item.setId("4002");
        item.setTitle("龙凤古镇周末游客增多");
        item.setUrl(PAGES + "4002.html");
        Intent intent = new Intent().putExtra("item", item);
        reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page = (WebView) ((ViewGroup) reader.findViewById(R.id.trs_web_view)).getChildAt(0);
    }

    private void finishLoading(String url) {
        // The page-finished callback is fired by hand because the shadow never finishes a load.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Idling runs the work the reader posts to the main looper in response, such as evaluating
        // its scripts.
        shadowOf(reader.getMainLooper()).idle();
    }

    private String lastScript() {
        // Only the most recent script is kept, so each assertion must directly follow the step
        // that should have produced it.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private Intent nextStarted() {
        return shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void theReaderLoadsTheArticleAndAddsTheReadingButton() {
        open();
        assertEquals(PAGES + "4002.html", shadowOf(page).getLastLoadedUrl());
        finishLoading(PAGES + "4002.html");
        // the page's script shows the web view
        ((JSObject) shadowOf(page).getJavascriptInterface("JSObject")).showWebView();
        shadowOf(reader.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.trs_web_view).getVisibility());
        // The injected script adds a button whose click calls mobile.toggleVoice().
        assertTrue(lastScript().contains("icon_voice"));
        assertTrue(lastScript().contains("mobile.toggleVoice()"));
        // the button's pictures come from the app
        assertEquals("image/png", picture("https://www.baidu.com/img/baidu_jgylogo33333.gif").getMimeType());
        assertEquals("image/gif", picture("http://i7.chinanews.com/tp/2011hd/images/logo9999.JPG").getMimeType());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_comments).getVisibility());
    }

    private WebResourceResponse picture(String url) {
        // A minimal sub-resource request: only the URL varies, and it is always a GET with no
        // headers, no redirect and no gesture.
        return shadowOf(page).getWebViewClient().shouldInterceptRequest(page, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    @Test
    public void anOutsideLinkOpensWithoutTheInterfacesAndTheNextArticleGetsThePageScripts() {
        open();
        finishLoading(PAGES + "4002.html");
        // Following an outside link removes both interfaces, so that page sees neither bridge.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/a.html");
        assertNull(shadowOf(page).getJavascriptInterface("JSObject"));
        assertNull(shadowOf(page).getJavascriptInterface("mobile"));
        // Navigating back to an app page adds both interfaces again, and the next finished load
        // injects the page script once more.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGES + "4003.html");
        assertTrue(shadowOf(page).getJavascriptInterface("JSObject") instanceof JSObject);
        assertTrue(shadowOf(page).getJavascriptInterface("mobile") instanceof Mobile);
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGES + "4003.html", null);
        finishLoading(PAGES + "4003.html");
        assertTrue(lastScript().contains("icon_voice"));
        // the page's alerts are answered, so its script goes on
        boolean[] answered = new boolean[1];
        // onJsAlert returns true, meaning the reader handled the alert itself; the receiver
        // records that the result was confirmed rather than cancelled.
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, PAGES + "4003.html", "提示",
                new JsResult(result -> answered[0] = result.getResult())));
        assertTrue(answered[0]);
    }

    @Test
    public void theFontDialogAndAPinchChangeTheSavedFontSize() {
        open();
        reader.findViewById(R.id.iv_font).performClick();
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.rg_font);
        // The first size button starts checked.
        assertTrue(((RadioButton) sizes.getChildAt(0)).isChecked());
        // The third button (index 2) saves size 3, sets the matching text zoom and dismisses the
        // dialog.
        sizes.getChildAt(2).performClick();
        assertEquals(3, SettingUtil.getCurrentFontSize(reader));
        assertEquals(WebViewActivity.TEXT_SIZE_BIG, page.getSettings().getTextZoom());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Each pinch moves the size one step: spreading 200 to 700 goes from 3 to 4, and two
        // pinches closing 700 to 200 go from 4 to 3 to 2.
        pinch(200, 700);
        assertEquals(4, SettingUtil.getCurrentFontSize(reader));
        assertEquals(WebViewActivity.TEXT_SIZE_BIGER, page.getSettings().getTextZoom());
        pinch(700, 200);
        pinch(700, 200);
        assertEquals(2, SettingUtil.getCurrentFontSize(reader));
        assertEquals(WebViewActivity.TEXT_SIZE_MEDIUM, page.getSettings().getTextZoom());
    }

    /** Two fingers on the page, moved from one distance apart to another. */
    private void pinch(float from, float to) {
        // All four events share one timestamp, so only the finger distance differs between them.
        long t = SystemClock.uptimeMillis();
        // POINTER_DOWN with pointer index 1 shifted in marks the second finger landing while the
        // first is already down.
        page.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        page.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, (from + to) / 2));
        page.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, to));
        // The gesture ends with the second finger lifting, again as pointer index 1.
        page.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
    }

    private static MotionEvent twoFingers(long t, int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Both fingers lie on y 400, spread evenly about x 400, so their gap equals distance;
            // 200 puts them at x 300 and 500.
            coords[i].x = 400 + (i == 0 ? -distance : distance) / 2;
            coords[i].y = 400;
        }
        // Two pointers, with zero meta and button state, unit precision and zero device, edge
        // flags, source and flags.
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void atNightOnlyTheAppsOwnPagesGetTheNightScript() {
        open();
        finishLoading(PAGES + "4002.html");
        // Once night mode is saved, a finished outside page gets no black-background script, while
        // an app page's script starts with it.
        SettingUtil.setNightMode(reader, 2);
        finishLoading("https://other.example/a.html");
        assertFalse(lastScript().contains("backgroundColor=\"black\""));
        finishLoading(PAGES + "4002.html");
        assertTrue(lastScript().startsWith("document.body.style.backgroundColor=\"black\""));
    }

    @Test
    public void anotherArticlesPageBringsItsRecommendationsToTheCommentBar() throws InterruptedException {
        open();
        ShadowWebView history = shadowOf(page);
        // Two history entries make the current page a second article, which loads recommendations
        // asynchronously once finished.
        history.pushEntryToHistory(PAGES + "4002.html");
        history.pushEntryToHistory(PAGES + "4003.html");
        finishLoading(PAGES + "4003.html");
        // sharing from the comment bar now shares the article the recommendations start with
        ServerRule.waitFor(() -> {
            // Each attempt clicks share again and reads the newly started intent, until the shared
            // text ends with the 4003 address.
            reader.findViewById(R.id.layout_ic_share).performClick();
            // The started intent is a chooser; the inner send intent, which holds the text, is in
            // EXTRA_INTENT.
            Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            return share.getStringExtra(Intent.EXTRA_TEXT).endsWith(PAGES + "4003.html");
        });
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_comments).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.iv_font).getVisibility());
    }

    @Test
    public void aPageWithoutRecommendationsHidesTheCommentBarAndSharesThePage() throws InterruptedException {
        open();
        shadowOf(page).pushEntryToHistory(PAGES + "4002.html");
        // A page outside the article prefix has no recommendations, so the reader hides the
        // comment bar and the font button and shows the top share button instead.
        shadowOf(page).pushEntryToHistory("https://appapp.nordato.com/h5/notice.html");
        finishLoading("https://appapp.nordato.com/h5/notice.html");
        View share = reader.findViewById(R.id.iv_share);
        ServerRule.waitFor(() -> share.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reader.findViewById(R.id.layout_comments).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.iv_font).getVisibility());
        share.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing from the top button sends the page's own address as the text.
        assertEquals("https://appapp.nordato.com/h5/notice.html",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void writingACommentNeedsALoginAndSavesIt() throws InterruptedException {
        open();
        reader.findViewById(R.id.layout_edit_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edit_comment)).setText("古镇很美");
        // With no user logged in, committing opens the login screen instead of saving.
        box.findViewById(R.id.btn_commit).performClick();
        assertEquals(TRSLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After logging in, the same dialog's commit saves the comment and then closes the dialog.
        PhoneAccounts.logInBySms("13800000001");
        box.findViewById(R.id.btn_commit).performClick();
        ServerRule.waitFor(() -> !box.isShowing());
        AVQuery<AVObject> query = new AVQuery<>("Comment");
        // docId is matched as a number, not as the string id.
        query.whereEqualTo("docId", 4002);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        // A one-slot array lets the background callback hand its result to the waiting test
        // thread.
        List<AVObject>[] found = new List[1];
        query.findInBackground(new com.avos.avoscloud.FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found[0] = list;
            }
        });
        ServerRule.waitFor(() -> found[0] != null);
        // The saved text must be on the last comment the query returns.
        assertEquals("古镇很美", found[0].get(found[0].size() - 1).getString("comment"));
    }

    @Test
    public void theCommentButtonOpensTheArticlesCommentList() {
        open();
        reader.findViewById(R.id.layout_ic_comment).performClick();
        Intent list = nextStarted();
        assertEquals(TRSCommentListActivity.class.getName(), list.getComponent().getClassName());
        // The comment list receives the article id as a string extra.
        assertEquals("4002", list.getStringExtra(TRSCommentListActivity.ID));
    }

    @Test
    public void theStarCollectsAndUncollectsTheArticle() throws InterruptedException {
        // The login comes before open, so the reader already has a user when it sets up the star;
        // idling flushes its posted work.
        PhoneAccounts.logInBySms("13800000001");
        open();
        shadowOf(reader.getMainLooper()).idle();
        View star = reader.findViewById(R.id.layout_ic_star);
        star.performClick();
        ServerRule.waitFor(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        star.performClick();
        ServerRule.waitFor(() -> "取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // a new reader finds the article not collected
        open();
        shadowOf(reader.getMainLooper()).idle();
        // A fresh reader's first tap collects again, which shows that the earlier uncollect took
        // effect.
        reader.findViewById(R.id.layout_ic_star).performClick();
        ServerRule.waitFor(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theVoiceButtonStartsPausesAndGoesOnReading() {
        open();
        finishLoading(PAGES + "4002.html");
        ((JSObject) shadowOf(page).getJavascriptInterface("JSObject")).readWebText("古镇推出民俗表演。还有特色小吃。");
        Mobile mobile = (Mobile) shadowOf(page).getJavascriptInterface("mobile");

        // The first toggle reports state true to the page and creates the speech engine; speaking
        // starts only once its init reports success.
        mobile.toggleVoice();
        shadowOf(reader.getMainLooper()).idle();
        assertEquals("window.onVoiceState && window.onVoiceState(true);", lastScript());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("古镇推出民俗表演。", tts.getLastSpokenText());

        // The second toggle stops the engine and reports false.
        mobile.toggleVoice();
        shadowOf(reader.getMainLooper()).idle();
        assertTrue(tts.isStopped());
        assertEquals("window.onVoiceState && window.onVoiceState(false);", lastScript());

        // going on reads the paused sentence again, then to the end
        mobile.toggleVoice();
        shadowOf(reader.getMainLooper()).idle();
        // The paused sentence is spoken twice, once before the pause and once after, and then the
        // last sentence follows; the last script seen reports false.
        assertEquals(Arrays.asList("古镇推出民俗表演。", "古镇推出民俗表演。", "还有特色小吃。"), tts.getSpokenTextList());
        assertEquals("window.onVoiceState && window.onVoiceState(false);", lastScript());
    }

    @Test
    public void searchInTheSelectionMenuLooksUpTheSelectedText() throws Exception {
        open();
        // A floating action mode over the page gets a search item added first in its menu.
        ActionMode mode = page.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        assertEquals("搜索", mode.getMenu().getItem(0).getTitle().toString());
        // Choosing it runs a script that passes the selection to JSInterface.callback and then
        // calls JSInterface.search().
        mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
        assertTrue(lastScript().contains("JSInterface.callback("));
        assertTrue(lastScript().endsWith("JSInterface.search()"));
        // the page's script reports the selection, then searches
        Object selection = shadowOf(page).getJavascriptInterface("JSInterface");
        // The test holds the interface only as an Object, so it finds and calls the methods by
        // reflection; setAccessible allows the calls even when the class is not public.
        Method callback = selection.getClass().getMethod("callback", String.class, String.class);
        Method search = selection.getClass().getMethod("search");
        callback.setAccessible(true);
        search.setAccessible(true);
        // After callback reports the selected text, search opens a search address with that text
        // URI-encoded.
        callback.invoke(selection, "搜索", "卓筒井");
        search.invoke(selection);
        assertEquals("https://www.baidu.com/s?wd=" + Uri.encode("卓筒井"), nextStarted().getDataString());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        open();
        shadowOf(page).pushEntryToHistory(PAGES + "4002.html");
        shadowOf(page).pushEntryToHistory(PAGES + "4003.html");
        // With two history entries, back returns to the earlier page instead of finishing.
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        assertEquals(PAGES + "4002.html", page.getOriginalUrl());
        // Back at the first entry, the top back button finishes the reader.
        reader.findViewById(R.id.iv_back).performClick();
        assertTrue(reader.isFinishing());
    }
}
