/*
 * Gives PullToRefreshBase a plain ListView and forwards the adapter, the scroll and click
 * listeners and item lookups to it.
 */
package com.nordato.insuining.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView；底部视图（加载更多）放在列表下方
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike the grid version, attrs are not passed on, so list attributes written on this
		// layout do not reach the ListView.
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setFooterView(View footer) {
		// The footer is added to this vertical layout after the list, so it sits below the list,
		// outside its scrolling, and the weighted list shrinks to make room.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public Object getItemAtPosition(int position) {
		return refreshableView.getItemAtPosition(position);
	}
}
