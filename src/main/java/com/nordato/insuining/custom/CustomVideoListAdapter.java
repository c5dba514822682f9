/*
 * Binds video rows through SimpleAdapter and adds a thumbnail and a share button to each row.
 * getView lets SimpleAdapter fill the mapped fields, then attaches a click listener to
 * newslist_button that builds a OnekeyShare dialog from the row's title, URL and image. It then
 * sizes the thumbnail the same way the news list does. The constructor keeps a typed reference to
 * the same data list, so getCount and the listener read rows directly. The context must be an
 * Activity, since it is cast and used to show the share UI.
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

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nordato.insuining.R;
import com.nordato.insuining.lazyload.ImageLoader;
import com.nordato.insuining.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomVideoListAdapter extends SimpleAdapter {
	private Activity activity;
	private List<HashMap<String, Object>> data;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	public CustomVideoListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context,data,resource,from,to);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View vi = super.getView(position, convertView, parent);
		ImageView image = (ImageView)vi.findViewById(R.id.newslist_item_image); 
		RelativeLayout button = (RelativeLayout)vi.findViewById(R.id.newslist_button);	
		// Each bind sets a new listener in place of the old one, so a recycled row shares the
		// entry now at this position, not its previous one.
		button.setOnClickListener(new View.OnClickListener(){//添加分享功能
			@Override
			public void onClick(View v) {
				// Share fields are read at tap time; the share text is the title followed directly
				// by the URL, e.g. title "A" and URL "u" give "Au".
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 

				// 分享时Notification的图标和文字
				oks.setNotification(R.drawable.logo40, activity.getString(R.string.app_name));
				// title标题
				oks.setTitle(data.get(position).get("newslist_item_title").toString());
				// titleUrl跳转链接
				oks.setTitleUrl(data.get(position).get("newslist_item_url").toString());
				// text是分享文本
				oks.setText(data.get(position).get("newslist_item_title").toString() + data.get(position).get("newslist_item_url").toString());
				// imageUrl是图片的网络路径
				oks.setImageUrl(data.get(position).get("newslist_item_image").toString());
				// url是分享的链接
				oks.setUrl(data.get(position).get("newslist_item_url").toString());
				// comment是对这条分享的评论
				oks.setComment("评论");
				// site是分享此内容的网站名称
				oks.setSite(activity.getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("http://app.news-portal.example");
				// 启动分享GUI
				oks.show(activity);
			}    		
        });
		// The image's existing RelativeLayout params are changed in place and reapplied below.
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)image.getLayoutParams();
		
		// An empty image URL collapses the view to 0x0. The other branch sets the 75x55 dp size
		// again, since convertView may be a recycled, collapsed row.
		if(data.get(position).get("newslist_item_image").toString().length() == 0){
			image.setVisibility(View.INVISIBLE);
			relativeParams.height = 0;
			relativeParams.width = 0;
			relativeParams.rightMargin = 0;
		}else{
			image.setVisibility(View.VISIBLE);
			// dip2px converts the 75x55 dp box to pixels; the right margin of 10 is in raw pixels.
			relativeParams.height = DensityUtil.dip2px(activity, 55);
			relativeParams.width = DensityUtil.dip2px(activity, 75);
			relativeParams.rightMargin = 10;
			imageLoader.DisplayImage(data.get(position).get("newslist_item_image").toString(), activity, image,true);
		}
		// Reapplying the params requests a new layout with the updated size.
		image.setLayoutParams(relativeParams);
        return vi; 
	}
}
