/*
 * Opens NewsDetailActivity for article ids served by the test server and checks what it shows. The
 * checks cover the web view's text size taken from settings, the article HTML passed to
 * loadDataWithBaseURL, and the bottom bar's title, share and back buttons. They also cover
 * refresh, and the failure toast for an id the server does not know. open() builds every detail
 * screen with channel "1081".
 */
package com.nordato.insuining;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The id chooses the article: 1003 is served and 9999 is not.
     */
    private static NewsDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", id).putExtra("cid", "1081");
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theArticleShowsInTheSettingsTextSizeWithTheShareAndCommentBar() throws InterruptedException {
        // Setting the value through the settings screen stores it where the detail screen reads it
        // at creation.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ListPreference) settings.findPreference("set_textsize")).setValue("大");
        NewsDetailActivity detail = open("1003");
        WebView page = detail.findViewById(R.id.news_detail_view);
        // Checked right after setup, before any article loads, so the size must be applied when
        // the view is configured.
        assertEquals(WebSettings.TextSize.LARGER, page.getSettings().getTextSize());
        ServerRule.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Reads the data of the last loadDataWithBaseURL call, which must contain the article's
        // title, source and time.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("城区新增三条公交线路"));
        assertTrue(html.contains("遂宁日报 2024-05-26 10:14:00"));

        ViewGroup bar = detail.findViewById(R.id.qcBar);
        // The bar's children are used by position: 0 is back, 1 is the title (set after the
        // article loads), and 2 is share.
        ServerRule.waitFor(() -> "城区新增三条公交线路".equals(((TextView) bar.getChildAt(1)).getText().toString()));
        bar.getChildAt(2).performClick();
        // Sharing goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
        // Its text is the title followed directly by the article link.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("城区新增三条公交线路https://appapp.nordato.com/article/1003.html", share.getStringExtra(Intent.EXTRA_TEXT));

        bar.getChildAt(0).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void refreshLoadsTheArticleAgainAndAnUnknownArticleSaysTheLoadFailed() throws InterruptedException {
        NewsDetailActivity detail = open("1003");
        WebView page = detail.findViewById(R.id.news_detail_view);
        ServerRule.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Kept for an identity comparison, because a reload of identical HTML still produces a new
        // load record.
        Object first = shadowOf(page).getLastLoadDataWithBaseURL();
        detail.findViewById(R.id.newsdetail_titlebar_refresh).performClick();
        // Refresh must clear the cache, including disk files, before it loads again.
        assertTrue(shadowOf(page).didClearCacheIncludeDiskFiles());
        ServerRule.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != first);

        NewsDetailActivity unknown = open("9999");
        ServerRule.waitFor(() -> "连接网络失败".equals(ShadowToast.getTextOfLatestToast()));
        // and offers to try again
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.newsdetail_titlebar_refresh).getVisibility());
    }
}
