/*
 * Binds each Channel to a service row that shows its title, subtitle and icon.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.type.Channel;

public class ServiceAdapter extends CommonAdapter<Channel> {
    public ServiceAdapter(Context context) {
        super(context, R.layout.list_item_services);
    }

    @Override
    protected void convert(ViewHolder holder, Channel channel, int position) {
        holder.setText(R.id.tv_service, channel.getTitle());
        holder.setText(R.id.tv_service_sub, channel.getSubTitle());
        // The icon is loaded from the channel's URL, with the 4:3 default mipmap passed along as
        // the default image.
        holder.setImageFromUrl(channel.getIcon(), R.id.iv_service, R.mipmap.bg_default_4_3);
    }
}
