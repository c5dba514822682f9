/*
 * Binds photo rows through SimpleAdapter and loads each row's picture from its "ItemImage" URL.
 * The constructor keeps a typed reference to the same list SimpleAdapter uses, so getCount and
 * getView read rows directly. getView lets SimpleAdapter bind the mapped fields, then shows the
 * PhotoItemImage view and passes the URL and this activity to ImageLoader.
 */
package com.nordato.insuining.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nordato.insuining.R;
import com.nordato.insuining.lazyload.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPhotoListAdapter extends SimpleAdapter {
	private Activity activity;
	private List<HashMap<String, Object>> data;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	public CustomPhotoListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context,data,resource,from,to);
		// The context must be an Activity; it is cast here and passed to DisplayImage.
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
		ImageView image=(ImageView)vi.findViewById(R.id.PhotoItemImage); 
		// Visibility is set on every bind, so the image is shown whatever state a recycled row
		// carries.
		image.setVisibility(View.VISIBLE);
		// Each row must hold an "ItemImage" value, since toString is called on it.
		imageLoader.DisplayImage(data.get(position).get("ItemImage").toString(), activity, image,false);
        return vi; 
	}
}
