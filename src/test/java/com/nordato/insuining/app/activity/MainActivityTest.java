/*
 * Exercises MainActivity with a ServerRule around each test. The tests cover the channel tabs and
 * the news list from the server, the bottom navigation switching fragments in
 * R.id.fragment_content, and the search box. They also cover the left location drawer through a
 * server outage, restoring state without a doubled menu, and back pressed twice to exit.
 * Background loads are awaited with ServerRule.waitFor, and the main looper is idled after
 * navigation so pending fragment work has run before shownTab or locationMenus read the support
 * fragment manager.
 */
package com.nordato.insuining.app.activity;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.fragment.LocationFragment;
import com.nordato.insuining.app.fragment.TRSServiceV2Fragment;
import com.nordato.insuining.app.fragment.TRSUserFragment;
import com.nordato.insuining.app.fragment.TRSWebViewFragment;
import com.nordato.insuining.app.fragment.TipoffFragment;
import com.nordato.insuining.app.fragment.base.TRSTabFragment;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.stubs.StandInServer;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Several fragments can sit in the content container at once; the shown tab is the first one
     * there that is not hidden. Returns null when every one is hidden.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_content && !fragment.isHidden()) return fragment;
        }
        return null;
    }

    @Test
    public void theHomeTabShowsTheServersChannelsAndTheirNews() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_strip);
        ServerRule.waitFor(() -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // the server's subscribed channels (another test may have subscribed more in the shared database)
        assertTrue(titles.containsAll(Arrays.asList("遂宁", "时政", "民生")));

        RecyclerView list = main.findViewById(R.id.recycleView);
        // The code treats row 1 as the first news row, so it waits for more than one child before
        // reading it.
        ServerRule.waitFor(() -> list.getChildCount() > 1);
        TextView firstNews = list.getChildAt(1).findViewById(R.id.tv_news_title);
        assertEquals("城区新增三条公交线路", firstNews.getText().toString());
    }

    @Test
    public void theBottomNavigationSwitchesTheFiveTabs() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bottom = main.findViewById(R.id.bnb_bottom);
        assertTrue(shownTab(main) instanceof TRSTabFragment);
        // items and tabs are parallel arrays: selecting items[i] must show a fragment of exactly
        // class tabs[i]. Home comes last, so the loop ends on the home tab again.
        int[] items = {R.id.main_menu_read, R.id.main_menu_tipoff, R.id.main_menu_service, R.id.main_menu_mine,
                R.id.main_menu_home};
        Class<?>[] tabs = {TRSWebViewFragment.class, TipoffFragment.class, TRSServiceV2Fragment.class,
                TRSUserFragment.class, TRSTabFragment.class};
        for (int i = 0; i < items.length; i++) {
            bottom.setSelectedItemId(items[i]);
            // Idles so the selection's fragment change has been applied before shownTab looks at
            // the container.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(tabs[i], shownTab(main).getClass());
        }
        TextView title = main.findViewById(R.id.tv_main_title);
        bottom.setSelectedItemId(R.id.main_menu_service);
        assertEquals("服务", title.getText().toString());
        // On the service tab the title changes and the search bar is gone.
        assertEquals(View.GONE, main.findViewById(R.id.ll_search).getVisibility());
        RecyclerView services = main.findViewById(R.id.rv_service);
        // The service list is expected to hold exactly two entries once its data arrives.
        ServerRule.waitFor(() -> services.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theSearchBoxOpensSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerStaysLockedAndTheLocationHiddenUntilTheLocationChannelArrives() throws Exception {
        // a first start stores the server's channels; the unsubscribed 区县 is read from then on
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout firstTabs = first.get().findViewById(R.id.tab_strip);
        ServerRule.waitFor(() -> firstTabs.getTabCount() > 0);
        // The first activity is taken through pause, stop and destroy so that it no longer runs
        // alongside the second.
        first.pause().stop().destroy();

        // then the server is away, at an address whose answers are not cached yet
        server.server.stop();
        // A new server is started only to obtain an address; insuining.server is then pointed at
        // its URL, which the next activity uses.
        server.server = StandInServer.start(0);
        System.setProperty("insuining.server", server.server.url());
        // The port is the text after the last colon, so a URL ending in ":41234" gives 41234; the
        // URL must end with its port.
        int port = Integer.parseInt(server.server.url().replaceAll(".*:", ""));
        // With this server stopped, nothing answers at the configured address, so the screen is
        // expected to show its reload view.
        server.server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_left_menu) instanceof LocationFragment);
        View reload = main.findViewById(R.id.prj_layout_reload);
        ServerRule.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        // While the location channel is missing, the left drawer is locked closed and the location
        // label is gone.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(View.GONE, main.findViewById(R.id.tv_location).getVisibility());

        // Starting on the remembered port makes the address the app already holds answer again
        // before reload is clicked.
        server.server = StandInServer.start(port);
        reload.performClick();
        // The drawer unlocks only once the location channel has arrived after the reload.
        ServerRule.waitFor(() -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED);
        TextView location = main.findViewById(R.id.tv_location);
        assertEquals(View.VISIBLE, location.getVisibility());
        // the chosen district of the 区县 channel (the first until one is chosen)
        assertTrue(Arrays.asList("船山", "安居", "射洪", "蓬溪", "大英").contains(location.getText().toString()));
    }

    /**
     * Counts the fragments in the left-menu container; a count above one would mean a restore
     * added a second location menu.
     */
    private static int locationMenus(MainActivity main) {
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.layout_left_menu) count++;
        }
        return count;
    }

    @Test
    public void aRestoredMainKeepsOneLocationMenuAndAfterANightSwitchShowsTheMineTab() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and rebuilds it from saved state; the restored menu must
        // not be joined by a new one.
        app.recreate();
        assertEquals(1, locationMenus(app.get()));

        // After the night-mode switch and recreate, the rebuilt activity is expected to open on
        // the mine tab with still one menu, and home must still be reachable.
        SettingUtil.setChangeNightMode(app.get(), true);
        app.recreate();
        shadowOf(app.get().getMainLooper()).idle();
        assertTrue(shownTab(app.get()) instanceof TRSUserFragment);
        assertEquals(1, locationMenus(app.get()));
        ((BottomNavigationView) app.get().findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_home);
        shadowOf(app.get().getMainLooper()).idle();
        assertTrue(shownTab(app.get()) instanceof TRSTabFragment);
    }

    @Test
    public void backOnceWarnsAndTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back shows the exit_app toast and keeps the activity; the second back finishes
        // it. No time limit between the presses is tested.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
