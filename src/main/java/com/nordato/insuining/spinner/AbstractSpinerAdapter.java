/*
 * Shows each object's String.valueOf text in a padded TextView, with the row at the selected index
 * in light gray and the other rows in white; refreshData replaces the list and the selection
 * together and redraws.
 */
package com.nordato.insuining.spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordato.insuining.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框的列表适配器，选中的一项高亮
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final Context mContext;
	/**
	 * Starts empty, so getCount is 0 before the first refreshData.
	 */
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list itself; later changes to it show after the next notify.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Reuses a recycled row only when it is a TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		// 10 dp converted to pixels for the screen density.
		int padding = DensityUtil.dip2px(mContext, 10);
		view.setPadding(padding, padding, padding, padding);
		view.setText(String.valueOf(mObjects.get(pos)));
		view.setBackgroundColor(pos == mSelectItem ? Color.LTGRAY : Color.WHITE);
		return view;
	}
}
