/*
 * Drives HomeActivity under Robolectric, with ServerRule answering its requests. It covers the
 * self-turning news slider and its stop on destroy, the back-twice exit toast, a tap and a fling
 * on a slide, and the grid tiles that either start other screens or switch tabs in MainActivity.
 * The slides arrive after setup, so each test waits with ServerRule.waitFor before reading them.
 */
package com.nordato.insuining;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theSliderShowsTheTopNewsAndTurnsByItselfUntilTheScreenCloses() throws InterruptedException {
        // The controller is kept so the screen can be destroyed later.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        ViewFlipper flipper = home.findViewById(R.id.mViewFliper_vf);
        // More than one child means the slides have arrived.
        ServerRule.waitFor(() -> flipper.getChildCount() > 1);
        // The title is the second child of the first slide's view group.
        assertEquals("涪江两岸夜景亮化工程完工", ((TextView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1)).getText().toString());
        // a new slide every four seconds
        ServerRule.waitFor(() -> flipper.getDisplayedChild() == 1);
        // The private thread field is read before destroy so the test can check that destroy stops
        // it.
        Thread timer = ReflectionHelpers.getField(home, "thread");
        screen.destroy();
        // The two-second bound makes a thread that keeps running fail the assertion instead of
        // hanging the test.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void onlyBackAsksForASecondPressToExit() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A non-back key must not produce the exit prompt.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNotEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnTheSlideOpensItsArticleAndAFlingTurnsTheSlider() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the slider stands still, so only the gestures turn it
        ReflectionHelpers.setField(home, "isRun", false);
        ((Thread) ReflectionHelpers.getField(home, "thread")).interrupt();
        ViewFlipper flipper = home.findViewById(R.id.mViewFliper_vf);
        ServerRule.waitFor(() -> flipper.getChildCount() > 1);
        assertEquals(0, flipper.getDisplayedChild());
        // A drag that starts and ends at the same point acts as a tap on the shown slide.
        PhotoActivityTest.drag(flipper, 300, 50, 300, 50);
        ShadowLooper.idleMainLooper();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The id and cid come from the first slide that ServerRule serves.
        assertEquals("1001", article.getStringExtra("id"));
        assertEquals("1081", article.getStringExtra("cid"));

        // A 200-pixel drag to the left turns to the next slide.
        PhotoActivityTest.drag(flipper, 300, 50, 100, 50);
        ShadowLooper.idleMainLooper();
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void theGridOpensTheServiceForumWeiboAndMovieScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        // Positions and screens are paired by index; tiles 0 and 2 switch tabs instead and are
        // checked in the next test.
        int[] positions = {1, 3, 4, 5};
        Class<?>[] screens = {InfoActivity.class, BBSActivity.class, WeiboActivity.class, MovieActivity.class};
        for (int i = 0; i < positions.length; i++) {
            grid.performItemClick(null, positions[i], positions[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void inTheOldHostTheNewsAndPictureTilesSwitchTabs() {
        TabHost tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
        // The MainActivity host is built first; tiles 0 and 2 are then expected to change its
        // current tab rather than start a screen.
        GridView grid = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        assertEquals(NewsActivity.class.getName(), screenOf(tabs));
        grid.performItemClick(null, 2, 2);
        assertEquals(PhotoActivity.class.getName(), screenOf(tabs));
    }

    private static String screenOf(TabHost tabs) {
        // The current tab's content intent is read through shadows to get the class it opens.
        ShadowTabHost shadow = Shadow.extract(tabs);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getCurrentTabSpec());
        return spec.getContentAsIntent().getComponent().getClassName();
    }
}
