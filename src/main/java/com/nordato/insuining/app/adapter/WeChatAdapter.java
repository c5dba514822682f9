/*
 * Binds each Channel to a list_item_wechat row: its title and subtitle go into two text views, and
 * its icon URL is loaded into a round image view through the shared image loader, with
 * bg_default_1_1 as placeholder.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.type.Channel;
import com.nordato.insuining.library.view.CircleImageView;

public class WeChatAdapter extends CommonAdapter<Channel>{

	public WeChatAdapter(Context context) {
		// The row layout is handed to CommonAdapter; convert looks up tv_wechat, tv_wechat_sub and
		// iv_wechat, so that layout must hold all three ids.
		super(context, R.layout.list_item_wechat);
	}

	@Override
	protected void convert(ViewHolder holder, Channel channel, int position) {
		holder.setText(R.id.tv_wechat, channel.getTitle());
		holder.setText(R.id.tv_wechat_sub, channel.getSubTitle());
		CircleImageView itemImg = holder.getView(R.id.iv_wechat);
		final TRSImg trsImg = new TRSImg.Builder().url(channel.getIcon()).imgView(itemImg)
			.placeHolder(R.mipmap.bg_default_1_1).build();
		TRSImageLoaderUtil.getInstance().loadImage(mContext, trsImg);
	}

}
