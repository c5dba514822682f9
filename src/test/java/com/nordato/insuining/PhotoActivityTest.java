/*
 * Tests the picture screens against the test server. PhotoActivity's grid shows ten items per
 * page, newest first, pages by pull-to-refresh, and keeps a cached list for when the server stops.
 * PhotoGallery is checked for a single picture, a set of four, and an unknown set. drag()
 * synthesises a touch gesture, which OldFragmentsTest also uses for its search refresh.
 */
package com.nordato.insuining;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.nordato.insuining.pull.lib.PullToRefreshGridView;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Drags a finger over the view from one point to another. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One down time for all events ties them into a single gesture. Event times step 10 ms
        // apart, and the up comes at 50 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Four moves at quarter steps. For example, from y 400 to 50 they land at 312.5, 225,
        // 137.5 and 50, so the finger has travelled the whole distance before the up.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Grid items are Maps, with the title under "ItemText".
     */
    private static String title(GridView grid, int position) {
        return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("ItemText");
    }

    @Test
    public void thePicturesListTheNewestFirstAndATapOpensTheGallery() throws InterruptedException {
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.photo_gridview)).getRefreshableView();
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 10);
        assertEquals("图说：夜市里的烟火气", title(grid, 0));

        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoGallery.class.getName(), intent.getComponent().getClassName());
        // Starting the gallery from that exact intent shows the intent carries everything the
        // gallery needs.
        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, intent).setup().get();
        TextView total = gallery.findViewById(R.id.index_total);
        // The newest entry is a single picture, so the total reads "1" and the gallery adapter
        // holds one image.
        ServerRule.waitFor(() -> "1".equals(total.getText().toString()));
        assertEquals("图说：夜市里的烟火气", ((TextView) gallery.findViewById(R.id.title_pic)).getText().toString());
        assertEquals(1, ((Gallery) gallery.findViewById(R.id.gly_images)).getAdapter().getCount());
    }

    @Test
    public void aPictureSetShowsAllItsPicturesCounted() throws InterruptedException {
        // The "aid" and "cid" extras choose the set directly, without going through the grid.
        Intent intent = new Intent().putExtra("aid", "4007").putExtra("cid", "1086");
        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, intent).setup().get();
        TextView total = gallery.findViewById(R.id.index_total);
        ServerRule.waitFor(() -> "4".equals(total.getText().toString()));
        // The current index starts at 1, the first picture.
        assertEquals("1", ((TextView) gallery.findViewById(R.id.index_now)).getText().toString());
        gallery.findViewById(R.id.photo_back).performClick();
        assertEquals(true, gallery.isFinishing());
    }

    @Test
    public void anUnknownPictureSetSaysTheLoadFailed() throws InterruptedException {
        Intent intent = new Intent().putExtra("aid", "9999").putExtra("cid", "1086");
        Robolectric.buildActivity(PhotoGallery.class, intent).setup();
        ServerRule.waitFor(() -> "连接网络失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageAndPullingDownReloadsTheFirst() throws InterruptedException {
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        PullToRefreshGridView pull = photos.findViewById(R.id.photo_gridview);
        GridView grid = pull.getRefreshableView();
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 10);
        // The last of the ten is selected before the gesture, so the grid sits at its bottom.
        grid.setSelection(9);
        ServerRule.waitFor(() -> !grid.canScrollVertically(1));
        // Dragging up from y 400 to 50 pulls at the end and must load page two.
        drag(pull, 50, 400, 50, 50);
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 20);

        grid.setSelection(0);
        ServerRule.waitFor(() -> !grid.canScrollVertically(-1));
        drag(pull, 50, 50, 50, 400);
        // Pulling down at the top must reload page one, dropping the grid back to ten items.
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 10);
    }

    @Test
    public void theCachedListShowsWhenTheServerIsAway() throws InterruptedException {
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.photo_gridview)).getRefreshableView();
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 10);
        // Stops the rule's server, so the next screen can only show what the first load stored.
        server.server.stop();

        PhotoActivity again = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        GridView cached = ((PullToRefreshGridView) again.findViewById(R.id.photo_gridview)).getRefreshableView();
        // Checked straight after setup, without waiting, so the cached rows must already be
        // present.
        assertEquals(10, cached.getAdapter().getCount());
        assertEquals("图说：夜市里的烟火气", title(cached, 0));
    }
}
