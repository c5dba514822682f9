/*
 * Shows a pull-to-refresh grid of photo items that are fetched as JSON from the server's photo
 * list endpoint, and opens a PhotoGallery for a tapped item. On creation it fills the grid from a
 * cached JSON file, then starts a LoadNewsAsyncTack for page 0. Pulling from the top reloads page
 * 0, and pulling from the bottom requests the page numbered by the current item count. Each task
 * fetches on a background thread and writes page-0 responses back to the cache file. On the UI
 * thread it then parses the JSON through updateAdapter into mNewsData, the list the grid adapter
 * shares, and notifies the adapter.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.custom.CustomPhotoListAdapter;
import com.nordato.insuining.lazyload.FileLoader;
import com.nordato.insuining.pull.lib.PullToRefreshBase;
import com.nordato.insuining.pull.lib.PullToRefreshGridView;
import com.nordato.insuining.services.SyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoActivity extends Activity {

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private CustomPhotoListAdapter saImageItems;
    private SyncHttp s;

    /**
     * Base name of the cache file: doInBackground writes asyncFileName + ".json", which is the
     * same name onCreate reads at startup.
     */
    private final String asyncFileName = "1086";

    /**
     * Set from the response's "ret" field by updateAdapter; a value above zero means the
     * "data.newslist" array is parsed, and anything else shows a toast instead.
     */
    int retNum = 0; //正常消息条数

    /**
     * Rows backing the grid adapter, each map holding ItemID, ItemImage and ItemText; it is
     * changed in updateAdapter, which runs on the UI thread and is followed by
     * notifyDataSetChanged.
     */
    List<HashMap<String, Object>> mNewsData = new ArrayList<HashMap<String, Object>>();

    private FileLoader fileLoader;

    private JSONObject jsonObject;

    private static ProgressBar headerProgress; //顶部刷新图标
    private static Button photomain_refresh; //顶部刷新按钮
    private static Button photomain_titlebar_back; //顶部返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_main);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photo_gridview);
        mGridView = mPullRefreshGridView.getRefreshableView();
        s = new SyncHttp();
        fileLoader = new FileLoader(this);

        headerProgress = (ProgressBar) findViewById(R.id.photomain_refresh_progress);
        photomain_refresh = (Button) findViewById(R.id.photomain_titlebar_refresh);
        photomain_titlebar_back = (Button) findViewById(R.id.photomain_titlebar_back);

        //刷新按钮，点击事件
        photomain_refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the refreshing state and reloads page 0, which replaces the current rows
                // rather than appending.
                mPullRefreshGridView.setRefreshing(1086);
                new LoadNewsAsyncTack().execute(0);
            }
        });
        //返回按钮，点击事件
        photomain_titlebar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoActivity.this.finish();
            }
        });
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefreshTop() {
                new LoadNewsAsyncTack().execute(0);
            }

            @Override
            public void onRefreshBottom() {
                // The current item count is sent as the page value, so with 20 items loaded the
                // request carries page=20; any nonzero value also makes the task append instead of
                // clearing.
                new LoadNewsAsyncTack().execute(mNewsData.size());
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                String aid, cid;
                // position indexes mNewsData directly because the adapter was built over that same
                // list.
                map = mNewsData.get(position);
                aid = (String) map.get("ItemID");
                // The category passed on is fixed and matches the one sent in the list request.
                cid = "1086";

                Intent intent = new Intent(PhotoActivity.this, PhotoGallery.class);
                intent.putExtra("aid", aid);
                intent.putExtra("cid", cid);
                Log.e("aid", aid);
                startActivity(intent);
            }
        });

        // 设置GridView的适配器
        saImageItems = new CustomPhotoListAdapter(this, mNewsData,
                R.layout.photo_grid_item, new String[]{"ItemID",
                "ItemImage", "ItemText"}, new int[]{
                R.id.PhotoItemID, R.id.PhotoItemImage,
                R.id.PhotoItemText});

        //缓存
        mGridView.setAdapter(saImageItems);
        // Shows cached rows before the network reply arrives; passing true to updateAdapter
        // empties the list first.
        jsonCahce = fileLoader.ReadFromFile("1086.json"); //读取cache文件
        if (jsonCahce != "" && jsonCahce != null) {
            updateAdapter(jsonCahce, true);
            saImageItems.notifyDataSetChanged();
        }
        // This page-0 fetch replaces the cached rows once it completes.
        new LoadNewsAsyncTack().execute(0);
        mPullRefreshGridView.setRefreshing(1086);

    }

    /**
     * Sends page as the page query parameter and returns the raw JSON body, or null when the HTTP
     * call throws, because the exception is swallowed here.
     */
    private String getSpecCatNews(int cid, List<HashMap<String, Object>> newsList, int page) throws Exception {
        String jsonFile = null;
        try {
            jsonFile = s.httpGet(Constant.Host_Domain + "GetPhotoList.aspx", "cid=1086&page=" + page);
        } catch (Exception e) {
        }
        return jsonFile;
    }

    private HashMap<String, Object> map;
    private String jsonCahce;

    @SuppressWarnings("unchecked")
    private void updateAdapter(String result, Boolean IsClear) {

        if (IsClear) mNewsData.clear();
        try {
            jsonObject = new JSONObject(result);
            retNum = jsonObject.getInt("ret");
            if (retNum > 0) {
                final JSONArray newslistArray = jsonObject.getJSONObject("data").getJSONArray("newslist");
                for (int i = 0; i < newslistArray.length(); i++) {
                    final JSONObject newsObject = (JSONObject) newslistArray.opt(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ItemID", newsObject.getString("ArticleID"));
                    map.put("ItemImage", newsObject.getString("pic"));
                    map.put("ItemText", newsObject.getString("title"));
                    mNewsData.add(map);
                }
            } else {
                Toast.makeText(PhotoActivity.this, "\u5a0c\u2103\u6e41\u93c7\u6751\ue64b\u93c1\u7248\u5d41", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("e", e.toString());
            Toast.makeText(PhotoActivity.this, "\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6 \u7487\u98ce\u25e2\u935a\u5ea1\u5540\u7487\u66ea\u7d12", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one page, with params[0] as the page value and 0 meaning replace the list and rewrite
     * the cache. The background step only fetches and caches, and onPostExecute applies the result
     * on the UI thread.
     */
    private class LoadNewsAsyncTack extends AsyncTask<Object, Integer, String> {

        /**
         * Decided in doInBackground and read in onPostExecute, which the task framework runs
         * afterwards.
         */
        boolean isClear = true;
        String db = null;

        /**
         * Swaps the refresh button for the progress bar until onPostExecute restores them.
         */
        protected void onPreExecute() {
            photomain_refresh.setVisibility(View.GONE);
            headerProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected String doInBackground(Object... params) {
            // 第0页时清空原有数据
            if (((Integer) params[0]) == 0) {
                isClear = true;
            } else {
                isClear = false;
            }
            try {
                // Only a page-0 response is written to the cache, so the cache file holds a first
                // page for onCreate to show at the next startup.
                db = getSpecCatNews(1086, mNewsData, (Integer) params[0]);
                //存入cache
                if (db != "" && db != null && isClear)
                    fileLoader.WriteToFile(asyncFileName + ".json", db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return db;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the UI thread. A null or empty result shows a failure toast, but the pull
         * indicator, the adapter and the header buttons are reset in either case.
         */
        protected void onPostExecute(String result) {
            if (result != null && result != "") {
                try {
                    updateAdapter(result, isClear);
                } catch (Exception e) {
                    Toast.makeText(PhotoActivity.this, "\u7f03\u6220\u7cb6\u95bf\u6b12\ue1e4  \u7487\u98ce\u25e2\u935a\u5ea1\u5540\u7487\u66ea\u7d12", Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(PhotoActivity.this, "\u6769\u70b4\u5e34\u7f03\u6220\u7cb6\u6fb6\u8fab\u89e6 \u7487\u950b\ue5d1\u93cc\u30e7\u7d89\u7f01\u6ec8\u647c\u93ba\ufffd", Toast.LENGTH_SHORT)
                        .show();
            }
            mPullRefreshGridView.onRefreshComplete();
            saImageItems.notifyDataSetChanged();
            headerProgress.setVisibility(View.GONE);
            photomain_refresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the statistics library.
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
