/*
 * Robolectric tests for the VR video and VR panorama screens, each opened from the intent that
 * ClickNaviUtil produces for a test item. A create listener adds every MediaPlayer the shadow
 * makes to players, so a test can reach the player that a screen builds internally, and a second
 * one by index. Time moves only when the main looper is idled, which drives the shadow players'
 * positions and the screens' progress labels. The failure cases use media with no registered info,
 * or an image address that does not load, and check the resulting toast.
 */
package com.nordato.insuining.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.utils.ClickNaviUtil;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.testing.ServerRule;
import com.nordato.insuining.testing.WenlvItems;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VrActivitiesTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit makes a new test instance per test, so index 0 is always the first player created in
     * the current test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Opens the item as the news list does; a video's media gets the given length (none: it fails to load). */
    private <T extends Activity> T open(TRSNewsItem item, Class<T> screen, int videoMs) {
        // With videoMs at zero the source stays unregistered, so preparing it fails.
        if (videoMs > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getMedia()), new ShadowMediaPlayer.MediaInfo(videoMs, 100));
        }
        // The listener is static on ShadowMediaPlayer, so each open sets it again to add to this
        // test's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity list = Robolectric.setupActivity(Activity.class);
        ClickNaviUtil.click(list, item);
        return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void back(Activity activity) {
        // The back button is found by position: the second child of the screen's root layout.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void play(long ms) {
        // idleFor advances the main looper's clock, running the posted work that falls due and
        // moving the shadow player's position by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theVrVideoPlaysPausesSeeksAndGoesBack() throws Exception {
        // 3725000 ms is 1 h 2 min 5 s, so the length label uses H:MM:SS ("1:02:05"), while 1100 ms
        // played shows as "00:01" with the spare 100 ms dropped.
        VrVideoActivity vr = open(WenlvItems.get("4010"), VrVideoActivity.class, 3725000);
        SeekBar seekBar = vr.findViewById(R.id.seek_bar);
        // The seek bar's max becomes the media length once the player is prepared.
        ServerRule.waitFor(() -> seekBar.getMax() == 3725000);
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource("https://app.example/media/4010.mp4"), shadowOf(player).getDataSource());
        play(1100);
        assertEquals("00:01", text(vr, R.id.tv_current_vr));
        assertEquals("1:02:05", text(vr, R.id.tv_duration_vr));

        // The same icon toggles between pause and play.
        vr.findViewById(R.id.iv_vr_play).performClick();
        assertFalse(player.isPlaying());
        vr.findViewById(R.id.iv_vr_play).performClick();
        assertTrue(player.isPlaying());

        // The listener is called directly with fromUser true, as a drag to 60000 ms would; 500 ms
        // later the position is 60.5 s, shown as "01:00".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        play(500);
        assertEquals("01:00", text(vr, R.id.tv_current_vr));
        back(vr);
    }

    @Test
    public void aSecondVrVideoSentToTheOpenScreenLoadsThere() throws Exception {
        VrVideoActivity vr = open(WenlvItems.get("4010"), VrVideoActivity.class, 3000);
        SeekBar seekBar = vr.findViewById(R.id.seek_bar);
        ServerRule.waitFor(() -> seekBar.getMax() == 3000);
        TRSNewsItem second = WenlvItems.get("4008");
        // The second media must be registered before the intent arrives, or its player could not
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getMedia()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        // A new intent carrying a different item makes the open screen create a second player; the
        // max then follows the new 5000 ms length.
        vr.onNewIntent(new Intent(vr, VrVideoActivity.class).putExtra("item", second));
        ServerRule.waitFor(() -> seekBar.getMax() == 5000);
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void aVrVideoAtItsEndOffersAReplayFromTheStart() throws Exception {
        VrVideoActivity vr = open(WenlvItems.get("4010"), VrVideoActivity.class, 3000);
        SeekBar seekBar = vr.findViewById(R.id.seek_bar);
        ServerRule.waitFor(() -> seekBar.getMax() == 3000);
        // Idling 4000 ms runs past the 3000 ms length, so completion resets the progress to zero
        // and clears the current-time label.
        play(4000);
        MediaPlayer player = players.get(0);
        assertFalse(player.isPlaying());
        assertEquals(0, seekBar.getProgress());
        assertEquals("", text(vr, R.id.tv_current_vr));

        vr.findViewById(R.id.iv_vr_play).performClick();
        assertTrue(player.isPlaying());
        // Play after completion restarts from the beginning, under 100 ms in.
        assertTrue(player.getCurrentPosition() < 100);
    }

    @Test
    public void aVrVideoThatFailsToLoadSaysSo() throws Exception {
        open(WenlvItems.get("4010"), VrVideoActivity.class, 0);
        ServerRule.waitFor(() -> "视频加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theVrPanoramaShowsItsPictureAndGoesBack() throws Exception {
        VrPanoActivity vr = open(WenlvItems.get("4011"), VrPanoActivity.class, 0);
        // The decoded picture sits in the first child of the panorama view.
        ImageView picture = (ImageView) ((ViewGroup) vr.findViewById(R.id.pano_view)).getChildAt(0);
        ServerRule.waitFor(() -> picture.getDrawable() != null);
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        back(vr);
    }

    @Test
    public void aVrPanoramaThatFailsToLoadSaysSo() throws Exception {
        TRSNewsItem pano = WenlvItems.get("4011");
        // A fresh mutable list holding a single address that does not load replaces the item's
        // images.
        pano.setImages(new ArrayList<>(Collections.singletonList("https://app.example/img/none.jpg")));
        open(pano, VrPanoActivity.class, 0);
        ServerRule.waitFor(() -> "VR图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
