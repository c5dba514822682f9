/*
 * Shows service channels as sections, each with a title and a nested four-column grid of its
 * items. Every bind builds a new ServiceChannelAdapter for that section and registers this adapter
 * as its click listener, so taps from all grids arrive in onItemClick, which opens a screen chosen
 * by the item's channel type. The hosting fragment is kept only to hand one type off to its
 * scanCode method.
 */
package com.nordato.insuining.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.AffairActivity;
import com.nordato.insuining.app.activity.CommonFragmentActivity;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.app.activity.SportsActivity;
import com.nordato.insuining.app.entity.ServiceChannel;
import com.nordato.insuining.app.entity.ServiceItem;
import com.nordato.insuining.app.fragment.TRSServiceV2Fragment;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;

public class ServiceV2Adapter extends CommonAdapter<ServiceChannel> implements MultiItemTypeAdapter.OnItemClickListener<ServiceItem> {
    private TRSServiceV2Fragment fragment;
    /**
     * The Activity passed to the constructor; every navigation in onItemClick starts from it.
     */
    private Activity ctx;

    public ServiceV2Adapter(Activity context, TRSServiceV2Fragment fragment) {
        super(context, R.layout.list_service_channel);
        ctx = context;
        this.fragment = fragment;
    }

    @Override
    protected void convert(ViewHolder holder, ServiceChannel item, final int position) {
        holder.setText(R.id.tv_title, item.getChannelTitle());

        RecyclerView recyclerView = holder.getView(R.id.recycleView);
        Context context = holder.itemView.getContext();
        // A new layout manager and adapter are created on each bind, so a reused row never shows
        // the previous section's items.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        ServiceChannelAdapter adapter = new ServiceChannelAdapter(context);
        adapter.setOnItemClickListener(this);
        adapter.addDataAll(item.getChannelItems());

        recyclerView.setAdapter(adapter);

        // The divider is hidden only under the last section; both branches set visibility because
        // holders are reused.
        if (position == getItemCount() - 1) {
            holder.getView(R.id.view_driver).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.view_driver).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, ServiceItem item, int position) {
        // Types 20, 1, 2 and 4 open activities, type 21 asks the fragment to scan a code, and any
        // other type does nothing.
        switch (item.getChannelType()) {
            case 20:
                getActivity().startActivity(new Intent(getActivity(), SportsActivity.class));
                break;
            case 1:
                NormalWebViewActivity.openActivity(getActivity(), item.getUrl(), item.getTitle(), false);
                break;
            case 2:
                AffairActivity.openActivity(getActivity(), item.getUrl());
                break;
            case 4:
                CommonFragmentActivity.openActivity(getActivity(), item.getUrl(), "微信订阅号");
                break;
            case 21:
                fragment.scanCode();
                break;
            default:
        }
    }

    private Activity getActivity(){
        return ctx;
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, ServiceItem item, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}
