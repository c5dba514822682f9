/*
 * Lists "Sports" records with status 1, newest first, in pages of 500, with pull-to-refresh,
 * load-more, and loading the next page when the list is scrolled to its end. loadData runs the
 * page query in the background; its callback either replaces the adapter's rows for the first page
 * or appends them and advances mCurrentPageIndex. loadPageCount separately counts the matching
 * records to set mPageCount, which gates every next-page request. A successful load stores its
 * time, and onResume refreshes only once enough time has passed. A reload panel appears when a
 * load fails with nothing shown, and posting new data needs a login.
 */
package com.nordato.insuining.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.UploadSportsActivity;
import com.nordato.insuining.app.adapter.SportsAdapter;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.util.LoginUtil;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.TimeUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.view.pulltorefresh.TRSPullToRefresh;

import java.util.List;

public class SportsFragment extends TRSFragment implements View.OnClickListener {

	private SportsAdapter mAdapter;
	private TRSPullToRefresh mPtrTip;

	private RecyclerView mRecycleViewTip;
	private RelativeLayout mReload;
	/**
	 * Stays zero until a count query succeeds, so until then every next-page check fails and "no
	 * more" is shown.
	 */
	protected int mPageCount = 0;
	// Set while a next page is requested, so reaching the bottom again does not repeat it.
	private boolean mLoadingMore;
	/**
	 * Index of the last page loaded; it starts at and resets to getInitPageIndex, and rises by one
	 * after each appended page.
	 */
	protected int mCurrentPageIndex = getInitPageIndex();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tipoff, container, false);
		mRecycleViewTip = (RecyclerView) rootView.findViewById(R.id.recycleView_tip);
		mPtrTip = (TRSPullToRefresh) rootView.findViewById(R.id.ptr_tip);

		// 重新加载
		mReload = (RelativeLayout) rootView.findViewById(R.id.prj_layout_reload);
		mReload.setOnClickListener(this);
		// 发布运动数据
		ImageView ivNewReport = (ImageView) rootView.findViewById(R.id.iv_new_tip);
		ivNewReport.setOnClickListener(this);
		// 初始化
		initView();

		return rootView;
	}

	private void initView() {

		mPtrTip.setListener(new TRSPullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 loadPageCount();
				refreshData();
			}

			@Override
			public void onLoadMore() {
				loadPageCount();
				// The count started on the line above finishes later, so this check uses the page
				// count from an earlier count. With base 0 and mPageCount 3, index 1 passes (1 <
				// 2) and page 2 is requested; at index 2 the check fails.
				if (mCurrentPageIndex < mPageCount + getInitPageIndex() - 1) {
					loadData(mCurrentPageIndex+1);
				} else {
					ToastUtil.getInstance().showToast("没有更多啦");
					mPtrTip.onFinishLoading();
				}
			}
		});
		mPtrTip.onAutoRefresh();
		loadData(getInitPageIndex());
		mRecycleViewTip.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new SportsAdapter(getActivity());
		mRecycleViewTip.setAdapter(mAdapter);
		mRecycleViewTip.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Runs on every scroll callback; mLoadingMore stays true until the page callback
				// runs, so repeated callbacks at the bottom do not send the same request again.
				if (!canScrollVertical(1, recyclerView) && !mLoadingMore) {
					loadPageCount();
					if (mCurrentPageIndex < mPageCount + getInitPageIndex() - 1) {
						mLoadingMore = true;
						loadData(mCurrentPageIndex+1);
					} else {
						ToastUtil.getInstance().showToast("没有更多啦");
						mPtrTip.onFinishLoading();
					}
				}
			}
		});
	}

	/**
	 * RecyclerView 是否可以滚动
	 * @param direction 负数:向上 其他:向下
	 * @return 是否可以滚动
	 */
	public boolean canScrollVertical(int direction, RecyclerView recycleView) {
		int offset = recycleView.computeVerticalScrollOffset();
		int range = recycleView.computeVerticalScrollRange()
			- recycleView.computeVerticalScrollExtent();
		// A range of 0 means the content fits in the view, so there is nothing to scroll either
		// way.
		if (range == 0) return false;

		// Downward, the last pixel already counts as the end: with range 1000, offset 999 returns
		// false and triggers loading.
		return direction < 0 ? offset > 0
			: offset < range - 1;
	}


	private void refreshData() {
		loadData(getInitPageIndex());
	}

	private void loadData(final int requestPageIndex){
		AVQuery<AVObject> query = new AVQuery<>("Sports");
		query.include("user");
		query.orderByDescending("createdAt");
		query.whereEqualTo("status", 1);
		query.limit(500);
		// Page n skips n times 500 records, so page 2 starts at record 1000; the skip must match
		// the page size here and in loadPageCount.
		query.skip(requestPageIndex * 500);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// Cleared on failure as well, so the next scroll to the bottom can try again.
				mLoadingMore = false;
				// A callback that arrives after the fragment has lost its activity is handled as
				// an error, and its rows are dropped.
				if(e == null && getActivity() != null){
					SpUtil.putLong(getActivity(), getUrl() + "Sports", TimeUtil.getNowTime());
					// A first-page load resets the index, so paging after a refresh counts from
					// the first page again.
					if (requestPageIndex == getInitPageIndex()) {
						mCurrentPageIndex = getInitPageIndex();
					}
					onDataReceived(requestPageIndex, list);
				}else{
					onErrorDataReceived();
				}
			}
		});
	}

	protected void onErrorDataReceived() {
		mPtrTip.onFinishLoading();
		// The reload panel is shown only over an empty list; when rows are already shown, a
		// failure just stops the loading indicator.
		if (mAdapter.getDatas().size() == 0)
			mReload.setVisibility(View.VISIBLE);
	}

	private void onDataReceived(int requestPageIndex, List<AVObject> data) {
		if (requestPageIndex ==  getInitPageIndex()) {
			mAdapter.clearData();
		} else {
			// The index advances only on a successful append, so a failed page can be requested
			// again.
			mCurrentPageIndex++;
		}
		mAdapter.addDataAll(data);
		mRecycleViewTip.getAdapter().notifyDataSetChanged();
		mPtrTip.onFinishLoading();
	}

	private void loadPageCount() {
		AVQuery<AVObject> query = new AVQuery<>("Sports");
		query.whereEqualTo("status", 1);
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int i, AVException e) {
				if(e==null){
					// Integer division plus one: 1200 records give 3 pages, and an exact multiple
					// still adds one, e.g. 1000 gives 3.
					mPageCount = (i / 500) + 1;
				}else{
					// A failed count leaves the previous mPageCount in place.
					onErrorDataReceived();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_new_tip:
				// Posting needs a login; without one a toast explains this and nothing opens.
				if(LoginUtil.isNeedLogin(getActivity())){
					ToastUtil.getInstance().showToast("登陆账号以后才能发布运动数据");
					return;
				}

				startActivity(new Intent(getActivity(), UploadSportsActivity.class));
				break;
			case R.id.prj_layout_reload:
				// 重新加载
				mReload.setVisibility(View.INVISIBLE);
				mPtrTip.onAutoRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isNeedRefresh()) {
			return;
		}

		// The refresh starts one second after resuming, posted through a Handler on the thread
		// running onResume.
		new Handler().postDelayed(() -> mPtrTip.onAutoRefresh(), 1000L);
	}

	private boolean isNeedRefresh() {
		long lastTime = SpUtil.getLong(getActivity(), getUrl() + "Sports", 0);
		long currentTime = TimeUtil.getNowTime();
		// A refresh is due when more than 60000 units of TimeUtil.getNowTime have passed since the
		// last successful load; with no stored time, the default of 0 makes it due at once.
		return currentTime - lastTime > 60000L;
	}

	/**
	 * Subclasses can override this to number pages from another base; the page checks and index
	 * resets compare against it.
	 */
	protected int getInitPageIndex(){
		return 0;
	}
}
