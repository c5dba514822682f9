/*
 * Robolectric tests of the home screen's channel tabs and the subscribe popup that edits them. The
 * helpers read the tab titles once they arrive, open the popup, lay out its grid at 1080x1920 so
 * the view holders exist, and replay a long-press drag as raw touch events. The tests check that
 * edits change the tabs and are kept across a restart through TRSChannelDao, that the first
 * channel is fixed, that tapping a channel closes the popup on its tab, and that the pager adapter
 * builds a web page for a type "1" channel on every call.
 */
package com.nordato.insuining.app.fragment.base;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.adapter.TRSTabViewPagerAdapter;
import com.nordato.insuining.app.fragment.TRSWebViewFragment;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.type.TRSChannel;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSTabFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The saved choice outlives a test in the shared database: each test starts from the server's flags and leaves them. */
    @Before
    @After
    public void forgetTheSavedChoice() {
        TRSChannelDao dao = new TRSChannelDao();
        // Deletes every saved row of the 首页 category, so the tabs fall back to the server's
        // defaults.
        for (TRSChannel channel : dao.getChannelsByCategory("首页")) dao.delete(channel);
    }

    private static List<String> tabs(MainActivity main) throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.tab_strip);
        // The tabs are filled after a network load, so the helper waits until at least one exists.
        ServerRule.waitFor(() -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static RecyclerView openSubscribe(MainActivity main) {
        main.findViewById(R.id.ic_subscribe).performClick();
        // The popup is reached through the application shadow's latest popup window and not
        // through the activity's views.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(R.id.subscribe_recycler_view);
    }

    /** The grid's item at a position: header, my channels, header, the other channels. */
    private static View at(RecyclerView grid, int position) {
        // The grid must be measured and laid out before findViewHolderForAdapterPosition can
        // return a holder; it is laid out again on each call because earlier clicks may have
        // changed the items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(RecyclerView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both set to now, and the meta state is 0.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Long-presses a channel and drags it onto the left edge of another. */
    private static void drag(RecyclerView grid, int from, int onto) {
        View moved = at(grid, from), target = at(grid, onto);
        // The touch starts at the centre of the moved cell.
        float x = moved.getLeft() + moved.getWidth() / 2f, y = moved.getTop() + moved.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // The long press starts the drag in edit mode, the first move picks the cell up, and the
        // second move carries it to the target's left edge at the same height before the finger is
        // lifted.
        moved.performLongClick();
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        touch(grid, MotionEvent.ACTION_MOVE, target.getLeft(), y);
        touch(grid, MotionEvent.ACTION_UP, target.getLeft(), y);
    }

    @Test
    public void channelsAddedRemovedAndMovedInTheSubscribeWindowBecomeTheTabsAndStayAfterARestart() throws InterruptedException {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // These are the server's default channels, in order.
        assertEquals(Arrays.asList("遂宁", "时政", "民生", "文旅"), tabs(main));

        RecyclerView grid = openSubscribe(main);
        // header, 遂宁 时政 民生 文旅, header, 区县: edit, remove 时政, drag 文旅 onto 民生, close
        at(grid, 0).findViewById(R.id.tv_channel_edit).performClick();
        // In edit mode, tapping position 2 (時政, the second of my channels) moves it to the other
        // section.
        at(grid, 2).performClick();
        // After the removal, position 3 is 文旅; it is dropped onto 民生 at position 2, which swaps
        // their order.
        drag(grid, 3, 2);
        at(grid, 0).findViewById(R.id.tv_channel_back).performClick();
        assertEquals(Arrays.asList("遂宁", "文旅", "民生"), tabs(main));

        // A fresh activity after destroying the first one shows the same tabs, so the choice was
        // saved.
        app.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("遂宁", "文旅", "民生"), tabs(main));
        // header, 遂宁 文旅 民生, header, 时政 区县: add 时政 back
        grid = openSubscribe(main);
        // Position 5 is 时政, the first of the other channels; tapping it outside edit mode adds it
        // at the end of my channels.
        at(grid, 5).performClick();
        at(grid, 0).findViewById(R.id.tv_channel_back).performClick();
        assertEquals(Arrays.asList("遂宁", "文旅", "民生", "时政"), tabs(main));
    }

    @Test
    public void aWebChannelsPageBuiltAgainIsStillAWebPage() {
        AppCompatActivity main = Robolectric.setupActivity(AppCompatActivity.class);
        TRSChannel web = new TRSChannel();
        web.setType("1");
        // The adapter gets a mutable list holding one channel of type "1".
        TRSTabViewPagerAdapter pages = new TRSTabViewPagerAdapter(main, main.getSupportFragmentManager(),
                new ArrayList<>(Arrays.asList(web)));
        assertTrue(pages.getItem(0) instanceof TRSWebViewFragment);
        // Asked a second time, the adapter must still return a web fragment for the same position.
        assertTrue(pages.getItem(0) instanceof TRSWebViewFragment);
    }

    @Test
    public void theFixedChannelCanNeitherBeRemovedNorPassed() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(main);
        RecyclerView grid = openSubscribe(main);
        at(grid, 0).findViewById(R.id.tv_channel_edit).performClick();
        // Position 1 is 遂宁, which stays put when tapped in edit mode and is not moved when another
        // channel is dragged onto it.
        at(grid, 1).performClick();
        drag(grid, 2, 1);
        at(grid, 0).findViewById(R.id.tv_channel_back).performClick();
        assertEquals(Arrays.asList("遂宁", "时政", "民生", "文旅"), tabs(main));
    }

    @Test
    public void tappingOneOfMyChannelsClosesTheWindowOnItsTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(main);
        RecyclerView grid = openSubscribe(main);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Position 3 is 民生, the third of my channels, so the popup closes and the pager moves to
        // item 2.
        at(grid, 3).performClick();
        assertFalse(window.isShowing());
        TabLayout tabs = main.findViewById(R.id.tab_strip);
        assertEquals("民生", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
