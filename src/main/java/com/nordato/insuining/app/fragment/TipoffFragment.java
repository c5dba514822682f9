/*
 * Shows a pull-to-refresh list of tip-off records read from the AVOS cloud "Tipoff" class, ten per
 * page, and lets logged-in users open the upload screen. Paging uses two asynchronous queries:
 * loadPageCount stores the page total in mPageCount, and loadData fetches one page, whose callback
 * either replaces the list (first page) or appends and advances mCurrentPageIndex. More pages are
 * asked for from the refresh widget's load-more callback and when scrolling hits the bottom, each
 * checked against mPageCount. Successful loads store a timestamp that onResume reads to refresh
 * once it is over a minute old.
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
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.UploadTipOffActivity;
import com.nordato.insuining.app.adapter.TipoffAdapter;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.VideoListClickEvent;
import com.nordato.insuining.library.util.LoginUtil;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.TimeUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.view.pulltorefresh.TRSPullToRefresh;

import java.util.List;

public class TipoffFragment extends TRSFragment implements View.OnClickListener {

    private TRSPullToRefresh mPtrTip;
    private TipoffAdapter mAdapter;

    private RelativeLayout mReload;
    private RecyclerView mRecycleViewTip;

    /**
     * Number of ten-item pages, rounded up; stays 0 until a count query succeeds.
     */
    protected int mPageCount = 0;
    // 下一页请求未返回前，滑到底部不再重复请求
    private boolean mLoadingMore;

    //当前加载内容的页数索引
    protected int mCurrentPageIndex = getInitPageIndex();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tipoff, container, false);
        mRecycleViewTip = (RecyclerView) view.findViewById(R.id.recycleView_tip);
        mPtrTip = (TRSPullToRefresh) view.findViewById(R.id.ptr_tip);
        mReload = (RelativeLayout) view.findViewById(R.id.prj_layout_reload);
        mReload.setOnClickListener(this);
        View uploadTip = view.findViewById(R.id.iv_new_tip);
        uploadTip.setOnClickListener(this);
        initView();
        return view;
    }

    private void initView() {
        mPtrTip.setListener(new TRSPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the total and the first page together; the two queries return
                // independently.
                loadPageCount();
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadPageCount();
                // The count started just above returns later, so this test reads mPageCount from
                // an earlier count. With start index 0 and 25 records, mPageCount is 3, so pages 1
                // and 2 are requested from indexes 0 and 1; at index 2 the toast shows instead.
                if (mCurrentPageIndex < (mPageCount + (getInitPageIndex() - 1))) {
                    loadData(mCurrentPageIndex + 1);
                } else {
                    ToastUtil.getInstance().showToast("没有更多啦");
                    mPtrTip.onFinishLoading();
                }
            }
        });
        mPtrTip.onAutoRefresh();
        //加载的是第一页的数据
        loadData(getInitPageIndex());
        mRecycleViewTip.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TipoffAdapter(getActivity());
        mRecycleViewTip.setAdapter(mAdapter);

        mRecycleViewTip.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mLoadingMore blocks further requests from repeated scroll events until the
                // pending page returns; the load-more callback above does not set it.
                if (!canScrollVertical(1, recyclerView) && !mLoadingMore) {
                    loadPageCount();
                    if (mCurrentPageIndex < (mPageCount + (getInitPageIndex() - 1))) {
                        mLoadingMore = true;
                        loadData(mCurrentPageIndex + 1);
                    } else {
                        ToastUtil.getInstance().showToast("没有更多啦");
                        mPtrTip.onFinishLoading();
                    }
                }
            }
        });
    }

    public boolean canScrollVertical(int direction, RecyclerView recyclerView) {
        final int offset = recyclerView.computeVerticalScrollOffset();
        final int range = recyclerView.computeVerticalScrollRange()
                - recyclerView.computeVerticalScrollExtent();
        // A range of zero means the content fits on screen; this returns false, so onScrolled
        // treats a list that cannot scroll as being at the bottom.
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return offset > 0;
        } else {
            // The last pixel counts as the end: with range 500, offset 499 already returns false.
            return offset < range - 1;
        }
    }

    private void refreshData() {
        loadData(getInitPageIndex());
    }

    private void loadData(final int requestPageIndex) {
        AVQuery<AVObject> query = new AVQuery<>("Tipoff");
        query.include("user");
        query.orderByDescending("createdAt");
        query.whereEqualTo("status", 1);
        query.limit(10);
        // Skip is the page index times ten, so index 0 gets items 0 to 9 and index 2 gets items 20
        // to 29, newest first, only those with status 1, with the linked user loaded.
        query.skip(requestPageIndex * 10);
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // Cleared on every reply, success or failure, so scrolling can request again.
                mLoadingMore = false;
                // Without an attached activity the result is dropped and handled as an error.
                if (e == null && getActivity() != null) {
                    // This is the key isNeedRefresh reads to decide whether onResume refreshes.
                    SpUtil.putLong(getActivity(), getUrl() + "Tipoff", TimeUtil.getNowTime());
                    if (requestPageIndex == getInitPageIndex()) {
                        mCurrentPageIndex = getInitPageIndex();
                    }
                    onDataReceived(requestPageIndex, avObjects);
                } else {
                    onErrorDataReceived();
                }
            }
        });
    }

    protected void onErrorDataReceived() {
        mPtrTip.onFinishLoading();
        // The reload panel appears only when no items are shown; a failed later page leaves the
        // existing list visible.
        if (mAdapter.getDatas().size() == 0) {
            mReload.setVisibility(View.VISIBLE);
        }
    }

    private void onDataReceived(int requestPageIndex, List<AVObject> avObjects) {
        boolean isRefresh = requestPageIndex == getInitPageIndex();
        if (isRefresh) {
            mAdapter.clearData();
        } else {
            // The index advances only when a later page arrives, so a failed request leaves it on
            // the same page for the next try.
            ++mCurrentPageIndex;
        }
        mAdapter.addDataAll(avObjects);
        mRecycleViewTip.getAdapter().notifyDataSetChanged();
        mPtrTip.onFinishLoading();
    }

    private void loadPageCount() {
        AVQuery<AVObject> query = new AVQuery<>("Tipoff");
        query.whereEqualTo("status", 1);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    // Rounds up: 25 records give 2 + 1 = 3 pages, 20 give exactly 2.
                    mPageCount = count / 10 + (count % 10 == 0 ? 0 : 1);
                } else {
                    // A failed count stops the loading indicator the same way a failed page does.
                    onErrorDataReceived();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new_tip:
                // Without login the upload screen is not opened and a toast explains why.
                if (LoginUtil.isNeedLogin(getActivity())) {
                    ToastUtil.getInstance().showToast("登陆账号以后才能报料");
                    return;
                }
                startActivity(new Intent(getActivity(), UploadTipOffActivity.class));
                break;
            case R.id.prj_layout_reload:
                // The panel is hidden before the refresh starts again.
                mReload.setVisibility(View.INVISIBLE);
                mPtrTip.onAutoRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses can override this to start paging elsewhere; the paging test and the first-page
     * checks all compare against it.
     */
    protected int getInitPageIndex() {
        return 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
            // Hiding, like pausing below, posts a VideoListClickEvent with an empty string on the
            // RxBus.
            RxBus.getDefault().post(new VideoListClickEvent(""));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RxBus.getDefault().post(new VideoListClickEvent(""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The auto refresh runs one second after resuming, and only when isNeedRefresh reports
        // stale data.
        if (isNeedRefresh()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrTip.onAutoRefresh();
                }
            }, 1000);
        }
    }

    private boolean isNeedRefresh() {
        long lastRefreshTime = SpUtil.getLong(getActivity(), getUrl() + "Tipoff", 0);
        long currentTime = TimeUtil.getNowTime();
        // True after more than 60,000 ms since the last successful page; with no stored time the
        // default 0 makes it true, so the first resume refreshes.
        return currentTime - lastRefreshTime > 1 * 60 * 1000;
    }

}
