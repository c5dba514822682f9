/*
 * Covers the local info screens under Robolectric, with ServerRule serving their data. The tests
 * check category counts for the chosen area, the entry list of a category, dialing an entry's
 * number, and the search screen. The area is chosen through the popup opened from the tv_value
 * label. A chosen area travels from InfoListActivity back to InfoActivity as the activity result,
 * and the category counts must follow it.
 */
package com.nordato.insuining;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Rows must be maps with String values under the given key.
     */
    private static List<String> column(ListView list, String key) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) values.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
        return values;
    }

    /** Opens the area pop-up from the area label and picks the area at that position. */
    private static void pickArea(TextView label, int position) {
        label.performClick();
        // The application's latest popup is taken to be the area list just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, position, position);
    }

    @Test
    public void theCategoriesCountTheEntriesOfTheChosenArea() throws InterruptedException {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.info_list);
        // The first load has finished once all four categories are listed.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(List.of("医院", "银行", "客运", "便民热线"), column(list, "title"));
        // Totals are shown wrapped in parentheses.
        assertEquals(List.of("(4)", "(2)", "(2)", "(3)"), column(list, "total"));

        TextView area = info.findViewById(R.id.tv_value);
        // Position 3 in the area list is 射洪, which the label check confirms.
        pickArea(area, 3);
        assertEquals("射洪", area.getText().toString());
        // 射洪's hospital, and the two city-wide lines
        ServerRule.waitFor(() -> List.of("(1)", "(0)", "(0)", "(2)").equals(column(list, "total")));
    }

    @Test
    public void aCategoryListsItsEntriesOfTheAreaAndATapDialsTheNumber() throws InterruptedException {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView categories = info.findViewById(R.id.info_list);
        ServerRule.waitFor(() -> categories.getAdapter().getCount() == 4);
        categories.performItemClick(null, 0, 0);
        Intent open = shadowOf(info).getNextStartedActivity();
        // The first category opens its entries with pid 1.
        assertEquals("1", open.getStringExtra("pid"));

        InfoListActivity entries = Robolectric.buildActivity(InfoListActivity.class, open).setup().get();
        ListView list = entries.findViewById(R.id.info_list);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("船山区德胜西路127号", column(list, "addr").get(0));
        // Position 4 in the area list narrows the entries to a single hospital.
        pickArea(entries.findViewById(R.id.tv_value), 4);
        ServerRule.waitFor(() -> List.of("蓬溪县人民医院").equals(column(list, "title")));

        list.performItemClick(null, 0, 0);
        Intent dial = shadowOf(entries).getNextStartedActivity();
        // An entry with a number is dialed by starting ACTION_DIAL with a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0825-5422000", dial.getData().toString());

        // back on the categories, which now count 蓬溪's entries
        entries.findViewById(R.id.info_titlebar_back).performClick();
        // Back ends the entry list with result code 1; the test then delivers that result to
        // InfoActivity itself through receiveResult.
        assertEquals(1, shadowOf(entries).getResultCode());
        shadowOf(info).receiveResult(open, shadowOf(entries).getResultCode(), shadowOf(entries).getResultIntent());
        assertEquals("蓬溪", ((TextView) info.findViewById(R.id.tv_value)).getText().toString());
        ServerRule.waitFor(() -> List.of("(1)", "(0)", "(0)", "(2)").equals(column(categories, "total")));
    }

    @Test
    public void anEntryWithoutANumberDialsNothing() throws InterruptedException {
        // The entry list is opened directly with pid 4 and areaid 1, without going through
        // InfoActivity.
        Intent open = new Intent().putExtra("pid", "4").putExtra("areaid", "1");
        InfoListActivity entries = Robolectric.buildActivity(InfoListActivity.class, open).setup().get();
        ListView list = entries.findViewById(R.id.info_list);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 3);
        // The position is found by title, so the test does not depend on the order of the entries.
        int last = column(list, "title").indexOf("船山区政务服务中心");
        list.performItemClick(null, last, last);
        // No started activity means the tap on an entry without a number did nothing.
        assertNull(shadowOf(entries).getNextStartedActivity());
    }

    @Test
    public void theSearchFindsEntriesByNameOrAddress() throws InterruptedException {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.bt_sendmsg).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        // The search is opened with tag info, which marks the info screen as its source.
        assertEquals("info", open.getStringExtra("tag"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.search_keyword)).setText("船山区 路");
        search.findViewById(R.id.search_button).performClick();
        // Runs the work that the click posted to the main looper before waiting for results.
        shadowOf(search.getMainLooper()).idle();
        ListView found = search.findViewById(R.id.info_search_list);
        ServerRule.waitFor(() -> found.getAdapter().getCount() == 4);
        assertEquals(List.of("遂宁市中心医院", "遂宁市第一人民医院", "遂宁银行营业部", "遂宁汽车客运总站"), column(found, "title"));
    }
}
