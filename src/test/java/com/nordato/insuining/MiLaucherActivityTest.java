/*
 * Drives the launcher home screen under Robolectric with the test server and checks each control
 * through the Intent the activity starts next. The controls are the slider filled from the server,
 * the grid of section tiles, the reading list, and the weather and more buttons. The scroll view's
 * single child holds the sections by position, with the grid at index 0 and the reading list at
 * index 2; page() and the tests depend on that layout. The first test also checks that destroying
 * the screen ends both of its background threads.
 */
package com.nordato.insuining;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiLaucherActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A ScrollView hosts exactly one direct child, so the page's sections are that child's
     * children.
     */
    private static ViewGroup page(MiLaucherActivity home) {
        return (ViewGroup) ((ScrollView) home.findViewById(R.id.Scrollviews)).getChildAt(0);
    }

    @Test
    public void theSliderShowsTheChannelsTopNewsAndATapOpensTheArticleAndClosingEndsTheThreads() throws InterruptedException {
        ActivityController<MiLaucherActivity> screen = Robolectric.buildActivity(MiLaucherActivity.class).setup();
        MiLaucherActivity home = screen.get();
        ViewFlipper flipper = home.findViewById(R.id.mViewFliper_vf);
        // Slides are added only when the server's news arrives, so the flipper starts empty and
        // the test waits for it to fill.
        ServerRule.waitFor(() -> flipper.getChildCount() > 0);
        // Each slide is a ViewGroup whose second child is the title text. The expected value is
        // the first article of the channel.
        assertEquals("涪江两岸夜景亮化工程完工", ((TextView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1)).getText().toString());

        // The click goes to the flipper itself rather than to a slide, and that alone must open
        // the article being shown.
        flipper.performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // 1001 and 1081 are the article id and channel id of the first slide's news, as the test
        // server serves them.
        assertEquals("1001", article.getStringExtra("id"));
        assertEquals("1081", article.getStringExtra("cid"));

        // Both private threads are read by reflection before destroy, so they can be joined after
        // the activity is gone.
        Thread timer = ReflectionHelpers.getField(home, "thread2"), worker = ReflectionHelpers.getField(home, "thread");
        screen.destroy();
        timer.join(2000);
        // The worker gets a five second bound, against two seconds for the timer.
        worker.join(5000);
        assertFalse(timer.isAlive() || worker.isAlive());
    }

    @Test
    public void eachGridTileOpensItsScreen() {
        MiLaucherActivity home = Robolectric.buildActivity(MiLaucherActivity.class).setup().get();
        GridView grid = (GridView) page(home).getChildAt(0);
        // Order matters: the tile at position i must open screens[i], and this is checked after
        // each click.
        Class<?>[] screens = {NewsActivity.class, VideoActivity.class, PhotoActivity.class, InfoActivity.class,
                BBSActivity.class, GovNewActivity.class, TfgkActivity.class, WeiboActivity.class, TourActivity.class,
                MovieActivity.class};
        // The count is checked first, so a missing or extra tile fails before the loop runs.
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // The view argument may be null because the click is routed by position.
            grid.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against a fresh queue.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theWechatReadingListOpensAnArticleInTheWebScreen() throws InterruptedException {
        MiLaucherActivity home = Robolectric.buildActivity(MiLaucherActivity.class).setup().get();
        // The third section of the page is the reading list.
        ListView weiju = (ListView) page(home).getChildAt(2);
        // The adapter exists at once but only gets rows when the server answers.
        ServerRule.waitFor(() -> weiju.getAdapter().getCount() > 0);
        weiju.performItemClick(null, 0, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("微信阅读", web.getStringExtra("title"));
        // the newest article of the WeChat accounts (wechat.json)
        assertEquals("https://appapp.nordato.com/article/1001.html", web.getStringExtra("intent"));
    }

    @Test
    public void weatherAndTheMoreButtonOpenTheWeatherPageAndSettings() {
        MiLaucherActivity home = Robolectric.buildActivity(MiLaucherActivity.class).setup().get();
        home.findViewById(R.id.weather).performClick();
        Intent weather = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), weather.getComponent().getClassName());
        assertEquals("遂宁天气", weather.getStringExtra("title"));

        home.findViewById(R.id.home_icon_more).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
