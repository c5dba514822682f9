/*
 * Wraps a RecyclerView in a SwipeRefreshLayout that reports a pull-down refresh and also a
 * load-more when the finger moves up by more than the touch slop while the list cannot scroll
 * further down. The isLoadingMore flag and the refreshing state block further load-more calls
 * until onFinishLoading clears both, so callers should call it after every refresh or load.
 */
package com.nordato.insuining.library.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nordato.insuining.R;

/**
 * 包裹RecyclerView的下拉刷新、上拉加载布局：在顶部下拉触发onRefresh，列表已到底部时继续上拉触发onLoadMore。
 * 加载结束后调用onFinishLoading。
 */
public class TRSPullToRefresh extends SwipeRefreshLayout {
    private OnRefreshListener mListener;
    private boolean isLoadingMore;
    private float mDownY;
    private int mTouchSlop;

    public TRSPullToRefresh(Context context) {
        this(context, null);
    }

    public TRSPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The smallest upward movement that counts as a pull, so a tap with slight jitter does not
        // load more.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    }

    public void setListener(OnRefreshListener listener) {
        mListener = listener;
        setOnRefreshListener(() -> mListener.onRefresh());
    }

    /**
     * 显示刷新状态并触发onRefresh
     */
    public void onAutoRefresh() {
        setRefreshing(true);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void onFinishLoading() {
        setRefreshing(false);
        isLoadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each later MOVE is measured from here; for example, with a down at y=500, a move to
            // 480 and a slop of 16, 500-480=20 exceeds 16 and may trigger a load.
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mListener != null && !isLoadingMore
                && !isRefreshing() && mDownY - ev.getY() > mTouchSlop && isAtBottom()) {
            // Set before calling the listener so the remaining MOVE events of the same gesture
            // cannot call onLoadMore again.
            isLoadingMore = true;
            mListener.onLoadMore();
        }
        // Events are always passed on, so scrolling and the swipe refresh keep working during a
        // load-more pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the first RecyclerView child is checked; with no RecyclerView child this returns false
     * and load-more never fires.
     */
    private boolean isAtBottom() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                return !getChildAt(i).canScrollVertically(1);
            }
        }
        return false;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
