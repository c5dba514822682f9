/*
 * Binds a list of news rows through SimpleAdapter and adds a thumbnail to each row. The adapter
 * keeps a typed reference to the same data list it gave SimpleAdapter, so getCount and getView
 * read rows from it directly. getView lets SimpleAdapter fill the text fields, then reads the
 * row's "newslist_item_image" URL: an empty URL shrinks the image to nothing, while a non-empty
 * one gives it a 75x55 dp box and hands the URL to ImageLoader.
 */
package com.nordato.insuining.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.nordato.insuining.R;
import com.nordato.insuining.lazyload.ImageLoader;
import com.nordato.insuining.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomNewsListAdapter extends SimpleAdapter {
	private Activity activity;
	private List<HashMap<String, Object>> data;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	public CustomNewsListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context,data,resource,from,to);
		// The context must be an Activity, since it is cast here and later passed to
		// ImageLoader.DisplayImage.
		activity = (Activity)context;
		this.data = (List<HashMap<String, Object>>)data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);
		ImageView image=(ImageView)vi.findViewById(R.id.newslist_item_image); 
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)image.getLayoutParams();
		
		// Both branches set visibility, size and margin because convertView may be a recycled row
		// sized for the other case; each row needs this key, even as an empty string, since
		// toString is called on it.
		if(data.get(position).get("newslist_item_image").toString().length() == 0){
			image.setVisibility(View.INVISIBLE);
			relativeParams.height = 0;
			relativeParams.width = 0;
			relativeParams.rightMargin = 0;
		}else{
			image.setVisibility(View.VISIBLE);
			// dip2px turns the 75x55 dp box into pixels for this screen, while the right margin of
			// 10 is in raw pixels.
			relativeParams.height = DensityUtil.dip2px(activity, 55);
			relativeParams.width = DensityUtil.dip2px(activity, 75);
			relativeParams.rightMargin = 10;
			imageLoader.DisplayImage(data.get(position).get("newslist_item_image").toString(), activity, image,true);
		}
		image.setLayoutParams(relativeParams);
        return vi; 
	}
}
