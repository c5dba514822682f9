/*
 * Tests SearchActivity's hot words, saved history, result list and paging against the server rule.
 * start() builds the activity and waits until the hot-word list has its five rows, and type()
 * fills the box and sends the keyboard's search action. list() measures and lays out a
 * RecyclerView at 1080×1920 so that its rows exist to read. words() reads their tv_search_word
 * texts, results() reads the adapter's data, and history() reads the list saved under
 * SearchActivity.TAG_HISTORY.
 */
package com.nordato.insuining.app.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.adapter.HomeNewsAdapter;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private SearchActivity search;

    private void start() throws InterruptedException {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView words = search.findViewById(R.id.rv_search);
        ServerRule.waitFor(() -> words.getChildCount() == 5);
    }

    private void type(String text) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView list(int id) {
        RecyclerView list = search.findViewById(id);
        // A RecyclerView has no child rows until it is measured and laid out, so this runs on
        // every read and again after the data changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private List<String> words(int id) {
        RecyclerView list = list(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_search_word)).getText().toString());
        }
        return texts;
    }

    private List<TRSNewsItem> results() {
        // Reads the adapter's own list, which also holds items whose rows are not laid out.
        return ((HomeNewsAdapter) ((RecyclerView) search.findViewById(R.id.rv_search_list)).getAdapter()).getDatas();
    }

    private List<String> history() {
        return SpUtil.getStrListValue(RuntimeEnvironment.getApplication(), SearchActivity.TAG_HISTORY);
    }

    @Test
    public void searchingFromTheBoxListsTheServersMatchesAndKeepsTheWord() throws InterruptedException {
        start();
        assertEquals(Arrays.asList("公交", "文化节", "马拉松", "招聘会", "灯会"), words(R.id.rv_search));
        type("公交 线路");
        ServerRule.waitFor(() -> search.findViewById(R.id.rv_search_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.ll_commend).getVisibility());
        TextView first = list(R.id.rv_search_list).getChildAt(0).findViewById(R.id.tv_news_title);
        assertEquals("城区新增三条公交线路", first.getText().toString());
        assertEquals(1, results().size());
        // The word is saved exactly as typed, inner space included.
        assertEquals(Arrays.asList("公交 线路"), history());
    }

    @Test
    public void aHotWordAHistoryEntryAndTheMenuSearchPutTheWordFirstInTheHistory() throws InterruptedException {
        // The seeded history holds a duplicate and an empty entry, which the shown list must drop.
        SpUtil.putStrListValue(RuntimeEnvironment.getApplication(), SearchActivity.TAG_HISTORY, Arrays.asList("遂宁", "遂宁", "", "城区"));
        start();
        // repeated and empty entries are dropped; the clear button shows for more than one entry
        assertEquals(Arrays.asList("遂宁", "城区"), words(R.id.rv_search_history));
        assertEquals(View.VISIBLE, search.findViewById(R.id.btn_delete).getVisibility());

        // Row 1 is "城区"; clicking it fills the box and searches, which gives five results.
        list(R.id.rv_search_history).getChildAt(1).performClick();
        ServerRule.waitFor(() -> results().size() == 5);
        assertEquals("城区", ((EditText) search.findViewById(R.id.et_search)).getText().toString());

        // Row 4 of the hot words is "灯会", and the click goes to its text view.
        list(R.id.rv_search).getChildAt(4).findViewById(R.id.tv_search_word).performClick();
        ServerRule.waitFor(() -> results().size() == 2);
        assertEquals("灯会", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals("图集：遂宁灯会夜色", results().get(1).getTitle());

        ((EditText) search.findViewById(R.id.et_search)).setText("马拉松");
        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        ServerRule.waitFor(() -> results().size() == 1);
        // The expected list is the deduplicated seed [遂宁, 城区] with 城区, then 灯会, then 马拉松 each put
        // in front; the earlier 城区 stays, so it appears twice.
        assertEquals(Arrays.asList("马拉松", "灯会", "城区", "遂宁", "城区"), history());
    }

    @Test
    public void theResultsPageOnAtTheBottomUntilTheLastPage() throws InterruptedException {
        start();
        type("遂宁");
        // The first page holds 10 results.
        ServerRule.waitFor(() -> results().size() == 10);
        RecyclerView list = list(R.id.rv_search_list);
        for (int page = 2; page <= 3; page++) {
            // A large scroll reaches the bottom and loads the next page. With 21 matches in pages
            // of 10, the sizes go 20, then min(30, 21) = 21. Laying out again lets the next scroll
            // see the new rows.
            list.scrollBy(0, 100000);
            int size = Math.min(page * 10, 21);
            ServerRule.waitFor(() -> results().size() == size);
            list(R.id.rv_search_list);
        }
        // 21 distinct ids show that no page was loaded twice.
        Set<String> ids = new HashSet<>();
        for (TRSNewsItem item : results()) ids.add(item.getId());
        assertEquals(21, ids.size());

        // the same word searched again starts the list afresh
        type("遂宁");
        // Waits until the list is no longer 21, then expects the search to restart at one page of
        // 10.
        ServerRule.waitFor(() -> results().size() != 21);
        assertEquals(10, results().size());
    }

    @Test
    public void aResultOpensTheReaderWithTheItem() throws InterruptedException {
        start();
        type("招聘会");
        ServerRule.waitFor(() -> results().size() == 1);
        list(R.id.rv_search_list).getChildAt(0).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The reader gets the clicked result as the serializable "item" extra.
        assertEquals(results().get(0).getUrl(), ((TRSNewsItem) started.getSerializableExtra("item")).getUrl());
    }

    @Test
    public void clearingEmptiesTheShownAndSavedHistory() throws InterruptedException {
        SpUtil.putStrListValue(RuntimeEnvironment.getApplication(), SearchActivity.TAG_HISTORY, Arrays.asList("公交", "灯会"));
        start();
        // Clearing empties the shown list and the saved list, and hides the clear button.
        search.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, words(R.id.rv_search_history).size());
        assertEquals(View.GONE, search.findViewById(R.id.btn_delete).getVisibility());
        assertTrue(history().isEmpty());
    }

    @Test
    public void anEmptySearchIsRefused() throws InterruptedException {
        start();
        // A blank "  " counts as empty and gives a toast. The 300 ms sleep and idle give any late
        // result time to appear, yet the list stays empty and hidden.
        type("  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(search.getMainLooper()).idle();
        assertTrue(results().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.rv_search_list).getVisibility());
    }
}
