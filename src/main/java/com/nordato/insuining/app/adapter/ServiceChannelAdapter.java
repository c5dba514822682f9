/*
 * Binds each ServiceItem to a grid cell showing its title and icon; ServiceV2Adapter builds one of
 * these for each channel section to fill a nested grid.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;

import com.nordato.insuining.R;
import com.nordato.insuining.app.entity.ServiceItem;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;

public class ServiceChannelAdapter extends CommonAdapter<ServiceItem> {
    public ServiceChannelAdapter(Context context) {
        super(context, R.layout.list_service_channel_item);
    }

    @Override
    protected void convert(ViewHolder holder, ServiceItem item, int position) {
        holder.setText(R.id.tv_title, item.getTitle());
        // Icons get the square 1:1 default image rather than the 4:3 one that list rows use.
        holder.setImageFromUrl(item.getIcon(), R.id.iv_icon, R.mipmap.bg_default_1_1);
    }
}
