/*
 * Checks the main screen's left drawer, which shows the located place and five district buttons
 * for the city. Tests set the location through the insuining.location system property before
 * starting the screen, and set the district channel's subscription in the channel database. @After
 * clears both so one test cannot leak into the next. start() runs the main screen once so the
 * server's channels are stored, then starts it again and waits for the buttons. Tests then tap a
 * button or the location label and read the chosen district on the main screen, its tab, and the
 * news page behind it.
 */
package com.nordato.insuining.app.fragment;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.fragment.base.TRSTabFragment;
import com.nordato.insuining.app.utils.BaiduLocationUtil;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.testing.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by start(); shownLocation and shownPage read it, so they only work after start has run.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Clearing the property and unsubscribing the district channel give the next test's
        // start() the state it expects.
        System.clearProperty("insuining.location");
        subscribeDistricts(0);
    }

    private static void subscribeDistricts(int subscribe) {
        TRSChannelDao dao = new TRSChannelDao();
        // The district channel is found by title and category; nothing is done while no channel is
        // stored yet, as before a first start.
        TRSChannel districts = dao.getChannelByTitleAndCategory("首页", "区县");
        if (districts == null) return;
        districts.setIsSubscribe(subscribe);
        dao.update(districts);
    }

    /**
     * Starts the main screen located at the given place, and waits for the district buttons. A first
     * start stores the server's channels: the unsubscribed 区县 is read, and so made ready, from then on.
     */
    private LocationFragment start(String location, boolean subscribeDistricts) throws InterruptedException {
        // The first start fetches the channels from the server, and tabs appearing shows they are
        // in. The activity is then destroyed so the second start reads the stored channels.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout firstTabs = first.get().findViewById(R.id.tab_strip);
        ServerRule.waitFor(() -> firstTabs.getTabCount() > 0);
        first.pause().stop().destroy();
        // Subscribing between the two starts lets the second start find the district channel
        // already subscribed.
        if (subscribeDistricts) subscribeDistricts(1);

        // A null location leaves the property unset, for the test with no location.
        if (location != null) System.setProperty("insuining.location", location);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationFragment fragment = (LocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_left_menu);
        // Five buttons, one per district of the city.
        ServerRule.waitFor(() -> buttons(fragment).size() == 5);
        return fragment;
    }

    private static List<TextView> buttons(LocationFragment fragment) {
        List<TextView> buttons = new ArrayList<>();
        // An empty list while the fragment has no view lets a wait poll before the view exists.
        if (fragment.getView() == null) return buttons;
        ViewGroup menu = fragment.getView().findViewById(R.id.layout_menu);
        // Each child of the menu is taken as a TextView.
        for (int i = 0; i < menu.getChildCount(); i++) buttons.add((TextView) menu.getChildAt(i));
        return buttons;
    }

    private static TextView label(LocationFragment fragment) {
        // Searches only inside the drawer fragment's view.
        return fragment.getView().findViewById(R.id.tv_location);
    }

    private TextView shownLocation() {
        // The same id also appears outside the drawer; the activity's search returns the view that
        // shows the chosen district, unlike label.
        return main.findViewById(R.id.tv_location);
    }

    @Test
    public void choosingADistrictShowsItsNewsInTheDistrictTabAndClosesTheDrawer() throws InterruptedException {
        // The property holds city, district and full address, separated by '|'.
        LocationFragment fragment = start("遂宁市|船山区|中国四川省遂宁市船山区河东新区", true);
        List<String> titles = new ArrayList<>();
        for (TextView button : buttons(fragment)) titles.add(button.getText().toString());
        assertEquals(Arrays.asList("船山", "安居", "射洪", "蓬溪", "大英"), titles);
        assertEquals("船山区", label(fragment).getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.LEFT, false);
        // Index 2 is the third button, 射洪.
        buttons(fragment).get(2).performClick();
        assertEquals("射洪", shownLocation().getText().toString());
        // the drawer slides shut as each drawn frame moves it on
        ServerRule.waitFor(() -> {
            // computeScroll moves the drawer's slide on at each check, in place of a drawn frame.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.LEFT);
        });

        TabLayout tabs = main.findViewById(R.id.tab_strip);
        // The district's tab is added after the choice, so its index is looked up only once it
        // exists.
        ServerRule.waitFor(() -> tabIndex(tabs, "射洪") >= 0);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tabIndex(tabs, "射洪"), false);
        ServerRule.waitFor(() -> "射洪新建工业园区道路通车".equals(firstTitle(shownPage("/list/shehong.json"))));
    }

    private static int tabIndex(TabLayout tabs, String title) {
        // Returns the first tab whose text matches, or -1 when none does.
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.contentEquals(tabs.getTabAt(i).getText())) return i;
        return -1;
    }

    private Fragment shownPage(String list) {
        // Only TRSTabFragment tabs are searched, through their child pages; other fragments are
        // skipped.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof TRSTabFragment)) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // A page matches when its url argument ends with the given list path.
                if (page.getArguments() != null && page.getArguments().getString("url").endsWith(list)) return page;
            }
        }
        return null;
    }

    private static String firstTitle(Fragment page) {
        // Returns null while the page or its view is missing, so the wait keeps polling.
        if (page == null || page.getView() == null) return null;
        RecyclerView list = page.getView().findViewById(R.id.recycleView);
        // Rows without a news title, such as headers, are passed over; the first row that has one
        // gives the answer.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_news_title);
            if (title != null) return title.getText().toString();
        }
        return null;
    }

    @Test
    public void tappingTheLocatedDistrictChoosesItsChannel() throws InterruptedException {
        LocationFragment fragment = start("遂宁市|安居区|中国四川省遂宁市安居区", false);
        ServerRule.waitFor(() -> "安居区".equals(label(fragment).getText().toString()));
        // A located district inside the city shows its label in white.
        assertEquals(Color.WHITE, label(fragment).getCurrentTextColor());
        // Choosing another district first means the label tap has to switch the shown location
        // back to 安居.
        buttons(fragment).get(4).performClick();
        label(fragment).performClick();
        // Runs the main-thread work posted by the tap before the result is read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("安居", shownLocation().getText().toString());
    }

    @Test
    public void aLocationOutsideTheCityShowsTheCityAndCannotBeTapped() throws InterruptedException {
        LocationFragment fragment = start("成都市|武侯区|中国四川省成都市武侯区", false);
        // Outside the city, the label falls back to the city name.
        ServerRule.waitFor(() -> "成都市".equals(label(fragment).getText().toString()));
        assertFalse(label(fragment).isClickable());
    }

    @Test
    public void withNoLocationTheDrawerStillOpensForTheDistrictsAndTheLabelSaysLocating() throws Exception {
        // the location util keeps the last location for the process, which outlives a test here
        Field last = BaiduLocationUtil.class.getDeclaredField("mLastLocation");
        // setAccessible lets the private field be cleared on the shared instance.
        last.setAccessible(true);
        last.set(BaiduLocationUtil.getInstance(), null);
        LocationFragment fragment = start(null, false);
        // A second of looper time lets delayed posts run; with the property unset no location
        // arrives, and the label stays on locating.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("正在定位...", label(fragment).getText().toString());
        // An unlocked drawer can still be opened by the user to reach the districts.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(Gravity.LEFT));
    }
}
