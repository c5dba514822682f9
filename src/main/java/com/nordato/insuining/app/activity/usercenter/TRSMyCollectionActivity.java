/*
 * Lists the current user's saved items. getNewsList queries the LeanCloud Collect class for rows
 * whose user is the current AVUser and loads them into TRSCollectioinAdapter. Each row keeps its
 * news item as JSON under dictValue, which the shared gson (built with ItemJsonDeserializer for
 * TRSNewsItem) parses both when the row is drawn and when it is clicked. A click maps the item's
 * click type to a web page, image browser or video detail screen.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.app.activity.VideoDetailActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.ImageLoaderUtil;
import com.nordato.insuining.library.util.TimeUtil;
import com.nordato.insuining.library.view.RecycleViewDivider;

import java.util.List;

/**
 * Description:我的收藏
 */

public class TRSMyCollectionActivity extends TRSFragmentActivity {

    /**
     * Built in onCreate before the list is loaded; both the adapter's convert and the click
     * listener rely on it.
     */
    private Gson gson;
    private MultiItemTypeAdapter mRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().
                registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>()).create();
        initView();
        getNewsList();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_my_collection;
    }

    @Override
    public String setTitle() {
        return "我的收藏";
    }

    private void initView() {
        mRecyclerAdapter = new TRSCollectioinAdapter(TRSMyCollectionActivity.this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_collection);
        recyclerView.setAdapter(mRecyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        mRecyclerAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<AVObject>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, AVObject item, int position) {
                // The row is parsed again from dictValue on each click instead of reusing the
                // object built during binding.
                TRSNewsItem newsItem = gson.fromJson(item.getJSONObject("dictValue").toString(), TRSNewsItem.class);
                String clickType = newsItem.getClickType();
                // map the item's click type to the kind of detail page to open
                int clickTypeValue;
                // For example "3" maps to 1 and opens the web page, "5" maps to 3 and opens the
                // video page, and an unknown type maps to -1, so the click does nothing.
                switch (clickType) {
                    case "1":
                        clickTypeValue = 0;
                        break;
                    case "2":
                        clickTypeValue = 2;
                        break;
                    case "3":
                        clickTypeValue = 1;
                        break;
                    case "4":
                        clickTypeValue = 4;
                        break;
                    case "5":
                        clickTypeValue = 3;
                        break;
                    default:
                        clickTypeValue = -1;
                        break;
                }

                // Values 0 and 1 share the web view, and 3 and 4 share the video page.
                switch (clickTypeValue) {
                    case 0:
                    case 1:
                        WebViewActivity.startWebViewActivity(TRSMyCollectionActivity.this, newsItem);
                        break;
                    case 2:
                        TRSImageBrowserActivity.startImageBrowserActivity(TRSMyCollectionActivity.this, newsItem);
                        break;
                    case 3:
                    case 4:
                        VideoDetailActivity.startVideoDetailActivity(TRSMyCollectionActivity.this, newsItem, false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, AVObject item, int position) {
                // Long clicks are not consumed.
                return false;
            }
        });
    }

    private void getNewsList() {
        AVQuery<AVObject> query = new AVQuery<>("Collect");
        // Filtering on the current user pointer limits the results to this user's Collect rows.
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Only a non-empty result replaces the list; an error or an empty result leaves
                // whatever was shown, which on first load is an empty list.
                if (list != null && list.size() > 0) {
                    mRecyclerAdapter.clearData();
                    mRecyclerAdapter.addDataAll(list);
                    mRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Draws each Collect row with the shared news-item layout: the title, the formatted time and
     * the first image.
     */
    private class TRSCollectioinAdapter extends CommonAdapter<AVObject> {

        public TRSCollectioinAdapter(Context context) {
            super(context, R.layout.prj_list_item_news);
        }

        @Override
        protected void convert(ViewHolder holder, AVObject item, int position) {
            TRSNewsItem newsItem = gson.fromJson(item.getJSONObject("dictValue").toString(), TRSNewsItem.class);
            holder.setText(R.id.tv_news_title, newsItem.getTitle());
            holder.setText(R.id.tv_news_date, TimeUtil.stringToDate(newsItem.getTime()));

            ImageView imageView = holder.getView(R.id.img_news_image);
            // Items without images pass an empty URL together with the 4:3 default image resource.
            String imgUrl = newsItem.getImages() == null || newsItem.getImages().size() <= 0 ? "" : newsItem.getImages().get(0);
            ImageLoaderUtil.loadImage(mContext, imgUrl, imageView, R.mipmap.bg_default_4_3);
        }
    }
}
