/*
 * Supplies full-size picture views to a Gallery, one for each row's "gallery_item_pic" URL. Each
 * getView call makes a new ImageView, fills it through ImageLoader and sizes it to match the
 * Gallery. When position 0 is requested, it also starts loading every other picture into throwaway
 * ImageViews so their downloads begin early.
 */
package com.nordato.insuining.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.insuining.lazyload.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPhotoGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> data;
	private ImageLoader imageLoader;
	private TextView now_index;
	private int i = 0;

	public CustomPhotoGalleryAdapter(Context c,
			List<? extends Map<String, ?>> data) {
		mContext = c;
		this.data = (List<HashMap<String, Object>>) data;
		imageLoader = new ImageLoader(mContext);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row map, so callers read rows from their own
	 * list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is not reused, so every call creates a fresh ImageView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		if (position == 0) {
			// 第一项时预先加载其余图片
			for (int p = getCount() - (position+1); p > position; --p) {
				ImageView preloadView = new ImageView(mContext);
				imageLoader.DisplayImage(
						data.get(p).get("gallery_item_pic").toString(),
						(Activity) mContext, preloadView, false);
				Log.e("tag",data.get(p).get("gallery_item_pic").toString());
			}
		}
		imageLoader.DisplayImage(data.get(position).get("gallery_item_pic")
				.toString(), (Activity) mContext, imageView, false);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
