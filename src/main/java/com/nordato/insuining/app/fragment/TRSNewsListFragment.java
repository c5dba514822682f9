/*
 * Shows a paged news list whose pages are fetched as JSON and parsed with a shared Gson into
 * TRSNewsItem lists. It does this through hooks overridden from TRSListFragment. On the first
 * page, district blocks from the response are turned into extra items and spliced into the list at
 * their configured positions. Items are matched against a local TRSNewsItemDao table by url and
 * channelId, so a stored read (click) flag is carried onto freshly loaded items. A click marks the
 * item read in the table, greys its title, may update the user's favourites and sends a read-count
 * request.
 */
package com.nordato.insuining.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.adapter.HomeNewsAdapter;
import com.nordato.insuining.app.dao.TRSNewsItemDao;
import com.nordato.insuining.app.fragment.base.TRSListFragment;
import com.nordato.insuining.app.utils.ClickNaviUtil;
import com.nordato.insuining.app.utils.UserFavHelper;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.type.District;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TRSNewsListFragment extends TRSListFragment {

    protected Gson                        mGson;

    private TRSNewsItemDao mDao;


    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three parse methods use this Gson, so it must exist before any page is parsed; the
        // registered ItemJsonDeserializer handles every TRSNewsItem inside a parsed TRSOldNews.
        mGson = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>()).create();

        // One DAO instance is shared by restore() and the click listener to read and write the
        // stored read flags.
        mDao = new TRSNewsItemDao();

    }



    @Override
    protected RecyclerView.LayoutManager getLayoutManager(){
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected MultiItemTypeAdapter getAdapter () {

        return new HomeNewsAdapter(getActivity(), mRecyclerView);



    }



    @Override
    protected String getRequestUrl (int initPageIndex) {

        // Page 0 uses the base URL unchanged.
        if(initPageIndex==0){
            return getUrl();
        }
        // The page number is inserted before the last dot, e.g. ".../index.json" with page 2
        // becomes ".../index_2.json"; the URL is expected to contain a dot.
        return getUrl().substring(0,getUrl().lastIndexOf("."))+"_"+String.valueOf(initPageIndex)+".json";
    }

    @Override
    protected List parseData (String json) {

        String respString = null;
        try {
            // The payload sits under the "response" key; if it is missing or the JSON is
            // malformed, the stack trace is printed and respString stays null.
            respString = new JSONObject(json).getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TRSOldNews response = mGson.fromJson(respString, TRSOldNews.class);

        // page_index arrives as a string and is parsed to compare it with the initial page index.
        int currentPage = Integer.valueOf(response.page_info.page_index);

        // District blocks are merged only into the first page, so later pages carry plain items.
        if (currentPage == getInitPageIndex()) {
            if (response.district != null && response.district.size() > 0) {
                for (int i = 0; i < response.district.size(); i++) {
                    District district = response.district.get(i);
                    TRSNewsItem item = new TRSNewsItem();
                    item.setTitle(district.getDistrict_title());
                    item.setSubNews(district.getDistrict_datas());
                    // The show type is shifted by 20 to form the item's doc type, e.g. showType 1
                    // gives docType "21".
                    item.setDocType(String.valueOf(district.getShowType() + 20));
                    // When the response has no datas list, the district items are dropped.
                    if (response.datas != null) {
                        // district_position is 1-based. With 5 items, position 3 inserts at index
                        // 2, while position 8 appends. Earlier insertions in this loop shift the
                        // indices seen by later districts.
                        if (response.datas.size() < district.getDistrict_position()) {
                            response.datas.add(item);
                        } else {
                            response.datas.add(district.getDistrict_position() - 1, item);
                        }
                    }
                }
            }
        }
        return response.datas;
    }

    @Override
    protected List parseTopic (String json) {

        String respString = null;
        try {
            respString = new JSONObject(json).getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TRSOldNews response = mGson.fromJson(respString, TRSOldNews.class);
        // Only the topic list is taken from the response; page info and districts are ignored
        // here.
        return response.topic_datas;
    }



    @Override
    protected int parsePageCount (String json) {

        String respString = null;
        try {
            respString = new JSONObject(json).getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TRSOldNews response = mGson.fromJson(respString, TRSOldNews.class);

        // page_count is a string in the payload; a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(response.page_info.page_count);




    }


    @Override
          protected List restoreData(List data) {
        // Ordinary list items are flagged as non-topic.
        return restore(data, false);
    }

    @Override
    protected void restoreTopic(List data) {
        restore(data, true);
    }


    /**
     * 标记条目类型，并与数据库中的已读状态同步
     */
    private List restore (List data, boolean isTopic) {
        // A null or empty list yields null rather than the list itself.
        if (data == null || data.size() == 0) {
            return null;
        }


        for (Object object : data) {
            TRSNewsItem news = (TRSNewsItem) object;
            news.setChannelId(news.getChannelId());
            // The topic flag records whether the item came from the topic list or the main list.
            news.setTopic(isTopic);
        }

        // This database work runs on whichever thread calls restore.
        for (Object object : data) {
            TRSNewsItem item = (TRSNewsItem) object;
            // When a stored row exists, its click flag is copied onto the fresh item so read state
            // survives a reload; new items are inserted so later loads and clicks can find them.
            TRSNewsItem another = getItemInDb(item);
            if (another != null) {
                item.setClick(another.isClick());
                mDao.update(another);
            } else
                mDao.add(item);
        }


        return data;
    }

    private TRSNewsItem getItemInDb(TRSNewsItem item){
        // The lookup matches both url and channelId, and when several rows match, the first is
        // used.
        List<TRSNewsItem> result = mDao.queryByColumn("url", item.getUrl(),"channelId", item.getChannelId());

        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    @Override
    protected MultiItemTypeAdapter.OnItemClickListener getItemListener () {
        return new MultiItemTypeAdapter.OnItemClickListener<TRSNewsItem>() {
            @Override
            public void onItemClick (View view, RecyclerView.ViewHolder holder, TRSNewsItem o, int position) {
                // Navigation happens first; the database and network work below does not delay it.
                ClickNaviUtil.click(getActivity(), o);

                // The lookup runs on the calling thread, and only the update goes to a new thread.
                // An item with no stored row gets no read flag saved.
                final TRSNewsItem another = getItemInDb(o);
                new Thread(() -> {
                    if (another != null){
                        another.setClick(true);
                        mDao.update(another);
                    }
                }).start();

                // The title is greyed at once, so the item looks read without reloading the list;
                // the activity check avoids calling getResources when the fragment has no
                // activity.
                TextView tvTitle= (TextView) holder.itemView.findViewById(R.id.tv_news_title);
                if(getActivity()!=null){

                    tvTitle.setTextColor(getActivity().getResources().getColor(R.color.common_tv_grey));
                }


                // The favourites update runs only for a logged-in AVUser and an item with a
                // non-empty tag.
                if(AVUser.getCurrentUser()!=null&&!TextUtils.isEmpty(o.getTag()))

                        UserFavHelper.instance.updateUserFav(o.getChannelId(),o.getTag(),o.getId());



                // The item id is appended directly to the read-count address.
                String url="https://api.portal.example/readcount" + o.getId();
                // The read-count response and a failure are ignored. The subscription is kept in
                // mCompositeSubscription with the fragment's other requests.
                Subscription readSubscription=TRSHttpUtil.getInstance().loadString(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                        }, e -> {
                        });
                mCompositeSubscription.add(readSubscription);
            }

            @Override
            public boolean onItemLongClick (View view, RecyclerView.ViewHolder holder, TRSNewsItem o, int position) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration () {
        // No item decoration is used for this list.
        return null;
    }

    @Override
    protected void onDataReceived (int currentPageIndex, List topic, List dataList) {

        // A page whose index equals the initial index is treated as a refresh.
        boolean refresh = currentPageIndex == getInitPageIndex() ? true : false;

        if (refresh) {
            // On a refresh, topics and items are cleared, the topic header is rebuilt or removed
            // depending on whether topics arrived, and the footer is reset to the loading text and
            // re-added.
            mTopicWrapper.clearTopic();
            mRecyclerAdapter.clearData();
            if (topic != null && topic.size() > 0) {
                mTopicWrapper.addTopic(topic);
                mTopicWrapper.addTopicView();
            } else {
                mTopicWrapper.deleteTopicView();
            }
            mFooterText.setText(R.string.loading);
            mTopicWrapper.addFootView(mFooter);
        } else {
            // The index follows the later page received; a refresh leaves it unchanged.
            mCurrentPageIndex = currentPageIndex;
        }

        // Reaching the last page switches the footer text, e.g. with mPageCount 3 the footer
        // changes once mCurrentPageIndex is 2.
        if (mPageCount - 1 == mCurrentPageIndex)
            mFooterText.setText(R.string.load_all);
        mRecyclerAdapter.addDataAll(dataList);
        // The notification goes to the adapter set on the RecyclerView after the new items are
        // appended.
        mRecyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onResume(){
        super.onResume();
        // When the font-size setting reports a change, the whole list is reloaded so items are
        // redrawn.
        if(SettingUtil.getChangeFont(getActivity())){
            refreshData();
        }

    }





}
