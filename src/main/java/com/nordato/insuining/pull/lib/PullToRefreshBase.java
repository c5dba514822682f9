/*
 * Stacks a hidden text header above a scrolling view made by the subclass and takes over a
 * vertical drag when that view can scroll no further in the drag's direction.
 * onInterceptTouchEvent sets pullMode once the finger passes the touch slop at the top (down) or
 * at the bottom (up). onTouchEvent then shows pull hints and, on a release beyond threshold(),
 * calls onRefreshTop or onRefreshBottom. setRefreshing and onRefreshComplete bracket a refresh,
 * and the completion time is kept per id in a static map that all instances share and that the
 * header shows on the next refresh.
 */
package com.nordato.insuining.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordato.insuining.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 下拉、上拉刷新：在顶部下拉或在底部上拉超过一定距离后松开即通知监听者；
 * 刷新时顶部显示“正在刷新”与该列表上次刷新的时间
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefreshTop();

		void onRefreshBottom();
	}

	/** 每个列表（以 id 区分）上次刷新完成的时间 */
	private static final Map<Integer, Date> lastRefresh = new HashMap<Integer, Date>();

	private final TextView header;
	final T refreshableView;
	private OnRefreshListener listener;
	private int refreshingId;
	private boolean refreshing;
	private final int touchSlop;
	private float startY;
	private int pullMode; // 1 顶部下拉，-1 底部上拉

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Called during this constructor, so a subclass's createRefreshableView runs before that
		// subclass's own fields are initialized and must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 makes the view fill whatever the header and any later child
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 显示刷新中的顶部；id 为该列表的标识，用来记住它上次刷新的时间 */
	public void setRefreshing(int id) {
		refreshingId = id;
		refreshing = true;
		// For an id that has never completed there is no stored time; whenever the distance text
		// is null, the header shows only the refreshing line.
		String last = DateUtil.twoDateDistance(new Date(), lastRefresh.get(id));
		header.setText(last == null ? "正在刷新..." : "正在刷新...\n" + last);
		header.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		// A time is stored only when a refresh was actually shown, so a stray call records
		// nothing.
		if (refreshing) lastRefresh.put(refreshingId, new Date());
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** 拉过这段距离（64 像素与四倍触摸阈值中的大者）后松开才刷新 */
	private int threshold() {
		// For example, a touch slop of 16 gives max(64, 64) = 64, and a slop of 24 gives 96.
		return Math.max(64, touchSlop * 4);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			// Reset on each new gesture so the previous gesture's mode cannot carry over.
			pullMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			// A positive dy means the finger moved down; a top pull needs the view to be unable to
			// scroll up any further.
			if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) pullMode = 1;
			else if (dy < -touchSlop && !refreshableView.canScrollVertically(1)) pullMode = -1;
			// A true result takes the rest of the gesture away from the child and sends it to
			// onTouchEvent.
			return pullMode != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a pull in progress, the event gets the normal LinearLayout handling.
		if (pullMode == 0) return super.onTouchEvent(ev);
		// Multiplying by pullMode makes the distance positive in the pull's direction; for a
		// bottom pull from y=800 to 700, (700-800)*-1 = 100.
		float pulled = (ev.getY() - startY) * pullMode;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// No hint while a refresh is showing, so the refreshing text stays.
			if (pullMode == 1 && !refreshing) {
				header.setText(pulled > threshold() ? "松开刷新" : "下拉刷新");
				header.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// pullMode is cleared before the listener runs so the next gesture starts from zero.
			int mode = pullMode;
			pullMode = 0;
			// The hint is hidden here; setRefreshing below shows the header again if the release
			// triggers a refresh.
			if (mode == 1 && !refreshing) header.setVisibility(GONE);
			// CANCEL never triggers a refresh, and neither does a release at or below the
			// threshold.
			if (ev.getAction() == MotionEvent.ACTION_UP && pulled > threshold() && listener != null) {
				if (mode == 1) {
					// Reuses the last id given to setRefreshing (0 if none was given), so the
					// completion time is stored under that id.
					setRefreshing(refreshingId);
					listener.onRefreshTop();
				} else {
					// A bottom pull shows no header; the listener handles it alone.
					listener.onRefreshBottom();
				}
			}
			return true;
		}
		return true;
	}
}
