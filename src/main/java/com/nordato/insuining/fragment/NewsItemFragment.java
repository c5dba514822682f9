/*
 * Shows a paged news list for one category ("cid"), first from a cached JSON file and then from
 * the server. Each load runs in a LoadNewsAsyncTack given an offset and the cid string. Offset 0
 * replaces the list and rewrites the cache file, and any other offset appends. Load-more requests
 * start from the button, which disables itself while a page loads; scrolling to the bottom and
 * pulling up both click it only while it is enabled, and onPostExecute enables it again. Tapping a
 * row opens NewsDetailActivity with the article id and cid.
 */
package com.nordato.insuining.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.nordato.insuining.Constant;
import com.nordato.insuining.NewsDetailActivity;
import com.nordato.insuining.R;
import com.nordato.insuining.custom.CustomNewsListAdapter;
import com.nordato.insuining.lazyload.FileLoader;
import com.nordato.insuining.pull.lib.PullToRefreshBase;
import com.nordato.insuining.pull.lib.PullToRefreshListView;
import com.nordato.insuining.services.SyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItemFragment extends Fragment {
	private PullToRefreshListView newslist;
	private List<HashMap<String, Object>> mNewsData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter lvAdapter;
	private String jsonCahce;
	private JSONObject jsonObject;
	private Button mLoadmoreButton;
	private ProgressBar mIsLoading;
	private LayoutInflater mInflater;
	private SyncHttp s;
	private Integer mCid;

	private FileLoader fileLoader;
	private String asyncFileName;

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View contextView = inflater.inflate(R.layout.news_fragment, container, false);
		// 接收cid
		Bundle mBundle = getArguments();
		fileLoader = new FileLoader(contextView.getContext());
		// Bundle.getInt gives 0 when "cid" is missing. The cid also names the cache file, for
		// example cid 5 gives "5.json".
		mCid = mBundle.getInt("cid");
		s = new SyncHttp();
		mInflater = getLayoutInflater(mBundle);
		newslist = (PullToRefreshListView) contextView.findViewById(R.id.news_list);
		
		lvAdapter = new CustomNewsListAdapter(contextView.getContext(), mNewsData, R.layout.item_newslist, new String[] {
				"newslist_item_id", "newslist_item_title", "newslist_item_digest", "newslist_item_source", "newslist_item_ptime" }, new int[] {
				R.id.newslist_item_id, R.id.newslist_item_title, R.id.newslist_item_digest, R.id.newslist_item_source, R.id.newslist_item_ptime });
		//初始化缓存
		jsonCahce = fileLoader.ReadFromFile(Integer.toString(mCid) + ".json");
		// Cached data is shown before the network request so the list is not empty while it runs.
		// true replaces any rows already held.
		if (!"".equals(jsonCahce) && jsonCahce != null) {
			updateAdapter(jsonCahce,true);
		}
		// 开始服务器更新数据
		new LoadNewsAsyncTack().execute(0, Integer.toString(mCid));
		newslist.setRefreshing(mCid);

		// 设置View
		View footerView = mInflater.inflate(R.layout.newslist_loadmore_layout, null);
		newslist.setFooterView(footerView);
		newslist.setAdapter(lvAdapter);
		mLoadmoreButton = (Button) contextView.findViewById(R.id.loadmore_btn);
		mIsLoading = (ProgressBar) contextView.findViewById(R.id.news_loadmore_progress);
		
		// 设置事件
		mLoadmoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					// Disabling the button is the in-flight guard that the scroll and bottom-pull
					// handlers check before loading another page.
					mLoadmoreButton.setEnabled(false);
					mLoadmoreButton.setText("加载中");
					mIsLoading.setVisibility(View.VISIBLE);
					// The offset is the number of rows already held, for example 20 rows sends
					// page=20, and a non-zero offset makes the task append.
					new LoadNewsAsyncTack().execute(mNewsData.size(), Integer.toString(mCid));
				}
			});

		newslist.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// 判断滚动到底部
							// A disabled button means the next page is still loading.
							if (view.getLastVisiblePosition() == view.getCount() - 1 && mLoadmoreButton.isEnabled()) {
								mLoadmoreButton.performClick();
							}
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}

				});

				newslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) newslist.getItemAtPosition(position);
						Intent intent = new Intent(contextView.getContext(), NewsDetailActivity.class);
						String aid = map.get("newslist_item_id");
						intent.putExtra("id", aid);
						intent.putExtra("cid", Integer.toString(mCid));
						startActivity(intent);
					}
				});

				newslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefreshBottom() {
				// Through the button, as at the list's bottom, so a pull while a page loads adds none.
				if (mLoadmoreButton.isEnabled()) {
					mLoadmoreButton.performClick();
				}
			}

					@Override
					public void onRefreshTop() {
						// Offset 0 makes the task replace the whole list and rewrite the cache
						// file with the new first page.
						new LoadNewsAsyncTack().execute(0, Integer.toString(mCid));
				newslist.setRefreshing(mCid);
					}
		});


		return contextView;
	}

	/**
	 * Request exceptions are swallowed here, so a failed request returns null instead of throwing.
	 * The caller then reports it as a network failure.
	 */
	private String getSpecCatNews(int cid, List<HashMap<String, Object>> mNdata, int offset) throws Exception {
		String jsonFile = null;
		try{
			jsonFile = s.httpGet(Constant.Host_Domain + "GetNewsList.aspx", "cid=" + cid + "&page="+ offset);
			Log.e("jsonFile",jsonFile);
		}catch (Exception e){
		}
		return jsonFile;
	}

	/**
	 * Holds the "ret" code of the last parsed response. A value above 0 means the response carries
	 * a "data.newslist" array.
	 */
	int retNum = 0;

	/**
	 * Expects JSON of the form {"ret":n,"data":{"newslist":[...]}} and turns each entry into one
	 * row map. The list is cleared before parsing, so with IsClear true a response that fails to
	 * parse leaves the list empty. A ret of 0 or less shows a "no more data" toast. The adapter is
	 * notified in every case.
	 */
	private void updateAdapter(String result,Boolean IsClear) {
		if (IsClear) {
			mNewsData.clear();
		}
		try {
			jsonObject = new JSONObject(result);
			retNum = jsonObject.getInt("ret");
			if (retNum > 0) {
				JSONArray newslistArray = jsonObject.getJSONObject("data").getJSONArray("newslist");
				for (int i = 0; i < newslistArray.length(); i++) {
					JSONObject newsObject = (JSONObject) newslistArray.opt(i);
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("newslist_item_id", newsObject.getString("ArticleID"));
					m.put("newslist_item_image", newsObject.getString("pic"));
					m.put("newslist_item_title", newsObject.getString("title"));
					m.put("newslist_item_digest", newsObject.getString("digest"));
					m.put("newslist_item_source", newsObject.getString("source"));
					m.put("newslist_item_ptime", newsObject.getString("ptime"));
					mNewsData.add(m);
				}
			} else {
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("e", e.toString());
			Toast.makeText(getActivity(), "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		lvAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each instance can execute only once, so every load creates a new task. isClear carries the
	 * replace-or-append choice from doInBackground to onPostExecute.
	 */
	private class LoadNewsAsyncTack extends AsyncTask<Object, Integer, String> {

		boolean isClear = true;
		String db = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Sets the shared asyncFileName from the cid string, so a cid of 5 writes "5.json",
			// the same file onCreateView reads.
			if (params[1] != "Parent") {
				asyncFileName = (params[1] + ".json");
			}
			// 从第0条开始加载时替换列表，否则追加
			if ((Integer) params[0] == 0) {
				isClear = true;
			} else {
				isClear = false;
			}
			try {
				db = getSpecCatNews(mCid, mNewsData, (Integer) params[0]);
				// Only results fetched from offset 0 are saved, so the cache always holds a first
				// page and never an appended one.
				if(db != "" && db != null && isClear){
					//储存数据
					fileLoader.WriteToFile(asyncFileName, db);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return db;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have left its activity while the request ran.
			if (NewsItemFragment.this.getActivity() == null) {
				return;
			}
			// A null or empty result means the request failed or was swallowed in getSpecCatNews.
			if (result != null && result != "") {
				try {
					updateAdapter(result, isClear);
				} catch (Exception e) {
					Toast.makeText(NewsItemFragment.this.getActivity(), "数据更新发生错误  请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NewsItemFragment.this.getActivity(), "连接网络失败 请检查网络链接!", Toast.LENGTH_SHORT).show();
			}
			// The UI reset runs for success and failure alike, so the load-more button is unlocked
			// and the pull indicator cleared even when nothing loaded.
			lvAdapter.notifyDataSetChanged();
			newslist.onRefreshComplete();
			mLoadmoreButton.setEnabled(true);
			mLoadmoreButton.setText("加载更多");
			mIsLoading.setVisibility(View.INVISIBLE);
		}
	}

}
