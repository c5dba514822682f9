/*
 * Tests the channel subscription popup. setData fills the caller's list with the subscribed
 * channels. Tapping an unsubscribed channel in the grid and then the back button posts a
 * ChannelSubscribeEvent that carries the new list. A later setData with server data keeps the
 * saved choice instead of the server's flags. Before each test the stored home channels are
 * deleted, so no saved choice is present at the start.
 */
package com.nordato.insuining.library.view.subscribeview;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.nordato.insuining.R;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.ChannelSubscribeEvent;
import com.nordato.insuining.library.type.TRSChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribePopWindowTest {

    /** The shared database may hold the server's channels from another test; the saved choice starts empty. */
    @Before
    public void forgetTheSavedChannels() {
        TRSChannelDao dao = new TRSChannelDao();
        for (TRSChannel channel : dao.getChannelsByCategory("首页")) dao.delete(channel);
    }

    /**
     * Builds channels that use the title both as id and as title, each with its own list URL.
     */
    private static List<TRSChannel> serverChannels(String... titles) {
        List<TRSChannel> list = new ArrayList<>();
        for (String t : titles) {
            // 遂宁 is fixed, 文旅 starts unsubscribed, the rest subscribed
            list.add(new TRSChannel(0, t, t, "0", null, "https://app.example/list/" + t + ".json",
                    "遂宁".equals(t) ? 1 : 0, "文旅".equals(t) ? 0 : 1, 0, 0));
        }
        return list;
    }

    /**
     * Reduces channels to their titles, so lists can be compared in order.
     */
    private static List<String> titles(List<TRSChannel> channels) {
        List<String> titles = new ArrayList<>();
        for (TRSChannel c : channels) titles.add(c.getTitle());
        return titles;
    }

    @Test
    public void aSubscribedChannelIsSavedAndKeptWhenTheListIsLoadedAgain() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<TRSChannel> myChannels = new ArrayList<>();
        // myChannels is filled in place by the popup.
        SubscribePopWindow popup = new SubscribePopWindow(activity, myChannels);
        popup.setData(serverChannels("遂宁", "时政", "文旅", "民生"));
        // 文旅 is left out because it starts unsubscribed.
        assertEquals(Arrays.asList("遂宁", "时政", "民生"), titles(myChannels));

        List<ChannelSubscribeEvent> events = new ArrayList<>();
        // Subscribing before the popup opens catches every event it posts.
        RxBus.getDefault().toObserverable(ChannelSubscribeEvent.class).subscribe(events::add);
        popup.showAsDropDown(activity.findViewById(android.R.id.content));
        // The popup is taken from the windows the application recorded as shown, so its grid can
        // be found.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = window.getContentView().findViewById(R.id.subscribe_recycler_view);
        // An exact size followed by layout binds holders, so findViewHolderForAdapterPosition
        // finds them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // header, 3 of mine, header, then 文旅
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The click moves 文旅 between the sections, so the grid is laid out again before its header
        // is looked up.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The back button sits in the header at position 0.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_channel_back).performClick();

        // Only the last event is checked.
        ChannelSubscribeEvent event = events.get(events.size() - 1);
        assertEquals(3, event.getType());
        assertEquals(0, event.getPosition());
        // 文旅 is appended after the channels that were already subscribed.
        assertEquals(Arrays.asList("遂宁", "时政", "民生", "文旅"), titles(event.getTRSChannels()));

        // after a restart the server's flags don't undo the saved choice; a dropped channel goes
        List<TRSChannel> reloaded = new ArrayList<>();
        // The server again lists 文旅 as unsubscribed and no longer lists 民生.
        new SubscribePopWindow(activity, reloaded).setData(serverChannels("遂宁", "时政", "文旅"));
        // The saved choice keeps 文旅, and 民生 is gone because the server dropped it.
        assertEquals(Arrays.asList("遂宁", "时政", "文旅"), titles(reloaded));
    }
}
