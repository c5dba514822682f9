/*
 * Robolectric tests of ClickNaviUtil: tapping a news item opens the screen that matches its kind,
 * and the started intent carries the item under "item". The channelList helper opens MainActivity,
 * selects a home tab by title and waits for the visible TRSNewsListFragment's list to show more
 * than two rows. The row and tapCell helpers find a title TextView by searching the view tree
 * depth first. assertOpened then takes the next started activity and checks its class and the item
 * id. The last test calls ClickNaviUtil.click directly with click types that map to no screen.
 */
package com.nordato.insuining.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.app.activity.VideoDetailActivity;
import com.nordato.insuining.app.activity.VrPanoActivity;
import com.nordato.insuining.app.activity.VrVideoActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.app.fragment.TRSNewsListFragment;
import com.nordato.insuining.app.fragment.base.TRSTabFragment;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// a tall screen lays out a whole page of the list
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class ClickNaviUtilTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by channelList, or directly by the last test, and read by shownList and assertOpened.
     */
    private MainActivity main;

    /** Opens the home tab's channel and waits for its list. */
    private RecyclerView channelList(String title) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_strip);
        // The tabs arrive from the server, so the helper polls until the titled tab exists.
        ServerRule.waitFor(() -> tab(tabs, title) != null);
        tab(tabs, title).select();
        // A one-element array lets the polling lambda hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        // More than two children means rows have been bound, and not only a header or a loading
        // view.
        ServerRule.waitFor(() -> (list[0] = shownList()) != null && list[0].getChildCount() > 2);
        return list[0];
    }

    private static TabLayout.Tab tab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) return tabs.getTabAt(i);
        }
        return null;
    }

    private RecyclerView shownList() {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (!(home instanceof TRSTabFragment)) continue;
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                // Only the page the user can see counts, and only once it has a view.
                if (page instanceof TRSNewsListFragment && page.getUserVisibleHint() && page.getView() != null) {
                    return page.getView().findViewById(R.id.recycleView);
                }
            }
        }
        return null;
    }

    /**
     * Searches depth first for a TextView with this id and this exact text, and returns that
     * TextView, not its row; it returns null if none matches.
     */
    private static View row(View parent, int titleId, String title) {
        if (parent instanceof TextView && parent.getId() == titleId && title.equals(((TextView) parent).getText().toString())) {
            return parent;
        }
        if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), titleId, title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows this title. */
    private void tapRow(RecyclerView list, String title) {
        View titleView = row(list, R.id.tv_news_title, title);
        // Climbs from the title to the list's direct child and clicks the whole item.
        list.findContainingItemView(titleView).performClick();
    }

    private static void tapCell(RecyclerView list, String title) throws InterruptedException {
        View[] cell = new View[1];
        // Block cells may be bound after the list appears, so the helper polls for the title; the
        // click then goes to the title's parent, the cell.
        ServerRule.waitFor(() -> (cell[0] = row(list, R.id.tv_title, title)) != null);
        ((View) cell[0].getParent()).performClick();
    }

    private void assertOpened(Class<? extends Activity> screen, String id) {
        // Reads the next started activity, so each call checks the activity started by the tap
        // just before it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, ((TRSNewsItem) started.getSerializableExtra("item")).getId());
    }

    @Test
    public void tappingTheWenlvItemsOpensEachKindsScreen() throws InterruptedException {
        RecyclerView list = channelList("文旅");
        // Each row's kind decides the screen: an article opens WebViewActivity, a gallery the
        // image browser, and the VR rows their VR players.
        tapRow(list, "龙凤古镇周末游客增多");
        assertOpened(WebViewActivity.class, "4002");
        tapRow(list, "图集：遂宁灯会夜色");
        assertOpened(TRSImageBrowserActivity.class, "4007");
        tapRow(list, "VR视频：乘船游观音湖");
        assertOpened(VrVideoActivity.class, "4010");
        tapRow(list, "VR全景：卓筒井景区");
        assertOpened(VrPanoActivity.class, "4011");
    }

    @Test
    public void aVideoCardsOwnClickOpensTheVideoScreen() throws InterruptedException {
        RecyclerView list = channelList("文旅");
        View card = list.findContainingItemView(row(list, R.id.tv_news_title, "视频：涪江晨练的人们"));
        // A video card routes its own click on the video area to VideoDetailActivity.
        card.findViewById(R.id.rl_contaioner_video).performClick();
        assertOpened(VideoDetailActivity.class, "4008");
    }

    @Test
    public void theDistrictBlocksCellsOpenTheirItems() throws InterruptedException {
        RecyclerView list = channelList("遂宁");
        // the showType 0 block holds district articles, the showType 1 block videos
        tapCell(list, "射洪新建工业园区道路通车");
        assertOpened(WebViewActivity.class, "5001");
        tapCell(list, "视频：龙凤古镇的川剧变脸");
        assertOpened(VideoDetailActivity.class, "4009");
    }

    @Test
    public void anItemOfNoKnownClickTypeOpensNothing() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TRSNewsItem item = new TRSNewsItem();
        item.setDocType("0");
        // Click type "6" and a null click type both start nothing.
        item.setClickType("6");
        ClickNaviUtil.click(main, item);
        item.setClickType(null);
        ClickNaviUtil.click(main, item);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
