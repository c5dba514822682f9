/*
 * Drives the splash screen under Robolectric through its two paths. On the first launch a
 * three-page guide is shown, and its last page opens the main screen and clears the firstEnter
 * flag. On later launches an advert is fetched from the test server and a countdown leads to the
 * main screen. The advert tests swap RxJava's computation scheduler for a TestScheduler, so the
 * countdown moves only when a test advances the clock, and resetClock removes that hook after each
 * test.
 */
package com.nordato.insuining.app.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.testing.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Shared test clock; it takes effect only once installed through
     * RxJavaHooks.setOnComputationScheduler, and it moves only when advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void resetClock() {
        // Removes the scheduler hook so the next test in the same JVM gets real computation
        // schedulers again.
        RxJavaHooks.reset();
    }

    private static String next(SplashActivity splash) {
        // peek leaves the intent queued, so next can be polled repeatedly and returns the same
        // class name each time, or null while nothing has been started.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A later launch: the advert is loaded from the server and the countdown runs on the test clock. */
    private SplashActivity launchWithAdvert() throws InterruptedException {
        // With firstEnter false the activity takes the advert path instead of the guide.
        SpUtil.putBoolean(RuntimeEnvironment.getApplication(), "firstEnter", false);
        // Installed before the activity is built so the countdown it subscribes to on creation is
        // scheduled on clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView advert = splash.findViewById(R.id.iv_advert);
        // Waits in real time for the image; the countdown does not advance meanwhile because clock
        // is still at zero.
        ServerRule.waitFor(() -> advert.getDrawable() != null);
        return splash;
    }

    @Test
    public void theFirstLaunchShowsTheGuideAndItsLastPageOpensMain() throws InterruptedException {
        // No scheduler hook in this test, so the delay before main opens runs in real time and
        // waitFor polls for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The banner view holds its ViewPager as its first child.
        ViewPager guide = (ViewPager) ((ViewGroup) splash.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(1);
        // Reaching the middle page must start nothing.
        assertNull(next(splash));

        guide.setCurrentItem(2);
        ServerRule.waitFor(() -> next(splash) != null);
        assertEquals(MainActivity.class.getName(), next(splash));
        // Reading with a default of true proves the flag was written as false rather than merely
        // absent.
        assertFalse(SpUtil.getBoolean(splash, "firstEnter", true));
    }

    private static ViewPager guide(SplashActivity splash) {
        return (ViewPager) ((ViewGroup) splash.findViewById(R.id.banner)).getChildAt(0);
    }

    @Test
    public void revisitingTheGuidesLastPageOpensMainOnceAndLeavingOpensNothing() {
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pages 2, 1, 2 reach the last page twice, yet only one start may result.
        for (int page : new int[]{2, 1, 2}) guide(splash).setCurrentItem(page);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        // getNextStartedActivity consumes the queued intent, so the null from next afterwards
        // shows that a second MainActivity start was never queued.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(next(splash));

        // Setting firstEnter back to true makes the second activity show the guide again.
        SpUtil.putBoolean(splash, "firstEnter", true);
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        guide(left.get()).setCurrentItem(2);
        // The activity is destroyed before the clock moves, so the pending open must be dropped
        // along with it.
        left.pause().stop().destroy();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        assertNull(next(left.get()));
    }

    @Test
    public void aLaterLaunchShowsTheAdvertAndOpensMainWhenTheCountdownEnds() throws InterruptedException {
        SplashActivity splash = launchWithAdvert();
        // Four seconds of the countdown open nothing; the fifth second, five in total, opens main.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        assertNull(next(splash));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensMainAtOnce() throws InterruptedException {
        SplashActivity splash = launchWithAdvert();
        // rl_progress is the skip control; no clock advance is needed before main opens.
        splash.findViewById(R.id.rl_progress).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void tappingTheAdvertOpensItsPage() throws InterruptedException {
        SplashActivity splash = launchWithAdvert();
        // Tapping the advert opens its page in the web view and finishes the splash instead of
        // waiting for the countdown.
        splash.findViewById(R.id.iv_advert).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://appapp.nordato.com/article/1002.html", page.getStringExtra("url"));
        assertTrue(splash.isFinishing());
    }
}
