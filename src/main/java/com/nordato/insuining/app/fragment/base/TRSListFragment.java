/*
 * Shows a paged list with pull-to-refresh, an optional topic header and a footer. Subclasses
 * supply the adapter, the request address and the JSON parsing. onCreateView inflates the layout,
 * then init wires the views and calls preLoad, which fills the list from the first-page JSON
 * cached under getUrl() before any network call. loadData fetches a page on the io scheduler,
 * caches page one and the refresh time, and hands a PageData to onDataReceived on the main thread.
 * Scrolling to the bottom asks for further pages, and onResume reloads when the last refresh is
 * over a minute old. mCurrentPageIndex and mPageCount are shared by the scroll listener, preLoad
 * and loadData, and decide when the last page has been reached.
 */
package com.nordato.insuining.app.fragment.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.TRSTopicWrapper;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.TimeUtil;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 列表界面Fragment
 */

public abstract class TRSListFragment extends TRSFragment {
    /**
     * Key under which onCreate reads the TRSChannel from the arguments bundle.
     */
    public static String EXTRA_CHANNEL = "channel";
    public SwipeRefreshLayout mPtr;
    protected TRSChannel mChannel;
    protected MultiItemTypeAdapter mRecyclerAdapter;
    protected RecyclerView mRecyclerView;
    protected TRSTopicWrapper mTopicWrapper;
    /**
     * Index of the last page shown. The initializer calls getInitPageIndex() while the object is
     * being constructed, before subclass fields are set, so an override should return a constant.
     */
    protected int mCurrentPageIndex = getInitPageIndex();
    /**
     * Number of pages reported by parsePageCount; the last page index is mPageCount +
     * getInitPageIndex() - 1.
     */
    protected int mPageCount = 0;
    protected View mBaseView;
    protected RelativeLayout mFooter;
    protected TextView mFooterText;
    private RelativeLayout mReloadLayout;
    /**
     * The next page already asked for (-1 for none), so scrolling at the bottom asks for it only
     * once. A refresh or a failed request clears it.
     */
    private int mLoadingPageIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mChannel stays null.
        if (getArguments() != null) {
            mChannel = (TRSChannel) getArguments().getSerializable(EXTRA_CHANNEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(getLayoutID(), container, false);
        init();
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delayed post shows the spinner and reloads from the first page one second later.
        if (isNeedRefresh())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtr.setRefreshing(true);
                    refreshData();
                }
            }, 1000);
    }

    protected void init() {
        mPtr = (SwipeRefreshLayout) mBaseView.findViewById(R.id.ptr);
        mPtr.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        mPtr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mRecyclerView = (RecyclerView) mBaseView.findViewById(R.id.recycleView);
        mRecyclerView.setLayoutManager(getLayoutManager());
        // getAdapter() is called once here. The RecyclerView holds the wrapper around it, so
        // change notifications go through mTopicWrapper.
        mRecyclerAdapter = getAdapter();
        mRecyclerAdapter.setOnItemClickListener(getItemListener());
        mTopicWrapper = new TRSTopicWrapper(getActivity(), mRecyclerAdapter);
        mRecyclerView.setAdapter(mTopicWrapper);
        mReloadLayout = (RelativeLayout) mBaseView.findViewById(R.id.prj_layout_reload);
        mReloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the reload panel and starts a full refresh from the first page, with the
                // spinner shown.
                mReloadLayout.setVisibility(View.INVISIBLE);
                mPtr.setRefreshing(true);
                refreshData();
            }
        });
        // The footer is inflated once and reused; preLoad adds it, and onDataReceived and
        // onErrorDataReceived change its text.
        mFooter = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lib_item_over, null);
        mFooterText = (TextView) mFooter.findViewById(R.id.tv_footer);
        // preLoad must come after the adapter, wrapper and footer are created, because it uses all
        // three.
        preLoad();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the bottom, or when the content fits without scrolling, the next page is
                // requested while the current page is before the last. With start index 0 and 3
                // pages, pages 1 and 2 follow page 0, and refreshMoreData drops a repeat of the
                // page already asked for.
                if (!canScrollVertical(1, recyclerView)) {
                    if (mCurrentPageIndex < (mPageCount + (getInitPageIndex() - 1))) {
                        refreshMoreData(mCurrentPageIndex + 1);
                    }
                }
            }
        });
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // GCView runs here only in portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SettingUtil.GCView(getActivity());
                }
            }
        });
    }

    /**
     * Tells whether the list can still move in a direction (negative means up, otherwise down)
     * from the scroll offset and the scrollable range. A range of 0 means the content fits, and
     * false is returned for either direction. Example: range 1000 and offset 999 give 999 < 999,
     * which is false, so the last pixel already counts as the bottom.
     */
    public boolean canScrollVertical(int direction, RecyclerView rv) {
        final int offset = rv.computeVerticalScrollOffset();
        final int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        if (range == 0)
            return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    public void preLoad() {
        // The cached JSON is the raw first-page response that loadData stored under getUrl(); with
        // none, the list waits for a network load.
        String cachedJson = SpUtil.getString(getActivity(), getUrl());
        if (TextUtils.isEmpty(cachedJson)) return;
        List topicList = parseTopic(cachedJson);
        mTopicWrapper.clearTopic();
        if (topicList != null && topicList.size() > 0) {
            mTopicWrapper.addTopic(topicList);
            mTopicWrapper.addTopicView();
        } else {
            mTopicWrapper.deleteTopicView();
        }
        mPageCount = parsePageCount(cachedJson);
        List data = parseData(cachedJson);
        if (data != null && data.size() > 0) {
            mRecyclerAdapter.clearData();
            restoreData(data);
            // onDataReceived treats this as a refresh, clearing and refilling the list, when
            // mCurrentPageIndex equals the start index.
            onDataReceived(mCurrentPageIndex, topicList, data);
            //如果不是最后一页
            if (mCurrentPageIndex < (mPageCount + (getInitPageIndex() - 1))) {
                refreshMoreData(mCurrentPageIndex + 1);
                mFooterText.setText(R.string.loading);
                mTopicWrapper.addFootView(mFooter);
            } else {
                mTopicWrapper.addFootView(mFooter);
            }
        }
    }

    protected void refreshData() {
        // Clearing the marker lets a later scroll request the second page again after a refresh.
        mLoadingPageIndex = -1;
        loadData(getInitPageIndex());
    }

    protected void refreshMoreData(int pageIndex) {
        // Example: two scroll events at the bottom both ask for page 2. The first sets the marker
        // and loads, and the second returns here.
        if (pageIndex == mLoadingPageIndex) return;
        mLoadingPageIndex = pageIndex;
        loadData(pageIndex);
    }

    protected void loadData(final int pageIndex) {
        String url = getRequestUrl(pageIndex);
        Subscription subscription = TRSHttpUtil.getInstance()
                .loadString(url)
                .map(s -> {
                    //存储上一次刷新时间
                    SpUtil.putLong(getActivity(), getUrl() + "_LRT", TimeUtil.getNowTime());
                    //如果是刷新第一页
                    if (pageIndex == getInitPageIndex()) {
                        // The map runs on the io scheduler, so these fields are written off the
                        // main thread. Only a first-page response resets the page count and
                        // current index and replaces the cache under getUrl().
                        mPageCount = parsePageCount(s);
                        mCurrentPageIndex = getInitPageIndex();
                        SpUtil.putString(getActivity(), getUrl(), s);
                    }
                    PageData pageData = new PageData();
                    pageData.pageIndex = pageIndex;
                    pageData.topic = parseTopic(s);
                    pageData.data = parseData(s);
                    // The list returned by restoreData replaces the parsed one, so a subclass may
                    // hand back a different list.
                    pageData.data = restoreData(pageData.data);
                    return pageData;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> mPtr.setRefreshing(false))
                .subscribe(pageData -> {
                            // Runs on the main thread; doOnTerminate turns the spinner off when
                            // the stream completes or fails.
                            onDataReceived(pageData.pageIndex, pageData.topic, pageData.data);
                        },
                        e -> {
                            // Errors are logged and passed to onErrorDataReceived, which clears
                            // the in-flight marker.
                            Log.e("HJ", "_onError: " + e);
                            onErrorDataReceived();
                        }
                );
        // The subscription joins mCompositeSubscription held by TRSFragment.
        mCompositeSubscription.add(subscription);
    }

    /**
     * 数据获得成功回调
     *
     * @param pageIndex 页码
     * @param topic     topic数据
     * @param newData   数据
     */
    protected void onDataReceived(int pageIndex, List topic, List newData) {
        // A page at the start index replaces everything: topics and items are cleared, and the
        // topic header is kept only for a non-empty topic list. Later pages append and move the
        // current index.
        if (pageIndex == getInitPageIndex()) {//刷新数据
            mTopicWrapper.clearTopic();
            mRecyclerAdapter.clearData();
            if (topic != null && topic.size() > 0) {
                mTopicWrapper.addTopic(topic);
                mTopicWrapper.addTopicView();
            } else {
                mTopicWrapper.deleteTopicView();
            }
        } else {
            // The index follows the page received, so a repeated page does not move it on.
            mCurrentPageIndex = pageIndex;
        }
        // The footer switches to load_all when the current index is mPageCount - 1; with start
        // index 0 and 3 pages that is page 2.
        if (mPageCount - 1 == mCurrentPageIndex) {
            mFooterText.setText(R.string.load_all);
        }
        mRecyclerAdapter.addDataAll(newData);
        // mRecyclerView.getAdapter() is the mTopicWrapper set in init, so the whole wrapped list
        // is redrawn.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * 数据获得失败
     */
    protected void onErrorDataReceived() {
        // Clearing the marker lets scrolling retry the page that failed.
        mLoadingPageIndex = -1;
        if (!AppUtil.getInstance().isNetworkConnected()) {
            ToastUtil.getInstance().showToast("网络连接错误");
        }
        // With no items the reload panel appears; with items the footer text changes to load_all
        // instead.
        if (mRecyclerAdapter.getDatas().size() == 0) {
            mReloadLayout.setVisibility(View.VISIBLE);
        } else {
            mFooterText.setText(R.string.load_all);
        }
    }


    /**
     * 距上次刷新超过1分钟就刷新数据
     *
     * @return 是否需要刷新
     */
    private boolean isNeedRefresh() {
        // loadData stores this time under getUrl() + "_LRT". The default 0 makes the first check
        // true. Example: 61,000 ms since the stored time exceeds 60,000, so a refresh follows.
        long lastRefreshTime = SpUtil.getLong(getActivity(), getUrl() + "_LRT", 0);
        return ((TimeUtil.getNowTime() - lastRefreshTime) > 1000 * 60);
    }

    protected abstract MultiItemTypeAdapter getAdapter();

    protected int getInitPageIndex() {
        return 0;
    }

    protected abstract RecyclerView.ItemDecoration getItemDecoration();

    protected abstract MultiItemTypeAdapter.OnItemClickListener getItemListener();

    protected int getLayoutID() {
        return R.layout.prj_fragment_list;
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * Builds the address for one page; getUrl() is separate and keys the cache and the refresh
     * time.
     */
    protected abstract String getRequestUrl(int pageIndex);

    protected abstract List parseData(String json);

    protected abstract int parsePageCount(String json);

    protected abstract List parseTopic(String json);

    /**
     * Receives the parsed list; loadData keeps the list returned.
     */
    protected abstract List restoreData(List list);

    protected abstract void restoreTopic(List list);

    /**
     * Carries one page's parsed results from the io-thread map to the main-thread subscriber.
     */
    private static class PageData {
        List data;
        List topic;
        int pageIndex;
    }
}
