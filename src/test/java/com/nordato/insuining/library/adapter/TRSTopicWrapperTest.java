/*
 * Checks that a topic-header wrapper around a list adapter passes clicks to the inner adapter's
 * listener, both for the list rows and for the topic pager in its header. A real activity hosts a
 * RecyclerView that is measured and laid out, so that a view holder exists for each adapter
 * position before the test clicks on them. Every click is recorded as "title@position". Comparing
 * that record shows which item and which position the listener received, in the order the clicks
 * happened.
 */
package com.nordato.insuining.library.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.type.TRSNewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TRSTopicWrapperTest {

    /**
     * Only the title is set, because the listener records nothing else.
     */
    private static TRSNewsItem item(String title) {
        TRSNewsItem item = new TRSNewsItem();
        item.setTitle(title);
        return item;
    }

    @Test
    public void clicksUnderTheTopicHeaderReachTheListenerWithTheListsOwnItemAndPosition() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CommonAdapter<TRSNewsItem> inner = new CommonAdapter<TRSNewsItem>(activity, R.layout.lib_item_channel) {
            @Override
            protected void convert(ViewHolder holder, TRSNewsItem item, int position) {
                // Binds the title into the channel row layout, so each row shows which item it
                // holds.
                holder.setText(R.id.tv_channel, item.getTitle());
            }
        };
        List<String> clicks = new ArrayList<>();
        inner.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<TRSNewsItem>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, TRSNewsItem item, int position) {
                // Title and position go into one string, so a single list comparison checks the
                // item, its position and the order of the clicks.
                clicks.add(item.getTitle() + "@" + position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, TRSNewsItem item, int position) {
                return false;
            }
        });
        TRSTopicWrapper wrapper = new TRSTopicWrapper(activity, inner);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(wrapper);
        activity.setContentView(list);

        // The inner rows, the topic items, the topic header view and the footer are all added
        // before layout, so the first layout binds every position.
        inner.addDataAll(Arrays.asList(item("第一条"), item("第二条")));
        wrapper.addTopic(Arrays.asList(item("专题一")));
        wrapper.addTopicView();
        wrapper.addFootView(new TextView(activity));
        // An exact 1080 by 3000 size is tall enough for all four rows to be laid out; without
        // measure and layout, findViewHolderForAdapterPosition would find no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);

        // Four positions: the topic header at 0, the two list rows at 1 and 2, and the footer at
        // 3.
        assertEquals(4, wrapper.getItemCount());
        // Adapter position 2 is the second list row, and the listener gets it as position 1 in the
        // inner list, so the header offset has been taken off.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The header at position 0 holds the topic ViewPager; clicking its first page reports the
        // topic item at position 0 of the topic list.
        View topicPager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vp_topic);
        ((android.support.v4.view.ViewPager) topicPager).getChildAt(0).performClick();
        assertEquals(Arrays.asList("第二条@1", "专题一@0"), clicks);
    }
}
