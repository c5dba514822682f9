/*
 * Drives the app under Robolectric from its first screen to a filled main screen, and in a
 * separate test opens the launcher screen. Each screen's visible texts go to standard output and
 * its picture goes to a PNG under target. Each test builds an activity, then polls
 * ServerRule.waitFor until background loading has produced the views it needs, and then calls
 * show. show lays the decor view out at a fixed 1080×1920, walks it with print and draws it into a
 * bitmap. JUnit applies the ServerRule field around each test method.
 */
package com.nordato.insuining.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordato.insuining.MiLaucherActivity;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.SplashActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of `mvn test`): starts the stand-in server, runs the app from
 * SplashActivity under Robolectric as a user does on the first launch (the guide, then the home tab),
 * prints the texts on screen and writes target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the banner and its pager already exist when
        // get() returns.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash);
        // The guide pager is reached as the first child of the banner container, not by an id of
        // its own, so a change to that container's children breaks this cast.
        ViewPager guide = (ViewPager) ((ViewGroup) splash.findViewById(R.id.banner)).getChildAt(0);
        // Selects the last guide page, at index count − 1 (index 2 for a three-page adapter). The
        // wait below expects this to lead the splash to start its next activity.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        // peekNextStartedActivity leaves the intent queued, so the next line can still read it.
        ServerRule.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        // The class comes from the started intent, so the test follows whichever screen the splash
        // picks. The same intent is passed in so that its extras reach that screen.
        ActivityController<Activity> main = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        // findViewById can return null until the screen's list is inflated, so the null check has
        // to come before the cast.
        ServerRule.waitFor(() -> main.get().findViewById(R.id.recycleView) != null
                && ((ViewGroup) main.get().findViewById(R.id.recycleView)).getChildCount() > 0);
        // A fixed two-second pause after the list fills gives pictures time to arrive before
        // drawing; here waitFor only polls the clock.
        long imagesLoaded = System.currentTimeMillis() + 2000;
        ServerRule.waitFor(() -> System.currentTimeMillis() > imagesLoaded);
        show(next.getComponent().getShortClassName(), main.get());
    }

    /** The older version, as its launcher screen starts: the slider with the channels' top news and the grid. */
    @Test
    public void older() throws Exception {
        // loads the native graphics on this thread before the picture loader's threads decode
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Waits until the flipper holds at least one child, meaning the slider content has
        // arrived.
        Activity launcher = Robolectric.buildActivity(MiLaucherActivity.class).setup().get();
        ServerRule.waitFor(() -> ((ViewGroup) launcher.findViewById(R.id.mViewFliper_vf)).getChildCount() > 0);
        show("MiLaucherActivity", launcher);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 1080×1920 px, which matches 360dp×640dp at xxhdpi (3×) from the
        // Config qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + name);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The greedy regex drops everything up to the last dot, so ".activity.MainActivity" gives
        // target/screen-MainActivity.png. Names with no dot are kept whole.
        File png = new File("target/screen-" + name.replaceAll(".*\\.", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== written " + png);
    }

    private static void print(View view) {
        // A view that is not shown, or that has no visible rectangle on screen, is skipped
        // together with its whole subtree, so hidden or off-screen pages print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Recursion is depth-first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
