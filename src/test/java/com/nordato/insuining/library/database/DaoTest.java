/*
 * Exercises the DAOs against the database the test application opens. A news item is added, then
 * updated, then looked up by two columns. A channel's topic items are deleted while its list items
 * stay. An offline resource is saved, updated and looked up by its URL.
 */
package com.nordato.insuining.library.database;

import com.nordato.insuining.app.dao.TRSNewsItemDao;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.database.dao.TRSOfflineResourceDao;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOfflineResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void aNewsItemIsSavedUpdatedAndFoundByUrlAndChannel() {
        TRSNewsItemDao dao = new TRSNewsItemDao();
        TRSNewsItem item = new TRSNewsItem();
        item.setId("dao-1");
        item.setTitle("遂宁新闻");
        item.setUrl("https://app.example/article/dao-1.html");
        item.setChannelId("c1");
        // The item is added first and then changed and updated, so the click flag checked later
        // can only come from update.
        dao.add(item);
        item.setClick(true);
        dao.update(item);

        // Column names and values alternate in pairs, and a row must match both pairs, which is
        // why the same URL under channel "other" finds nothing.
        List<TRSNewsItem> found = dao.queryByColumn("url", item.getUrl(), "channelId", "c1");
        assertEquals(1, found.size());
        assertEquals("遂宁新闻", found.get(0).getTitle());
        assertTrue(found.get(0).isClick());
        assertTrue(dao.queryByColumn("url", item.getUrl(), "channelId", "other").isEmpty());
    }

    @Test
    public void aChannelsTopicItemsAreDeletedAndItsListItemsKept() {
        TRSChannelDao channelDao = new TRSChannelDao();
        // The channel is stored before any item points to it through setChannel.
        TRSChannel channel = new TRSChannel(0, "dao-ch", "时政", "0", null, "u", 0, 1, 0, 0);
        channelDao.add(channel);
        TRSNewsItemDao dao = new TRSNewsItemDao();
        // Two items in the same channel, one marked as a topic and one not, so the deletion below
        // can be told apart.
        for (boolean topic : new boolean[]{true, false}) {
            TRSNewsItem item = new TRSNewsItem();
            item.setId(topic ? "dao-topic" : "dao-list");
            item.setTopic(topic);
            item.setChannel(channel);
            dao.add(item);
        }
        // Deletes by the channel_id column, matched against the channel's c_id, and by isTopic
        // true, so only the topic item goes.
        dao.deleteByColumn("channel_id", channel.getC_id(), "isTopic", true);
        assertTrue(dao.queryByColumn("id", "dao-topic").isEmpty());
        assertEquals(1, dao.queryByColumn("id", "dao-list").size());
    }

    @Test
    public void anOfflineResourceIsFoundByItsUrlOnly() {
        TRSOfflineResourceDao dao = new TRSOfflineResourceDao();
        TRSOfflineResource res = new TRSOfflineResource();
        res.res_url = "https://app.example/img/a1.png";
        res.res_path = "/cache/Offline/x";
        // Add and then update with a new path; the lookup must return the path that update wrote.
        dao.add(res);
        res.res_path = "/cache/Offline/y";
        dao.update(res);
        assertEquals("/cache/Offline/y", dao.queryResourceByUrl("https://app.example/img/a1.png").res_path);
        // An unknown URL yields null rather than an exception.
        assertNull(dao.queryResourceByUrl("https://app.example/img/none.png"));
    }
}
