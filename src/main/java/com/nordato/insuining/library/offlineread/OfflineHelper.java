/*
 * Collects the article URLs of every visible channel, one channel after another, and refreshes the
 * stored news items along the way. getHtmlUrl starts with the first channel. Each fetch loads that
 * channel's JSON list, replaces its stored items, and appends each item's URL to urls. Its
 * terminate hook then starts the next channel through current_index. After the last channel, the
 * whole list is posted on the RxBus as a FetchHtmlUrlFinishEvent. The channel list is read once,
 * in the constructor.
 */
package com.nordato.insuining.library.offlineread;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.nordato.insuining.app.dao.TRSNewsItemDao;
import com.nordato.insuining.library.database.dao.TRSChannelDao;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.FetchHtmlUrlFinishEvent;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.TRSHttpUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OfflineHelper {

    public TRSChannelDao channelDao;
    public TRSNewsItemDao itemDao;
    public List<TRSChannel> channel_list;

    /**
     * Position in channel_list of the channel being fetched; both the subscriber and the terminate
     * hook read it, and only the terminate hook advances it.
     */
    public int current_index = 0;

    /**
     * Shared across all channels in fetch order, with each channel's topic items ahead of its
     * regular items.
     */
    public List<String> urls = new ArrayList<>();

    /**
     * Registering the field-matching deserializer lets each TRSNewsItem inside the list payload be
     * filled through SerializedName alternates.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>())
            .create();

    public OfflineHelper() {
        channelDao = new TRSChannelDao();
        channel_list = channelDao.queryVisibleChannel();
        itemDao = new TRSNewsItemDao();
    }

    public void getHtmlUrl() {
        Log.v("OfflineRead", "START");
        // Needs at least one visible channel, and index 0 has to match the initial current_index
        // so the terminate hook advances from the right channel.
        fetch(channel_list.get(0).getUrl());
    }

    private void fetch(String url) {
        // doOnTerminate runs on both completion and error, so a failed channel still moves on to
        // the next one. The finish event is still posted at the end. Everything runs on the one io
        // thread, so a channel's items are collected before its terminate hook moves on.
        TRSHttpUtil.getInstance().loadString(url).map(new Func1<String, TRSOldNews>() {
            @Override
            public TRSOldNews call(String json) {
                // 列表数据包在 "response" 里
                return gson.fromJson(gson.fromJson(json, JsonObject.class).get("response"), TRSOldNews.class);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                Log.v("OfflineRead", "current_index: " + current_index + "\n" +
                        "url: " + channel_list.get(current_index).getUrl());
                // Advanced before the check: with three channels, the third one's hook raises it
                // to 3, which equals the size, so the event is posted.
                current_index++;
                if (current_index < channel_list.size()) {
                    // Each channel starts a new subscription from inside the previous one's
                    // terminate hook, so channels never overlap.
                    fetch(channel_list.get(current_index).getUrl());
                } else {
                    Log.v("OfflineRead", "FINISH TOTAL: " + urls.size());
                    RxBus.getDefault().post(new FetchHtmlUrlFinishEvent(urls));
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Action1<TRSOldNews>() {
                               @Override
                               public void call(TRSOldNews trsOldNews) {
                                   // 清除该频道下的接口数据
                                   itemDao.deleteByColumn("channel_id", channel_list.get(current_index).getC_id(), "isTopic", true);
                                   if (trsOldNews.topic_datas != null) {
                                       // 重新保存接口数据
                                       restoreItemData(trsOldNews.topic_datas);
                                       for (int i = 0; i < trsOldNews.topic_datas.size(); i++) {
                                           TRSNewsItem item = trsOldNews.topic_datas.get(i);
                                           // Topic URLs go in before the channel's regular items.
                                           urls.add(item.getUrl());
                                       }
                                   }
                                   if (trsOldNews.datas != null) {
                                       restoreItemData(trsOldNews.datas);
                                       for (int i = 0; i < trsOldNews.datas.size(); i++) {
                                           TRSNewsItem item = trsOldNews.datas.get(i);
                                           urls.add(item.getUrl());
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }


    /**
     * Upserts by id: an item already stored is updated and any other item is added, with one query
     * per item.
     */
    private void restoreItemData(List<TRSNewsItem> list) {
        for (TRSNewsItem item : list) {
            if (isExistInDb(item)) {
                itemDao.update(item);
            } else {
                itemDao.add(item);
            }
        }
    }

    private boolean isExistInDb(TRSNewsItem item) {
        // A null or empty result means no stored row has that id.
        List<TRSNewsItem> queryList = itemDao.queryByColumn("id", item.getId());
        if (queryList == null || queryList.size() <= 0) {
            return false;
        }
        return true;
    }
}
