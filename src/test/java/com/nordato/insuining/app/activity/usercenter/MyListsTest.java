/*
 * Robolectric tests of the user's own lists opened from the mine tab (comments, collections,
 * tip-offs, sports posts), plus the comment list of a single news item. Each test first makes its
 * data through the app's own screens. logIn registers a fresh phone account, comment posts through
 * the reader's dialog, star taps the collect icon, and submit fills an upload form, while moderate
 * writes a comment's status and reply straight to the backend. A list is then opened from the
 * intent a tap recorded, and rows waits until both the adapter and the RecyclerView hold the
 * expected count before row text is read. Logging in a second user before the checked data leaves
 * the first user's posts as ones that must not appear.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.app.activity.UploadSportsActivity;
import com.nordato.insuining.app.activity.UploadTipOffActivity;
import com.nordato.insuining.app.activity.VideoDetailActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.testing.ServerRule;
import com.nordato.insuining.testing.WenlvItems;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.idle;
import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A new user, logged in; the phone is also the nickname. */
    private static String logIn() {
        String phone = PhoneAccounts.register("secret1");
        // The assertion treats a null return from PhoneAccounts.logIn as success; any other value
        // fails the test here.
        assertNull(PhoneAccounts.logIn(phone, "secret1"));
        return phone;
    }

    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_mine);
        // Idling lets the work posted by the tab switch run before the caller reads the tab's
        // views.
        idle();
        return main;
    }

    /** Taps a row of the mine tab and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return started(from, screen);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each recorded start is read
        // once; the class-name check fails fast if the tap opened another screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The rows of a list once it shows count of them. */
    private static List<View> rows(Activity screen, int list, int count) throws InterruptedException {
        RecyclerView rv = screen.findViewById(list);
        // Both counts are needed because the adapter can hold the items before layout has bound
        // them as child views, and getChildAt would then return null. The wait is for exact
        // equality, so a list with more or fewer rows than count never satisfies it.
        ServerRule.waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TRSNewsItem item(String id) throws Exception {
        return WenlvItems.get(id);
    }

    /** Writes a comment in the reader's comment bar. */
    private static void comment(String id, String text) throws Exception {
        comment(item(id), text);
    }

    private static void comment(TRSNewsItem item, String text) throws Exception {
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("item", item)).setup().get();
        reader.findViewById(R.id.layout_edit_comment).performClick();
        // The comment box is a dialog, so its fields are looked up on the latest dialog and not on
        // the reader activity.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edit_comment)).setText(text);
        box.findViewById(R.id.btn_commit).performClick();
        // The box closing is taken as the sign the comment was sent.
        ServerRule.waitFor(() -> !box.isShowing());
    }

    /** The moderator passes the comment, and may reply to it. */
    private static void moderate(String text, String reply) throws InterruptedException {
        AVQuery<AVObject> query = new AVQuery<>("Comment");
        // The comment is matched by its text, so each text in a test must be distinct;
        // found.get(0) takes the first match.
        query.whereEqualTo("comment", text);
        List<AVObject> found = new ArrayList<>();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        ServerRule.waitFor(() -> !found.isEmpty());
        AVObject comment = found.get(0);
        // Setting status to 1 is what lets the comment show in the item's list, as the unmoderated
        // third comment of the next test shows. hasReply and reply are set only when a reply is
        // given, and a row without one hides its reply view.
        comment.put("status", 1);
        if (reply != null) {
            comment.put("hasReply", 1);
            comment.put("reply", reply);
        }
        // Nothing waits on the save's callback; the idle that follows is the only wait before the
        // list is opened.
        comment.saveInBackground(null);
        idle();
    }

    @Test
    public void myCommentsListWhatIWroteInTheReaderNewestFirstAndOpenTheirArticles() throws Exception {
        logIn();
        comment("4002", "别人的评论");
        // The first login posts another user's comment; only the second user's two comments may
        // appear, so the list holds two rows.
        String me = logIn();
        comment("4002", "古镇很美");
        TRSNewsItem textOnly = item("4004");
        // An empty image list gives a text-only item, and its comment must still list with the
        // article title.
        textOnly.setImages(new ArrayList<>());
        comment(textOnly, "水上运动好玩");

        TRSCommentListActivity list = open(mineTab(), R.id.layout_my_comment, TRSCommentListActivity.class);
        List<View> rows = rows(list, R.id.rv_comment, 2);
        // Newest first: the comment posted last is row 0.
        assertEquals(Arrays.asList("水上运动好玩", "古镇很美"),
                Arrays.asList(text(rows.get(0), R.id.tv_com_comment), text(rows.get(1), R.id.tv_com_comment)));
        assertEquals(me, text(rows.get(0), R.id.tv_com_username));
        assertEquals("观音湖水上运动季开幕", text(rows.get(0), R.id.tv_com_article));
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());

        rows.get(0).findViewById(R.id.ll_com_article).performClick();
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        // Tapping a row's article area opens the reader with that comment's item, checked by id.
        assertEquals("4004", ((TRSNewsItem) reader.getSerializableExtra("item")).getId());
    }

    @Test
    public void aNewsItemsCommentsShowOnlyModeratedOnesNewestFirstWithTheReply() throws Exception {
        String first = logIn();
        comment("4003", "非遗值得一看");
        moderate("非遗值得一看", null);
        String second = logIn();
        comment("4003", "剪纸很精彩");
        moderate("剪纸很精彩", "感谢关注");
        // This third comment is never moderated, so the item's list shows only the two moderated
        // ones.
        comment("4003", "还没审核的评论");

        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("item", item("4003"))).setup().get();
        TRSCommentListActivity list = open(reader, R.id.layout_ic_comment, TRSCommentListActivity.class);
        List<View> rows = rows(list, R.id.rv_comment, 2);
        assertEquals("剪纸很精彩", text(rows.get(0), R.id.tv_com_comment));
        assertEquals(second, text(rows.get(0), R.id.tv_com_username));
        assertEquals("回复: 感谢关注", text(rows.get(0), R.id.tv_comment_reply));
        assertEquals(first, text(rows.get(1), R.id.tv_com_username));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.tv_comment_reply).getVisibility());
        // In an item's own list the article area is hidden, unlike the user's list, where it links
        // to the article.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.ll_com_article).getVisibility());

        // started with the item's id alone, both lists show its comments
        Intent byId = new Intent().putExtra(TRSCommentListActivity.ID, "4003");
        rows(Robolectric.buildActivity(TRSCommentListActivity.class, byId).setup().get(), R.id.rv_comment, 2);
        rows(Robolectric.buildActivity(TRSCommentListActivity2.class, byId).setup().get(), R.id.rv_comment, 2);
    }

    @Test
    public void theSecondCommentListStartedAsMineListsMyComments() throws Exception {
        logIn();
        TRSNewsItem textOnly = item("4005");
        // Null images, unlike the empty list in the first test, covers the other no-image case.
        textOnly.setImages(null);
        comment(textOnly, "诗歌节很热闹");
        MainActivity main = mineTab();
        // start records the intent on main as a tap would, so started can pick it up; MINE with
        // empty strings asks for the current user's comments.
        TRSCommentListActivity2.start(main, TRSCommentListActivity2.MINE, "", "");
        List<View> rows = rows(started(main, TRSCommentListActivity2.class), R.id.rv_comment, 1);
        assertEquals("诗歌节很热闹", text(rows.get(0), R.id.tv_com_comment));
        assertEquals("子昂故里诗歌节举行", text(rows.get(0), R.id.tv_com_article));
    }

    @Test
    public void emptyCommentListsShowNoRowsAndHideTheProgressBar() throws Exception {
        logIn();
        TRSCommentListActivity mine = open(mineTab(), R.id.layout_my_comment, TRSCommentListActivity.class);
        // rows with a count of 0 could pass before loading ends, so a plain idle is used before
        // checking the progress bar and the adapter.
        idle();
        assertEquals(View.GONE, mine.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, ((RecyclerView) mine.findViewById(R.id.rv_comment)).getAdapter().getItemCount());

        // Left unmoderated, this comment keeps the item's list empty as well.
        comment("4006", "还没审核");
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("item", item("4006"))).setup().get();
        TRSCommentListActivity all = open(reader, R.id.layout_ic_comment, TRSCommentListActivity.class);
        idle();
        assertEquals(View.GONE, all.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.rv_comment)).getAdapter().getItemCount());
    }

    /** Taps the star of the screen showing an item, as the user collects it. */
    private static void star(Class<? extends Activity> screen, String id) throws Exception {
        Activity shown = Robolectric.buildActivity(screen, new Intent().putExtra("item", item(id))).setup().get();
        idle();
        shown.findViewById(R.id.layout_ic_star).performClick();
        // The success toast is the sign the star was saved.
        ServerRule.waitFor(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Resetting the toasts makes the next star call wait for its own success toast and not
        // match this one.
        ShadowToast.reset();
    }

    @Test
    public void myCollectionListsTheStarredItemsAndOpensEachByItsKind() throws Exception {
        logIn();
        star(WebViewActivity.class, "4002");
        // The first user's star on 4002 must be absent from the second user's collection, which
        // holds the other three.
        logIn();
        star(WebViewActivity.class, "4004");
        star(TRSImageBrowserActivity.class, "4007");
        star(VideoDetailActivity.class, "4008");

        TRSMyCollectionActivity list = open(mineTab(), R.id.layout_my_collection, TRSMyCollectionActivity.class);
        List<View> rows = rows(list, R.id.rv_my_collection, 3);
        List<String> ids = Arrays.asList("4004", "4007", "4008");
        Class<?>[] screens = {WebViewActivity.class, TRSImageBrowserActivity.class, VideoDetailActivity.class};
        List<String> titles = new ArrayList<>();
        for (String id : ids) titles.add(item(id).getTitle());
        for (View row : rows) {
            // Row order is not asserted: each row is matched to its item by title, and i picks
            // that item's id and the screen its kind should open. A title not found gives -1, and
            // the array access then throws.
            int i = titles.indexOf(text(row, R.id.tv_news_title));
            row.performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids.get(i), ((TRSNewsItem) next.getSerializableExtra("item")).getId());
        }
    }

    /** Fills in the form of an upload screen and taps its done button. */
    private static void submit(Class<? extends Activity> form, String content, int category, String phone) {
        // The form is built without an intent. The category is a radio button clicked by id, the
        // phone is typed only when given, and the form is sent through the done menu item.
        Activity screen = Robolectric.buildActivity(form).setup().get();
        type(screen, R.id.et_content, content);
        screen.findViewById(category).performClick();
        if (phone != null) type(screen, R.id.et_phone, phone);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        idle();
        // The success toast is checked right after the idle, so the save has to complete within
        // that idle.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myTipOffsListWhatISentNewestFirst() throws Exception {
        logIn();
        // The first user's tip-off is one the checked user's list must not show.
        submit(UploadTipOffActivity.class, "别人的爆料", R.id.rb_category_1, "13800138000");
        String me = logIn();
        submit(UploadTipOffActivity.class, "路灯坏了", R.id.rb_category_2, "13800138000");
        submit(UploadTipOffActivity.class, "垃圾桶满了", R.id.rb_category_1, "13800138000");

        TRSTipoffListActivity list = open(mineTab(), R.id.layout_my_tipoff, TRSTipoffListActivity.class);
        List<View> rows = rows(list, R.id.rv_tipoff, 2);
        assertEquals("垃圾桶满了", text(rows.get(0), R.id.tv_tip_content));
        // Each tag is the label of the radio button chosen at submit: rb_category_1 gives 民生 and
        // rb_category_2 gives 交通 on the tip-off form, while rb_category_2 gives 健身 on the sports
        // form.
        assertEquals("民生", text(rows.get(0), R.id.tv_tip_tag));
        assertEquals("路灯坏了", text(rows.get(1), R.id.tv_tip_content));
        assertEquals("交通", text(rows.get(1), R.id.tv_tip_tag));
        assertEquals(me, text(rows.get(1), R.id.tv_tip_name));
    }

    @Test
    public void mySportsListWhatIPostedNewestFirst() throws Exception {
        logIn();
        submit(UploadSportsActivity.class, "别人的晨跑", R.id.rb_category_1, null);
        String me = logIn();
        submit(UploadSportsActivity.class, "晨跑五公里", R.id.rb_category_1, null);
        submit(UploadSportsActivity.class, "健身房打卡", R.id.rb_category_2, null);

        TRSSportsListActivity list = open(mineTab(), R.id.layout_my_sports, TRSSportsListActivity.class);
        assertEquals("我的运动", ((TextView) list.findViewById(R.id.tv_title_content)).getText().toString());
        // The sports list reuses the rv_tipoff list and the tip-off row ids.
        List<View> rows = rows(list, R.id.rv_tipoff, 2);
        assertEquals("健身房打卡", text(rows.get(0), R.id.tv_tip_content));
        assertEquals("健身", text(rows.get(0), R.id.tv_tip_tag));
        assertEquals("晨跑五公里", text(rows.get(1), R.id.tv_tip_content));
        assertEquals(me, text(rows.get(1), R.id.tv_tip_name));
    }
}
