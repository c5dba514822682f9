/*
 * Shows one video category, chosen by the cid argument, as a pull-to-refresh list that pages in
 * more entries on demand. A cached JSON answer for the category is shown first, then a
 * LoadNewsAsyncTack fetches the first page over SyncHttp; first-page answers replace the rows and
 * are written back to the cache file, while later pages are appended. updateAdapter parses both
 * cached and fetched answers into mNewsData, which the adapter renders. Paging from the button,
 * from scrolling to the end and from pulling up all goes through the load-more button's click
 * handler, which stays disabled until the running task finishes.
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.socialization.Socialization;

import com.nordato.insuining.Constant;
import com.nordato.insuining.R;
import com.nordato.insuining.VideoDetailActivity;
import com.nordato.insuining.custom.CustomVideoListAdapter;
import com.nordato.insuining.lazyload.FileLoader;
import com.nordato.insuining.pull.lib.PullToRefreshBase;
import com.nordato.insuining.pull.lib.PullToRefreshListView;
import com.nordato.insuining.services.SyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoItemFragment extends Fragment {
	/**
	 * Category id; the initial value is replaced by the cid argument in onCreateView and then
	 * names both the request and the cache file.
	 */
	public int mCid = 3410;
	private PullToRefreshListView newslist;
	/**
	 * Rows shared with the adapter; its size is the offset sent for the next page.
	 */
	private List<HashMap<String, Object>> mNewsData = new ArrayList<HashMap<String, Object>>();
	private Button mLoadmoreButton;
	private ProgressBar mIsLoading;
	private SyncHttp s;
	private SimpleAdapter lvAdapter;// 适配器
	private JSONObject jsonObject;
	private LayoutInflater mInflater;

	int retNum = 0;
	private FileLoader fileLoader;
	/**
	 * Cache file name set by each task from its category argument, the same cid-based name that
	 * onCreateView reads.
	 */
	private String asyncFileName;
	private String jsonCahce;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.video_fragment, container,
				false);
		Bundle mBundle = getArguments();
		fileLoader = new FileLoader(contextView.getContext());// 初始化文件读取类
		// Arguments must be set; a missing cid key yields 0.
		mCid = mBundle.getInt("cid");
		s = new SyncHttp();
		mInflater = getLayoutInflater(mBundle);
		newslist = (PullToRefreshListView) contextView
				.findViewById(R.id.video_list);
		lvAdapter = new CustomVideoListAdapter(// 创建适配器
				contextView.getContext(),
				mNewsData, // 数据源
				R.layout.item_videolist, // 出来每个listview item的布局配置
				// 提供给适配器的两个数组，标示着来源和目标view
				new String[] { "newslist_item_id", "newslist_item_image",
						"newslist_item_title", "newslist_item_source",
						"newslist_item_ptime", "newslist_item_url" }, // 对应着map中的key值，初始化map时的数据源
				new int[] { R.id.newslist_item_id, R.id.newslist_item_image,
						R.id.newslist_item_title, R.id.newslist_item_source,
						R.id.newslist_item_ptime, R.id.newslist_item_url });

		// Showing the cached first page fills the list at once; a null or empty read leaves it
		// empty until the network answer arrives.
		jsonCahce = fileLoader.ReadFromFile(Integer.toString(mCid) + ".json");// 读离线JSON字符串
		if (jsonCahce != null && !jsonCahce.isEmpty()) {
			updateAdapter(jsonCahce, true);
		}

		// The task starts before the button and progress bar below are looked up; this works
		// because onPostExecute runs on the main thread, which is busy here until onCreateView
		// returns.
		new LoadNewsAsyncTack().execute(0, Integer.toString(mCid));
		newslist.setRefreshing(mCid);

		View footerView = mInflater.inflate(R.layout.newslist_loadmore_layout,
				null);
		newslist.setFooterView(footerView);
		newslist.setAdapter(lvAdapter);

		mLoadmoreButton = (Button) contextView.findViewById(R.id.loadmore_btn);
		mIsLoading = (ProgressBar) contextView
				.findViewById(R.id.news_loadmore_progress);
		// The button disables itself until the task finishes, which also keeps scrolling and
		// pulling up from starting a second page load.
		mLoadmoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadmoreButton.setEnabled(false);
				mLoadmoreButton.setText("加载中");
				mIsLoading.setVisibility(View.VISIBLE);
				// The offset is the row count; for example, after a 10-row first page the request
				// sends page=10 and its rows are appended.
				new LoadNewsAsyncTack().execute(mNewsData.size(),
						Integer.toString(mCid));
			}
		});

		newslist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// A disabled button means the next page is still loading.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && mLoadmoreButton.isEnabled()) {
						mLoadmoreButton.performClick();
					}
					break;
				}
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		newslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取当前的HashMap
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) newslist
						.getItemAtPosition(position);
				Intent intent = new Intent(contextView.getContext(),
						VideoDetailActivity.class);
				String aid = map.get("newslist_item_id");
				intent.putExtra("id", aid);// id
				startActivity(intent);
			}
		});
		newslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefreshTop() {
				// Offset 0 replaces the rows, cached ones included, once a non-empty answer
				// arrives; a failed answer keeps them.
				new LoadNewsAsyncTack().execute(0, Integer.toString(mCid));
				newslist.setRefreshing(mCid);
			}

			@Override
			public void onRefreshBottom() {
				// Reaching the bottom loads through the load-more button, so a pull while a page
				// loads adds none.
				if (mLoadmoreButton.isEnabled()) {
					mLoadmoreButton.performClick();
				}
			}
		});
		/**
		 * 初始化 ShareSDK
		 * 
		 */
		ShareSDK.initSDK(getActivity());
		// 注册要集成的平台
		ShareSDK.registerService(Socialization.class);
		return contextView;
	}

	// 获取分类对应的新闻列表
	private String getSpecCatNews(int cid, List<HashMap<String, Object>> mList,
			int page) throws Exception {
		String param = "cid" + "=" + cid + "&" + "page" + "=" + page;// 请求参数
		String path = Constant.Host_Domain + "aspx/GetvideoList.ashx";// 请求路径
		String jsonFile = null;

		try {
			jsonFile = s.httpGet(path, param);
			Log.e("jsonFile", jsonFile);
		} catch (Exception e) {
		}
		return jsonFile;
	}

	/**
	 * Clears before parsing when IsClear is true, so a malformed first-page answer still empties
	 * the list. A ret of 0 or less adds nothing and shows the no-more-data toast, while a parse
	 * error shows the load-failed toast and keeps rows added before it. Notifies the adapter in
	 * every case.
	 */
	private void updateAdapter(String result, Boolean IsClear) {
		if (IsClear) {
			mNewsData.clear();
		}
		try {
			jsonObject = new JSONObject(result);
			retNum = jsonObject.getInt("ret");
			if (retNum > 0) {
				JSONArray newslistArray = jsonObject.getJSONObject("data")
						.getJSONArray("newslist");
				for (int i = 0; i < newslistArray.length(); i++) {
					JSONObject newsObject = (JSONObject) newslistArray.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("newslist_item_id",
							newsObject.getString("ArticleID"));
					hashMap.put("newslist_item_image",
							newsObject.getString("pic"));
					hashMap.put("newslist_item_title",
							newsObject.getString("title"));
					hashMap.put("newslist_item_source",
							newsObject.getString("source"));
					hashMap.put("newslist_item_ptime",
							newsObject.getString("ptime"));
					// The entry's Keyword field is stored under the url key bound by the adapter.
					hashMap.put("newslist_item_url",
							newsObject.getString("Keyword"));
					mNewsData.add(hashMap);
				}
			} else {
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Log.e("e", e.toString());
			Toast.makeText(getActivity(), "加载失败 请稍后再试！", Toast.LENGTH_SHORT)
					.show();
		}

		// 通知listview更新
		lvAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private class LoadNewsAsyncTack extends AsyncTask<Object, Integer, String> {
		/**
		 * True for an offset-0 request; decides both the cache write and whether updateAdapter
		 * clears.
		 */
		boolean isClear = true;
		String db = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// The file name follows the category string in params[1], so it matches the name read
			// in onCreateView.
			if (params[1] != "Parent")
				asyncFileName = params[1] + ".json";
			if ((Integer) params[0] == 0)
				isClear = true;
			else
				isClear = false;
			try {
				db = getSpecCatNews(mCid, mNewsData, (Integer) params[0]);

				// Only a non-empty first-page answer is written, so later pages never overwrite
				// the cached first page.
				if (db != null && !db.isEmpty() && isClear) {
					fileLoader.WriteToFile(asyncFileName, db);// 写入内部存储
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return db;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 可以在这里面向用户显示程序执行进度 values[0]表示进度值
		}

		@Override
		protected void onPostExecute(String result) {
			// 执行完毕后自动调用这个方法，参数是异步线程的计算结果。
			// The fragment may have left its activity while the request ran.
			if (getActivity() == null) {
				return;
			}
			// 更新适配器的数据源
			if (result != null && !result.isEmpty())
				try {
					updateAdapter(result, isClear);// 更新适配器的布局
				} catch (Exception e) {
					Toast.makeText(getActivity(), "数据更新发生错误  请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			else {
				Toast.makeText(getActivity(), "连接网络失败 请检查网络链接!",
						Toast.LENGTH_SHORT).show();
			}
			lvAdapter.notifyDataSetChanged();// 通知listview更新
			newslist.onRefreshComplete();
			// The button is re-enabled whatever the outcome, so paging can start again.
			mLoadmoreButton.setEnabled(true);
			mLoadmoreButton.setText("加载更多");
			mIsLoading.setVisibility(View.INVISIBLE);
		}
	}
}
