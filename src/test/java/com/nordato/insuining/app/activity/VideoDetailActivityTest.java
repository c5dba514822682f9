/*
 * Robolectric tests that drive the video detail screen as a user would. Each test registers the
 * video's media with ShadowMediaPlayer so the shadow player can prepare it, then opens the detail
 * screen from the intent that the list's click produces. It taps the player's last child to start
 * playback and waits on the shared JCMediaManager singleton until its player reports playing.
 * Because that singleton outlives any one screen, checking that its player is null after the
 * screen finishes or is destroyed shows that the screen released the player.
 */
package com.nordato.insuining.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.usercenter.TRSCommentListActivity;
import com.nordato.insuining.app.utils.ClickNaviUtil;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.testing.ServerRule;
import com.nordato.insuining.testing.WenlvItems;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pins the screen size and density, so the layout that the positional lookups and the
 * recommended-row count depend on does not change with the default test device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoDetailActivityTest {
    /**
     * The rule applies to every test; its static waitFor blocks until the given condition holds
     * and is used wherever the screen works asynchronously.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Opens the video as the news list does, its media known to the MediaPlayer. */
    private static ActivityController<VideoDetailActivity> open(String id) throws Exception {
        TRSNewsItem video = WenlvItems.get(id);
        // MediaInfo takes a 60000 ms length and a 100 ms preparation delay; a source with no
        // registered info is not prepared by the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getMedia()), new ShadowMediaPlayer.MediaInfo(60000, 100));
        // ClickNaviUtil.click starts the detail from this plain activity, and the started intent
        // is read back from its shadow.
        Activity list = Robolectric.setupActivity(Activity.class);
        ClickNaviUtil.click(list, video);
        // setup() runs create, start, resume and visible; the controller is returned so a test can
        // drive later lifecycle steps itself.
        return Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the player's start button and waits until the video plays. */
    private static MediaPlayer play(VideoDetailActivity detail) throws InterruptedException {
        ViewGroup player = detail.findViewById(R.id.custom_videoplayer_standard);
        // The start button is found by position, as the player view's last child, so this depends
        // on the player's layout.
        player.getChildAt(player.getChildCount() - 1).performClick();
        // Playback begins only after the preparation delay, so the check waits instead of
        // asserting at once.
        ServerRule.waitFor(() -> JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying());
        return JCMediaManager.instance().mediaPlayer;
    }

    @Test
    public void aVideoPlaysShowsItsDetailsAndOpensARecommendedVideo() throws Exception {
        VideoDetailActivity detail = open("4008").get();
        assertEquals("视频：涪江晨练的人们", text(detail, R.id.tv_videos_title));
        assertEquals("遂宁新闻网", text(detail, R.id.tv_source));
        assertEquals("2024-05-21", text(detail, R.id.tv_time));
        MediaPlayer player = play(detail);
        // The player's source must equal the item's media URL, wrapped the same way the shadow
        // records it.
        assertEquals(DataSource.toDataSource("https://app.example/media/4008.mp4"), shadowOf(player).getDataSource());

        RecyclerView recommended = detail.findViewById(R.id.rv_video_detail);
        // Recommendations arrive asynchronously; the wait ends once exactly two rows are laid out.
        ServerRule.waitFor(() -> recommended.getChildCount() == 2);
        TextView second = recommended.getChildAt(1).findViewById(R.id.tv_videos_title);
        assertEquals("视频：龙凤古镇的川剧变脸", second.getText().toString());
        // Tapping a recommended row starts a new detail for that item, closes this one and leaves
        // the shared manager without a player.
        recommended.getChildAt(1).findViewById(R.id.item_commend_videos).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4009", ((TRSNewsItem) next.getSerializableExtra(VideoDetailActivity.VIDEO_ITEM)).getId());
        assertTrue(detail.isFinishing());
        assertNull(JCMediaManager.instance().mediaPlayer);
    }

    @Test
    public void theCommentListPausesTheVideoUntilComingBackAndBackLeavesIt() throws Exception {
        ActivityController<VideoDetailActivity> controller = open("4008");
        VideoDetailActivity detail = controller.get();
        MediaPlayer player = play(detail);
        detail.findViewById(R.id.layout_ic_comment).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(TRSCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("4008", comments.getStringExtra(TRSCommentListActivity.ID));
        // After the comment list has been opened from here, a pause stops the video and the next
        // resume starts it again.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        // leaving for anything else keeps the video paused
        controller.pause().resume();
        assertFalse(player.isPlaying());

        // Back finishes the screen, and destroy then clears the shared player.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        controller.destroy();
        assertNull(JCMediaManager.instance().mediaPlayer);
    }

    @Test
    public void aVideoPlayingInTheListGoesOnInItsDetail() throws Exception {
        TRSNewsItem video = WenlvItems.get("4009");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getMedia()), new ShadowMediaPlayer.MediaInfo(60000, 100));
        Activity list = Robolectric.setupActivity(Activity.class);
        // A player card built in code, with no attributes, plays the same video in a list, so a
        // playing player exists before the detail opens.
        JCVideoPlayerStandard card = new JCVideoPlayerStandard(list, null);
        list.setContentView(card);
        card.setUp(video.getMedia(), 0, video.getTitle());
        card.getChildAt(card.getChildCount() - 1).performClick();
        ServerRule.waitFor(() -> JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying());
        MediaPlayer player = JCMediaManager.instance().mediaPlayer;
        // The go-on flag tells the detail to keep this player running instead of starting a new
        // one.
        SettingUtil.setVideoGoOn(list, true);

        VideoDetailActivity.startVideoDetailActivity(list, video, true);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JCVideoPlayerStandard shown = detail.findViewById(R.id.custom_videoplayer_standard);
        // The detail reuses the very same MediaPlayer, which is still playing, with its thumbnail
        // hidden and one view in the texture container.
        assertSame(player, JCMediaManager.instance().mediaPlayer);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, shown.thumbImageView.getVisibility());
        assertEquals(1, shown.textureViewContainer.getChildCount());
        // The flag reads false once the detail has taken over the player, so a later open does not
        // continue a stale video.
        assertFalse(SettingUtil.getVideoGoOn(detail));
    }
}
