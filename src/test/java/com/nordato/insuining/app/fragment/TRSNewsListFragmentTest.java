/*
 * Tests the news list fragment made by TRSViewFactory: cached first page, then the server's page,
 * district blocks at their positions, paging at the bottom, pull to refresh, reload on failure,
 * and tapping news and videos. Most tests add the fragment to a bare AppCompatActivity through
 * show(), and one runs it inside the main screen. pull() plays a finger drag on the
 * SwipeRefreshLayout and then calls its listener by reflection. readCount() reads the server's
 * JSON directly to see whether a tap was counted.
 */
package com.nordato.insuining.app.fragment;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.VideoDetailActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.app.activity.usercenter.PhoneAccounts;
import com.nordato.insuining.app.dao.TRSNewsItemDao;
import com.nordato.insuining.library.application.TRSViewFactory;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSNewsListFragmentTest {
    /**
     * Also the key under which the list's cache is kept in SpUtil: the cache test writes its page
     * under this URL and sees it shown.
     */
    private static final String SUINING = "https://app.example/list/suining.json";

    @Rule
    public ServerRule server = new ServerRule();

    private static View show(AppCompatActivity activity, String url) {
        Fragment list = TRSViewFactory.createFragment(activity, "2002", url);
        // commitNow adds the fragment synchronously, so its view exists when it is returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list.getView();
    }

    private static String title(RecyclerView list, int position) {
        // Scrolling and then idling binds the row at that position;
        // findViewHolderForAdapterPosition gives null for rows not bound.
        list.scrollToPosition(position);
        shadowOf(list.getContext().getMainLooper()).idle();
        TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_news_title);
        return title.getText().toString();
    }

    /**
     * Pulls the list down past the refresh distance, as a finger does. The widget calls its listener when the
     * spinner's move ends, on a drawn frame; Robolectric draws none, so the test calls the listener then.
     */
    private static void pull(SwipeRefreshLayout ptr) {
        shadowOf(ptr.getContext().getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // A press at y 10, seven moves of 60 pixels from 40 to 400, and a release at 400: a
        // 390-pixel drag.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
        // Refreshing shows the drag went past the trigger distance.
        assertTrue(ptr.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(ptr)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The read count the server puts on a news item of 遂宁's first page. */
    private int readCount(String id) {
        // Fetched fresh from the test server on each call, so a wait sees the count change.
        try (Reader in = new InputStreamReader(new URL(server.server.url() + "/list/suining.json").openStream(), "UTF-8")) {
            for (JsonElement item : new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("response").getAsJsonArray("datas")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject().get("readCount").getAsInt();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // -1 when no item on the first page has the id.
        return -1;
    }

    @Test
    public void aTappedNewsOpensGreysAndIsCountedOnTheNextRefresh() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycleView);
        // Child 0 is the header, so the first news row is child 1.
        ServerRule.waitFor(() -> list.getChildCount() > 1);
        View first = list.getChildAt(1);
        TextView title = first.findViewById(R.id.tv_news_title);
        assertEquals("城区新增三条公交线路", title.getText().toString());

        first.performClick();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        int grey = main.getResources().getColor(R.color.common_tv_grey);
        // The tapped title turns grey at once, before any refresh.
        assertEquals(grey, title.getCurrentTextColor());
        // The click is stored in the local news table under the item's URL and channel.
        ServerRule.waitFor(() -> new TRSNewsItemDao().queryByColumn("url",
                "https://appapp.nordato.com/article/1003.html", "channelId", "suining").get(0).isClick());

        ServerRule.waitFor(() -> readCount("1003") == 1);
        // the app's HTTP cache keeps a page for 10 seconds of the wall clock
        Thread.sleep(10000);
        // Pulling after the cache has expired reloads from the server, which now reports one read.
        pull(main.findViewById(R.id.ptr));
        ServerRule.waitFor(() -> {
            TextView count = list.getChildAt(1).findViewById(R.id.tv_news_readcount);
            return count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString());
        });
        // The title stays grey after the refresh, in line with the stored click.
        assertEquals(grey, ((TextView) list.getChildAt(1).findViewById(R.id.tv_news_title)).getCurrentTextColor());
    }

    @Test
    public void theFirstPageShowsTheCacheAtOnceAndThenTheServersPage() throws InterruptedException {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // district blocks cached where the server's page has a news row and a block of another kind
        String block = "{\"showType\":1,\"district_datas\":[],\"district_position\":";
        SpUtil.putString(activity, SUINING, "{\"response\":{\"datas\":[{\"id\":\"c1\",\"title\":\"缓存的新闻\",\"docType\":\"0\"},"
                + "{\"docType\":\"0\"},{\"docType\":\"0\"},{\"docType\":\"0\"}],\"district\":[" + block + "2}," + block + "5}],"
                + "\"page_info\":{\"page_count\":\"1\",\"page_index\":\"0\"}}}");
        RecyclerView list = show(activity, SUINING).findViewById(R.id.recycleView);
        // The cached title shows at once, before the server answers.
        assertEquals("缓存的新闻", title(list, 0));
        title(list, 4);
        // More than seven items means the server's page has replaced the cached one.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() > 7);
        assertEquals("城区新增三条公交线路", title(list, 1));
        assertEquals("区县快讯", title(list, 4));
        // Position 12 is only bound, to check that the server's later rows bind.
        title(list, 12);
    }

    @Test
    public void theNextPageLoadsAtTheBottomUntilAllAreLoadedAndAPullStartsAgain() throws InterruptedException {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View page = show(activity, SUINING);
        RecyclerView list = page.findViewById(R.id.recycleView);
        // topic header, 10 news and 2 district blocks, footer
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 14);
        // the finger moves at the bottom before the next page is there
        list.scrollBy(0, 100000);
        // A small scroll up and back down moves the finger at the bottom again while the next page
        // is still loading.
        list.scrollBy(0, -5);
        list.scrollBy(0, 5);
        ServerRule.waitFor(() -> {
            list.scrollBy(0, 100000);
            TextView footer = list.findViewById(R.id.tv_footer);
            return footer != null && footer.getText().toString().equals(activity.getString(R.string.load_all));
        });
        // Header, 22 news, two district blocks and footer make 26; only the news grows with each
        // page.
        assertEquals(1 + 22 + 2 + 1, list.getAdapter().getItemCount());
        // Position 24 is the row just above the footer at 25.
        assertEquals("遂宁公布今年十件民生实事", title(list, 24));

        list.scrollToPosition(0);
        // Pulling from the top resets the list to the first page of 14 items.
        pull(page.findViewById(R.id.ptr));
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 14);
        // paging starts again: the bottom loads the next page
        ServerRule.waitFor(() -> {
            // Each check scrolls to the bottom again, so paging picks up after the reset.
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() == 1 + 22 + 2 + 1;
        });
    }

    @Test
    public void aFailedPageOffersAReload() throws InterruptedException {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View reload = show(activity, "https://app.example/list/none.json").findViewById(R.id.prj_layout_reload);
        ServerRule.waitFor(() -> reload.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoTappedWhileTheServerIsAwayOpensWithoutACrash() throws Exception {
        // The video tap runs with a logged-in user; the test logs out before its assertions.
        PhoneAccounts.logInBySms("13900000099");
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView list = show(activity, "https://app.example/list/wenlv.json").findViewById(R.id.recycleView);
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() > 9);
        // Binding row 8 puts the video row on screen for the click.
        title(list, 8);
        // With the server stopped, any request from the tap fails.
        server.server.stop();
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown uncaught on this thread are collected here instead of ending the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        list.findViewById(R.id.rl_contaioner_video).performClick();
        // Half a second lets background work from the tap finish and post back before the looper
        // is idled.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        // Removes the collecting handler so later tests do not use it.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        AVUser.logOut();
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Comparing to an empty list makes a failure print the collected exceptions.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void theFirstPageHoldsTheChannelsDistrictBlocksAtTheirPositions() throws InterruptedException {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView list = show(activity, SUINING).findViewById(R.id.recycleView);
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() > 3);
        // after the topic header: district_position 4 and 9 of the news
        assertEquals("区县快讯", title(list, 4));
        // The first block's inner list holds five entries and the second's holds two.
        assertEquals(5, ((RecyclerView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.rv_center))
                .getAdapter().getItemCount());
        assertEquals("文旅视频", title(list, 9));
        assertEquals(2, ((RecyclerView) list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.rv_center))
                .getAdapter().getItemCount());
    }
}
