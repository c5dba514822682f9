/*
 * Feeds a grid with one cell per entry of two parallel lists, showing each position's picture
 * resource and title in an item_grid view. The count comes from titles alone, so pics must hold at
 * least as many entries, indexed the same way.
 */
package com.nordato.insuining.laucher.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.insuining.R;

import java.util.ArrayList;

/**
 * 启动页九宫格：每格一个图标和名称
 */
public class DateAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> titles;
	private final ArrayList<Integer> pics;

	public DateAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> pics) {
		this.context = context;
		this.titles = titles;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is, and both fields are overwritten for every
		// position, so no old picture or title remains.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
		((ImageView) view.findViewById(R.id.ItemImage)).setImageResource(pics.get(position));
		((TextView) view.findViewById(R.id.ItemText)).setText(titles.get(position));
		return view;
	}
}
