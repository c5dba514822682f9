/*
 * Robolectric tests for the list screens that host fragments. They cover the news channel list
 * paged ten rows at a time, the video list with its share button and player, and the government
 * screen's tabbed web pages and back key. They also cover news search with paging, pull-to-refresh
 * and multi-word matching, and the reuse of a video row view. Each list sits inside a
 * PullToRefreshListView, so list() unwraps the inner ListView and row() reads one column of a
 * row's Map by key. Paging goes through loadMoreAndStopAtTheBottom, so the footer button is
 * reached and the scroll has settled before the next page lands.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.nordato.insuining.custom.CustomVideoListAdapter;
import com.nordato.insuining.fragment.GovItemFragment;
import com.nordato.insuining.pull.lib.PullToRefreshListView;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's news, video, government and news-search fragments in their host screens. */
@RunWith(RobolectricTestRunner.class)
public class OldFragmentsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The id must belong to a PullToRefreshListView, or the cast fails.
     */
    private static ListView list(FragmentActivity host, int id) {
        return ((PullToRefreshListView) host.findViewById(id)).getRefreshableView();
    }

    /**
     * Each adapter item is a Map from column key to value. The value is cast to String, so only
     * string columns can be read this way.
     */
    private static String row(ListView list, int position, String key) {
        return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
    }

    /** Scrolls the list to its last row and, while the page asked for with the button loads, stops there. */
    private static Button loadMoreAndStopAtTheBottom(FragmentActivity host, ListView list) throws InterruptedException {
        // The count includes footer rows, so count - 1 is the footer that holds the load-more
        // button.
        list.setSelection(list.getCount() - 1);
        // setSelection takes effect only on the next layout pass, so the test waits until the last
        // row is really visible.
        ServerRule.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Button more = host.findViewById(R.id.loadmore_btn);
        more.performClick();
        // The scroll is reported idle right after the click, so the list is known to be stopped at
        // the bottom while the requested page loads.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return more;
    }

    @Test
    public void theNewsScreenListsAChannelTenAtATimeAndOpensAnArticle() throws InterruptedException {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Runs pending main-looper tasks so the fragment is attached before its list is looked up.
        shadowOf(news.getMainLooper()).idle();
        ListView list = list(news, R.id.news_list);
        // The adapter can be null until the first page arrives; ten rows make one page.
        ServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("涪江两岸夜景亮化工程完工", row(list, 0, "newslist_item_title"));
        Button more = loadMoreAndStopAtTheBottom(news, list);
        // Page two brings the count to 20.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 20);
        // the channel's last five, not page two again
        more.performClick();
        // The channel holds 25 articles, so the third request adds only five: 20 + 5 = 25.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 25);

        list.performItemClick(null, 0, 0);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("id"));
        assertEquals("1081", article.getStringExtra("cid"));

        // the tab changes while the empty page after the last loads
        more.performClick();
        ((RadioGroup) news.findViewById(R.id.tabs_group)).check(2);
        shadowOf(news.getMainLooper()).idle();
        ListView politics = list(news, R.id.news_list);
        ServerRule.waitFor(() -> politics.getAdapter().getCount() == 10);
        // The new list starts at its own first page of ten, whatever the old tab's unfinished load
        // returns.
        assertEquals("市政府召开常务会议研究防汛工作", row(politics, 0, "newslist_item_title"));
    }

    @Test
    public void theVideoScreenListsTheVideosAndPlaysOne() throws InterruptedException {
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        shadowOf(videos.getMainLooper()).idle();
        ListView list = list(videos, R.id.video_list);
        // The video channel has three rows, fewer than a full page.
        ServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("视频：涪江晨练的人们", row(list, 0, "newslist_item_title"));
        // Row 0's view is built directly from the adapter to reach its share button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.newslist_button).performClick();
        Intent share = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing goes through a chooser, and the subject of the inner intent is the video title.
        assertEquals("视频：涪江晨练的人们", share.getStringExtra(Intent.EXTRA_SUBJECT));

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(videos).getNextStartedActivity();
        // The intent started by the list is fed straight into a new VideoDetailActivity.
        VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        VideoView view = player.findViewById(R.id.video_view);
        // The player's URI is set only once the video details arrive from the server.
        ServerRule.waitFor(() -> shadowOf(view).getVideoURIString() != null);
        assertEquals("https://app.example/media/4008.mp4", shadowOf(view).getVideoURIString());
    }

    @Test
    public void theGovernmentScreenOpensEachTabsPageAndBackWalksThePage() {
        GovNewActivity gov = Robolectric.buildActivity(GovNewActivity.class).setup().get();
        // Idling lets the first tab's fragment load its page.
        shadowOf(gov.getMainLooper()).idle();
        WebView page = gov.findViewById(R.id.webview);
        // Only the end of the URL is compared, because the loaded URL carries the government page
        // as its src parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("src=http://www.suining.gov.cn/10000/10002/10238/index.shtml"));

        ((RadioGroup) gov.findViewById(R.id.tabs_group)).check(6);
        shadowOf(gov.getMainLooper()).idle();
        WebView jobs = gov.findViewById(R.id.webview);
        assertTrue(shadowOf(jobs).getLastLoadedUrl().endsWith("src=http://rsj.scsn.gov.cn/Category_2165/Index.aspx"));

        // The shadow's history is seeded by hand. With a second entry, the view can go back.
        shadowOf(jobs).pushEntryToHistory(shadowOf(jobs).getLastLoadedUrl());
        shadowOf(jobs).getWebViewClient().shouldOverrideUrlLoading(jobs, "http://rsj.scsn.gov.cn/a.html");
        shadowOf(jobs).pushEntryToHistory("http://rsj.scsn.gov.cn/a.html");
        // With history to go back to, the back key steps the page back once and leaves the screen
        // open.
        gov.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(jobs).getGoBackInvocations());
        assertFalse(gov.isFinishing());
    }

    @Test
    public void theNewsSearchLoadsMoreResultsPageAfterPage() throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("遂宁");
        search.findViewById(R.id.search_button).performClick();
        shadowOf(search.getMainLooper()).idle();
        ListView found = list(search, R.id.news_search_list);
        ServerRule.waitFor(() -> found.getAdapter().getCount() == 10);
        Button more = loadMoreAndStopAtTheBottom(search, found);
        ServerRule.waitFor(() -> found.getAdapter().getCount() == 20);
        // the button is back for the next page
        assertTrue(more.isEnabled());
        assertEquals("加载更多", more.getText().toString());
        more.performClick();
        // The search has 21 results, so page three adds one: 20 + 1.
        ServerRule.waitFor(() -> found.getAdapter().getCount() == 21);

        // pulling down at the top shows the first page again
        found.setSelection(0);
        // Pull-to-refresh only takes effect when the list cannot scroll further up.
        ServerRule.waitFor(() -> !found.canScrollVertically(-1));
        // Drags downward 350 pixels at x 50 over the pull view, using PhotoActivityTest's gesture
        // helper.
        PhotoActivityTest.drag(search.findViewById(R.id.news_search_list), 50, 50, 50, 400);
        // Refreshing replaces all rows with page one, taking the count from 21 back to 10.
        ServerRule.waitFor(() -> found.getAdapter().getCount() == 10);
    }

    @Test
    public void aVideoRowWithoutAPictureShowsThePictureOfTheVideoItIsReusedFor() {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        // Row 0 has an empty picture and row 1 has a picture URL. The immutable Map.of result is
        // copied into a HashMap to fit the adapter's row type.
        for (String pic : new String[]{"", "https://app.example/img/4008.png"}) rows.add(new HashMap<>(Map.of("newslist_item_image", pic)));
        // The adapter gets an Activity that is built but not started, and empty key and id arrays.
        CustomVideoListAdapter adapter = new CustomVideoListAdapter(Robolectric.buildActivity(Activity.class).get(), rows,
                R.layout.item_videolist, new String[0], new int[0]);
        // Row 0's view is passed as the convertView for row 1. The recycled view from the row
        // without a picture must show row 1's picture visible and at a real size.
        View image = adapter.getView(1, adapter.getView(0, null, null), null).findViewById(R.id.newslist_item_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getLayoutParams().width > 0 && image.getLayoutParams().height > 0);
    }

    @Test
    public void theNewsSearchFindsArticlesWithAllWordsAndOpensOne() throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("遂宁 文化");
        search.findViewById(R.id.search_button).performClick();
        shadowOf(search.getMainLooper()).idle();
        ListView found = list(search, R.id.news_search_list);
        ServerRule.waitFor(() -> found.getAdapter().getCount() > 0);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // A word may appear in either the title or the digest, so the two are joined before
            // checking.
            String text = row(found, i, "newslist_item_title") + row(found, i, "newslist_item_digest");
            assertTrue(text, text.contains("遂宁") && text.contains("文化"));
        }
        found.performItemClick(null, 0, 0);
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // When opened from search, the intent carries action "search" and the row's own channel id
        // instead of a fixed one.
        assertEquals("search", article.getStringExtra("action"));
        assertEquals(row(found, 0, "newslist_item_cid"), article.getStringExtra("cid"));
    }
}
