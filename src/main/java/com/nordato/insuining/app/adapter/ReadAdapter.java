/*
 * Shows each news item as a single image row in the read list.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.type.TRSNewsItem;

public class ReadAdapter extends CommonAdapter<TRSNewsItem> {
    public ReadAdapter(Context context) {
        super(context, R.layout.list_item_read);
    }

    @Override
    protected void convert(ViewHolder holder, TRSNewsItem trsNewsItem, int position) {
        // Only the first image is used, so each item needs a non-empty image list for get(0) to
        // succeed.
        holder.setImageFromUrl(trsNewsItem.getImages().get(0), R.id.iv_service, R.mipmap.bg_default_4_3);
    }
}
