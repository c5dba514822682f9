/*
 * Shows search results for the keyword passed in the fragment arguments as a pull-to-refresh news
 * list that loads more rows on demand. Each load runs in a LoadInfoAsyncTack, which fetches a JSON
 * answer over SyncHttp in the background and, back on the main thread, hands it to updateAdapter
 * to append parsed rows to mNewsData, the list the adapter renders. The current row count is sent
 * as the page value, so an offset of 0 means a fresh search and the old rows are dropped first.
 * While a request runs the load-more button is disabled, and scroll-to-end loads go through the
 * same button click.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.Constant;
import com.nordato.insuining.NewsDetailActivity;
import com.nordato.insuining.R;
import com.nordato.insuining.custom.CustomNewsListAdapter;
import com.nordato.insuining.pull.lib.PullToRefreshBase;
import com.nordato.insuining.pull.lib.PullToRefreshListView;
import com.nordato.insuining.services.SyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNewsFragment extends Fragment implements View.OnClickListener {
	private PullToRefreshListView infolv;
	private Button mLoadmoreButton;
	/**
	 * Rows shared with the adapter; each map holds string values under the newslist_item_* keys
	 * filled by updateAdapter, and its size is the offset of the next request.
	 */
	private List<HashMap<String, Object>> mNewsData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Progress bar beside the load-more button, shown only while a button-started load runs.
	 */
	private static ProgressBar mIsLoading;
	private SyncHttp s;
	private LinearLayout loadLayout;
	private String searchKeyword;

	private SimpleAdapter adapter;
	private JSONObject jsonObject;
	/**
	 * ret value of the last parsed answer; 0 or less means that answer added no rows.
	 */
	private int retNum = 0;
	private View contextView;
	/**
	 * True until the first task starts, so the full-screen loading layout appears only for the
	 * initial search, not for refreshes or later pages.
	 */
	private Boolean isFirst = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments; without them getArguments() returns null
		// and this throws before any view exists.
		searchKeyword = getArguments().getString("searchKeyword");
		contextView = inflater.inflate(R.layout.search_news_fragment,
				container, false);

		infolv = (PullToRefreshListView) contextView
				.findViewById(R.id.news_search_list);
		View footerView = inflater.inflate(R.layout.newslist_loadmore_layout,
				null);
		infolv.setFooterView(footerView);
		mLoadmoreButton = (Button) contextView.findViewById(R.id.loadmore_btn);
		mIsLoading = (ProgressBar) contextView
				.findViewById(R.id.news_loadmore_progress);
		loadLayout = (LinearLayout) contextView.findViewById(R.id.view_loading);
		// A failure during setup is only logged, so the view is still returned, possibly with only
		// part of its listeners set and no first load.
		try {
			s = new SyncHttp();
			setupViews();
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return contextView;
	}

	private void setupViews() {
		adapter = new CustomNewsListAdapter(// 创建适配器
				contextView.getContext(),
				mNewsData, // 数据源
				R.layout.item_newslist, // 出来每个listview item的布局配置
				// 提供给适配器的两个数组，标示着来源和目标view
				new String[] { "newslist_item_id", "newslist_item_cid",
						"newslist_item_title", "newslist_item_digest",
						"newslist_item_source", "newslist_item_ptime" }, // 对应着map中的key值，初始化map时的数据源
				new int[] { R.id.newslist_item_id, R.id.newslist_item_cid,
						R.id.newslist_item_title, R.id.newslist_item_digest,
						R.id.newslist_item_source, R.id.newslist_item_ptime });
		infolv.setAdapter(adapter);
		infolv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取当前的HashMap
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) infolv
						.getItemAtPosition(position);
				Intent intent = new Intent(contextView.getContext(),
						NewsDetailActivity.class);
				// updateAdapter stores every value with getString, so reading them back as String
				// values holds.
				String aid = map.get("newslist_item_id");
				String cid = map.get("newslist_item_cid");
				intent.putExtra("id", aid);
				intent.putExtra("cid", cid);
				intent.putExtra("action", "search");
				startActivity(intent);
			}
		});
		infolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefreshBottom() {
			}

			@Override
			public void onRefreshTop() {
				infolv.setRefreshing(888);
				// Offset 0 makes the task drop the current rows when the answer comes.
				new LoadInfoAsyncTack().execute(0, searchKeyword);
			}
		});
		infolv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// Going through the button click means automatic loads get the same "loading"
					// text and progress display as manual ones. A disabled button means a load is
					// still running.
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
		mLoadmoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadmoreButton.setEnabled(false);
				mLoadmoreButton.setText("加载中");
				mIsLoading.setVisibility(View.VISIBLE);
				// The offset is the current row count; for example, with 20 rows shown the request
				// sends page=20 and the answer is appended after them.
				new LoadInfoAsyncTack().execute(mNewsData.size(), searchKeyword);
			}
		});
		// mNewsData is still empty here, so this first request uses offset 0 and its task clears
		// before filling.
		new LoadInfoAsyncTack().execute(mNewsData.size(), searchKeyword);
	}

	/**
	 * 异步加载搜索结果，params[0] 为起始位置（0 时清空列表），params[1] 为搜索关键字
	 */
	private class LoadInfoAsyncTack extends AsyncTask<Object, Integer, String> {
		/**
		 * Raw JSON answer, or null when the request failed.
		 */
		String db = null;
		/**
		 * Set in the background for an offset of 0 and read in onPostExecute to drop the old rows.
		 */
		boolean isClear = false;

		@Override
		protected void onPreExecute() {
			if(isFirst){
				loadLayout.setVisibility(View.VISIBLE);
				isFirst = false;
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				if ((Integer) params[0] == 0)
					isClear = true;
				db = getSpecCatNews((Integer) params[0], (String) params[1]);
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
			// Cleared here on the main thread, where the list view reads the rows.
			if (isClear)
				mNewsData.clear();
			// A null or empty answer is reported as a network failure; rows cleared just above
			// stay cleared, so the list is empty after such an answer to an offset-0 request.
			if (result != null && !result.isEmpty())
				try {
					updateAdapter(result);// 更新适配器的布局
				} catch (Exception e) {
					Toast.makeText(contextView.getContext(), "数据更新发生错误  请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			else {
				Toast.makeText(contextView.getContext(),
						"连接网络失败 请检查网络链接!", Toast.LENGTH_SHORT).show();
			}
			// Runs after success and failure alike, returning the list, the pull header and the
			// button to their idle state so the next load can start.
			adapter.notifyDataSetChanged();// 通知listview更新
			infolv.onRefreshComplete();
			mLoadmoreButton.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			mLoadmoreButton.setEnabled(true);
			mLoadmoreButton.setText("加载更多");
			mIsLoading.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
	}

	// 调用支持异步加载的网络工具
	private String getSpecCatNews(int page, String searchKeyword)
			throws Exception {
		// Builds the query from the keyword and the row offset, which is sent under the name page.
		String param = "searchkey=" + searchKeyword + "&" + "page" + "=" + page;// 请求参数
		String path = Constant.Host_Domain + "aspx/SearchNews.ashx";// 请求路径
		String jsonFile = null;
		try {
			// Request errors are swallowed, leaving jsonFile null, which onPostExecute treats as a
			// network failure.
			jsonFile = s.httpGet(path, param);
		} catch (Exception e) {
		}
		Log.e("jsonFile", jsonFile);
		return jsonFile;
	}

	/**
	 * Parses the answer and appends one map per entry of data.newslist; clearing and notifying the
	 * adapter are left to onPostExecute. A ret of 0 or less adds nothing and shows the
	 * no-more-data toast, while a parse error or a missing field shows the load-failed toast and
	 * keeps any rows added before the error.
	 */
	private void updateAdapter(String result) {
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
					hashMap.put("newslist_item_cid",
							newsObject.getString("cid"));
					hashMap.put("newslist_item_image",
							newsObject.getString("pic"));
					hashMap.put("newslist_item_title",
							newsObject.getString("title"));
					hashMap.put("newslist_item_digest",
							newsObject.getString("digest"));
					hashMap.put("newslist_item_source",
							newsObject.getString("source"));
					hashMap.put("newslist_item_ptime",
							newsObject.getString("ptime"));
					mNewsData.add(hashMap);
				}
			} else {
				Toast.makeText(contextView.getContext(), "没有更多数据",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("e", e.toString());
			Toast.makeText(contextView.getContext(), "加载失败 请稍后再试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start to StatService; paired with the onPause call so each visit is
		// counted.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
	}
}
