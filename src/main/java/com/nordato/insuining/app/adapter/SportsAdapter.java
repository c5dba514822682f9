/*
 * Binds each server record to the shared tip-off row layout, showing the poster's name and avatar
 * from its "user" pointer, the time, the category, the content and a nested three-column grid
 * built by TipoffItemAdapter.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.util.TimeUtil;

public class SportsAdapter extends CommonAdapter<AVObject> {
    public SportsAdapter(Context context) {
        super(context, R.layout.prj_list_item_tipoff);
    }

    @Override
    protected void convert(ViewHolder holder, AVObject item, int position) {
        // Reads the user pointer without checking for it, so each record must carry one.
        holder.setText(R.id.tv_tip_name, item.getAVUser("user").getString("nickName"));
        holder.setImageFromUrl(item.getAVUser("user").getString("avatar"), R.id.iv_tip_avatar, R.mipmap.ic_default_avatar);
        holder.setText(R.id.tv_tip_time, TimeUtil.format(item.getCreatedAt().getTime()));
        holder.setText(R.id.tv_tip_tag, item.getString("category"));
        holder.setText(R.id.tv_tip_content, item.getString("content"));
        // The layout is the tip-off one, so its recording and reply parts are hidden here for
        // every row.
        holder.getView(R.id.rl_tip_record).setVisibility(View.GONE);
        holder.getView(R.id.tv_reply).setVisibility(View.GONE);
        RecyclerView recyclerView = holder.getView(R.id.rv_tip);
        // A new grid and adapter on each bind keep reused rows from showing another record's
        // items.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(new TipoffItemAdapter(mContext, item));
    }
}
