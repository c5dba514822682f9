/*
 * Exercises the sports community screen and its post form against the test server: login gating,
 * saving a post with a category and pictures, paging the list, and when the list reloads. Posts
 * are AVObjects of class Sports. Only posts with status 1 are listed, as the pending status 0
 * posts in the paging test show. Form steps and lookups of saved objects come from UploadForms.
 * open lets the main looper run two seconds so the first load and the refresh after it both finish
 * before any assertion.
 */
package com.nordato.insuining.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.usercenter.TRSLoginActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.nordato.insuining.app.activity.UploadForms.done;
import static com.nordato.insuining.app.activity.UploadForms.idle;
import static com.nordato.insuining.app.activity.UploadForms.isSavedFile;
import static com.nordato.insuining.app.activity.UploadForms.pickFromGallery;
import static com.nordato.insuining.app.activity.UploadForms.saved;
import static com.nordato.insuining.app.activity.UploadForms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportsActivityTest {

    /** Opens the sports community and waits for its first load and the refresh a second after it. */
    private static ActivityController<SportsActivity> open() {
        ActivityController<SportsActivity> sports = Robolectric.buildActivity(SportsActivity.class).setup();
        // idleFor advances the looper's clock by two seconds and runs everything posted up to
        // then, which covers the refresh posted a second after the first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return sports;
    }

    private static RecyclerView list(SportsActivity sports) {
        return sports.findViewById(R.id.recycleView_tip);
    }

    /** Saves a post of the logged-in user as the form does, with the status a moderator gives it. */
    private static void save(String content, int status) {
        AVObject post = new AVObject("Sports");
        post.put("content", content);
        post.put("user", AVUser.getCurrentUser());
        // 跑步 is also what the form stores when no category is picked, as the empty-post test
        // asserts.
        post.put("category", "跑步");
        post.put("images", Collections.emptyList());
        post.put("status", status);
        post.saveInBackground(null);
    }

    @Test
    public void aLoggedInUserPostsASportWithACategoryAndPictures() throws Exception {
        UploadForms.galleryPictures(1);
        SportsActivity sports = open().get();
        assertEquals("运动社区", ((TextView) sports.findViewById(R.id.tv_title_content)).getText().toString());
        sports.findViewById(R.id.iv_new_tip).performClick();
        // Logged out, the add button shows a toast and starts the login screen instead of the
        // form.
        assertEquals("登陆账号以后才能发布运动数据", ShadowToast.getTextOfLatestToast());
        assertEquals(TRSLoginActivity.class.getName(), shadowOf(sports).getNextStartedActivity().getComponent().getClassName());

        UploadForms.logIn();
        sports.findViewById(R.id.iv_new_tip).performClick();
        Intent next = shadowOf(sports).getNextStartedActivity();
        // The form is built from the intent the button started, so it gets whatever extras the
        // community passes.
        UploadSportsActivity form = Robolectric.buildActivity(UploadSportsActivity.class, next).setup().get();
        type(form, R.id.et_content, "晨跑五公里");
        // On this form rb_category_2 is saved as category 健身.
        form.findViewById(R.id.rb_category_2).performClick();
        pickFromGallery(form);
        done(form);
        ServerRule.waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        AVObject post = saved("Sports").get(0);
        assertEquals("晨跑五公里", post.getString("content"));
        assertEquals("健身", post.getString("category"));
        assertEquals("Android", post.getString("platform"));
        assertEquals(1, post.getList("images").size());
        // The picture's saved URL must name an existing local file.
        assertTrue(isSavedFile(post.getList("images").get(0)));

        // once published, the community lists it
        post.put("status", 1);
        // The saved object itself gets the new status, then a fresh screen is opened so the post
        // is loaded from the server.
        post.saveInBackground(null);
        RecyclerView list = list(open().get());
        // getChildCount counts laid-out rows, here the single published post.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("晨跑五公里", ((TextView) row.findViewById(R.id.tv_tip_content)).getText().toString());
        assertEquals("健身", ((TextView) row.findViewById(R.id.tv_tip_tag)).getText().toString());
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.rv_tip)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyPostIsRefusedButPicturesAloneArePosted() throws Exception {
        UploadForms.galleryPictures(1);
        UploadForms.logIn();
        UploadSportsActivity form = Robolectric.setupActivity(UploadSportsActivity.class);
        // With no text and no picture the form refuses to submit.
        done(form);
        assertEquals("分享点什么吧", ShadowToast.getTextOfLatestToast());
        // Runs pending work first so that a delayed finish would show up in isFinishing.
        idle();
        assertFalse(form.isFinishing());

        pickFromGallery(form);
        done(form);
        ServerRule.waitFor(form::isFinishing);
        List<AVObject> posts = saved("Sports");
        assertEquals(1, posts.size());
        // Empty text is saved as an empty string, not left out.
        assertEquals("", posts.get(0).getString("content"));
        assertEquals("跑步", posts.get(0).getString("category"));
    }

    @Test
    @Config(shadows = UploadForms.LostUpload.class, instrumentedPackages = "com.avos.avoscloud")
    public void sentAgainAfterALostPictureThePostHoldsTheNewPictures() throws Exception {
        UploadForms.logIn();
        UploadForms.sendAgainAfterALostPicture(Robolectric.setupActivity(UploadSportsActivity.class), "Sports");
    }

    @Test
    public void scrollingPastThePublishedPostsLoadsTheNextPageOnceThenSaysThereAreNoMore() {
        UploadForms.logIn();
        // 505 published posts exceed one page of 500; the five pending posts must never be
        // counted.
        for (int i = 1; i <= 505; i++) save("运动" + i, 1);
        for (int i = 1; i <= 5; i++) save("待审核" + i, 0);
        idle();
        RecyclerView list = list(open().get());
        assertEquals(500, list.getAdapter().getItemCount());
        // The list is newest first, so the last one saved, 运动505, is at the top.
        assertEquals("运动505", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tip_content)).getText().toString());
        // the bottom is reached twice before the next page arrives
        list.scrollBy(0, 1000000);
        list.scrollBy(0, -1);
        idle();
        // The first page of 500 plus the remaining 5 gives 505; a second load of the same page
        // would give more.
        assertEquals(505, list.getAdapter().getItemCount());
        list.scrollBy(0, 1000000);
        idle();
        // A third page finds nothing, so the user is told there is no more.
        assertEquals("没有更多啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningTheScreenKeepsOneList() {
        // recreate destroys and rebuilds the activity as a rotation does; fl_content must then
        // hold one child, not one per creation.
        ActivityController<SportsActivity> sports = open().recreate();
        assertEquals(1, ((ViewGroup) sports.get().findViewById(R.id.fl_content)).getChildCount());
    }

    @Test
    public void comingBackWithinAMinuteOfTheLastLoadDoesNotReload() {
        UploadForms.logIn();
        // 晨跑 is loaded by open, and 夜跑 is saved afterwards.
        save("晨跑", 1);
        ActivityController<SportsActivity> sports = open();
        save("夜跑", 1);
        sports.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Resuming within the minute must not refetch, so even after two more seconds the adapter
        // holds only 晨跑.
        assertEquals(1, list(sports.get()).getAdapter().getItemCount());
    }
}
