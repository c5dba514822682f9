/*
 * Robolectric tests for the tip-off tab. They save Tipoff records through the AVObject API into
 * the backend that ServerRule stands up, then open MainActivity on that tab and read the
 * RecyclerView rows. The tests cover what each row shows, voice-note playback and how it stops,
 * paging ten at a time with only published records listed, the login gate on the new-tip button,
 * and the rule that the list is not reloaded when the user comes back within a minute. Every save
 * and tab switch is followed by idling the main looper, so that queued callbacks have run before
 * the asserts.
 */
package com.nordato.insuining.app.fragment;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.UploadTipOffActivity;
import com.nordato.insuining.app.activity.usercenter.PhoneAccounts;
import com.nordato.insuining.app.activity.usercenter.TRSLoginActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipoffFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Saves a tip-off of the logged-in user as the form does; status 1 is set by a moderator. */
    private static void save(String content, int status, String record) {
        AVObject tipoff = new AVObject("Tipoff");
        tipoff.put("content", content);
        tipoff.put("user", AVUser.getCurrentUser());
        tipoff.put("tag", "民生");
        tipoff.put("location", "遂宁市船山区");
        // A tip-off with a voice note also gets one picture, and one without a note gets none; the
        // play test counts on that one picture.
        tipoff.put("images", record == null ? Collections.emptyList() : Arrays.asList("https://app.example/img/a.png"));
        if (record != null) tipoff.put("record", record);
        // The duration is an empty string when there is no note.
        tipoff.put("duration", record == null ? "" : "00:12");
        tipoff.put("status", status);
        tipoff.saveInBackground(null);
        // Runs the main-looper work queued by the background save, so the record exists before the
        // tab is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String logIn() {
        // Registers a new phone account with this password and returns its number, which the list
        // shows as the author's name.
        String phone = PhoneAccounts.register("secret1");
        PhoneAccounts.logIn(phone, "secret1");
        return phone;
    }

    private static ActivityController<MainActivity> openTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_tipoff);
        // the first load, and the refresh a second after the first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycleView_tip);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsPublishedTipoffsAndPlaysAVoiceNote() throws Exception {
        String phone = logIn();
        String record = "file:///sdcard/note.mp3";
        // Registers the note's address with the media player shadow as a 60000 ms clip that takes
        // 100 ms to prepare, so playback can start and make progress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record), new ShadowMediaPlayer.MediaInfo(60000, 100));
        save("路灯不亮了", 1, record);
        MainActivity main = openTab().get();
        RecyclerView list = list(main);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("路灯不亮了", text(row, R.id.tv_tip_content));
        assertEquals(phone, text(row, R.id.tv_tip_name));
        assertEquals("民生", text(row, R.id.tv_tip_tag));
        assertEquals("遂宁市船山区", text(row, R.id.tv_tip_location));
        assertEquals("00:12", text(row, R.id.tv_tip_duration));
        // The inner image grid holds the one picture that save adds when a note is given.
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.rv_tip)).getAdapter().getItemCount());

        row.findViewById(R.id.iv_tip_play).performClick();
        ProgressBar progress = row.findViewById(R.id.pb_tip_progress);
        View pause = row.findViewById(R.id.iv_tip_pause);
        // Playback runs on its own timing, so the test polls until the pause icon is shown and the
        // progress bar has moved.
        ServerRule.waitFor(() -> pause.getVisibility() == View.VISIBLE && progress.getProgress() > 0);
        // leaving the tab stops the voice note
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_home);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to the home tab stops the note, which brings the play state back: the pause
        // icon is hidden and progress is reset to 0.
        assertEquals(View.GONE, pause.getVisibility());
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void onlyPublishedTipoffsAreListedNewestFirstTenAPage() throws Exception {
        logIn();
        // Twelve published tip-offs and one with status 0; only the twelve may ever appear.
        for (int i = 1; i <= 12; i++) save("报料" + i, 1, null);
        save("待审核", 0, null);
        MainActivity main = openTab().get();
        RecyclerView list = list(main);
        // The first page holds ten, and the newest is listed first, so the top row is 报料12.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("报料12", text(list.getChildAt(0), R.id.tv_tip_content));

        // scrolling to the end loads the next page once, however often the end is reached before
        // it arrives, and then there is no more
        list.scrollBy(0, 100000);
        // Moving back by one and reaching the end again would ask a second time if the loader
        // allowed it; the count must still end at exactly 12.
        list.scrollBy(0, -1);
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("报料1", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_tip_content));
        // Hitting the end once all 12 are loaded shows this toast and adds nothing.
        assertEquals("没有更多啦", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void theNewTipoffButtonNeedsALogin() {
        // No one is logged in here, so the button shows the login toast and starts
        // TRSLoginActivity.
        MainActivity main = openTab().get();
        main.findViewById(R.id.iv_new_tip).performClick();
        assertEquals("登陆账号以后才能报料", ShadowToast.getTextOfLatestToast());
        assertEquals(TRSLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After logging in, the same button opens the upload form.
        logIn();
        main.findViewById(R.id.iv_new_tip).performClick();
        assertEquals(UploadTipOffActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackWithinAMinuteOfTheLastLoadDoesNotReload() {
        logIn();
        save("第一条", 1, null);
        ActivityController<MainActivity> main = openTab();
        RecyclerView list = list(main.get());
        // Saved after the first load, so it shows up only if the tab reloads.
        save("第二条", 1, null);
        main.pause().resume();
        // Idling past the one-second refresh delay that follows a resume; since the last load was
        // under a minute ago, the list keeps its one row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
