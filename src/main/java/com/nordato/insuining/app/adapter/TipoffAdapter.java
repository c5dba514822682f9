/*
 * Binds each tip-off record to a row showing its poster, time, tag, content and duration, plus an
 * optional location, reply and recording player, and a nested three-column grid from
 * TipoffItemAdapter. Every optional part sets its visibility in both branches, because a reused
 * row may still show the previous record's parts.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.nordato.insuining.R;
import com.nordato.insuining.app.widget.RecordPlayerView;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.util.TimeUtil;

public class TipoffAdapter extends CommonAdapter<AVObject> {
    public TipoffAdapter(Context context) {
        super(context, R.layout.prj_list_item_tipoff);
    }

    @Override
    protected void convert(ViewHolder holder, AVObject item, int position) {
        // Records without a user pointer get a blank name and the default avatar instead.
        if (item.containsKey("user")) {
            holder.setText(R.id.tv_tip_name, item.getAVUser("user").getString("nickName"));
            holder.setImageFromUrl(item.getAVUser("user").getString("avatar"), R.id.iv_tip_avatar, R.mipmap.ic_default_avatar);
        } else {
            holder.setText(R.id.tv_tip_name, "");
            holder.setImageResource(R.id.iv_tip_avatar, R.mipmap.ic_default_avatar);
        }

        // The creation time goes to TimeUtil.format as epoch milliseconds.
        holder.setText(R.id.tv_tip_time, TimeUtil.format(item.getCreatedAt().getTime()));
        holder.setText(R.id.tv_tip_tag, item.getString("tag"));
        holder.setText(R.id.tv_tip_content, item.getString("content"));
        holder.setText(R.id.tv_tip_duration, item.getString("duration"));

        // The location appears only when it is non-null and non-empty.
        if (item.getString("location") != null && !item.getString("location").isEmpty()) {
            holder.setText(R.id.tv_tip_location, item.getString("location"));
            holder.getView(R.id.tv_tip_location).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_tip_location).setVisibility(View.GONE);
        }

        // Only the value 1 shows a reply, and its text is prefixed with the reply label.
        if (item.getInt("hasReply") == 1) {
            holder.getView(R.id.tv_reply).setVisibility(View.VISIBLE);
            String reply = "回复:" + item.getString("reply");
            ((TextView) holder.getView(R.id.tv_reply)).setText(reply);
        } else {
            holder.getView(R.id.tv_reply).setVisibility(View.GONE);
        }

        // Rebuilt on each bind so the grid always reflects this record.
        RecyclerView recyclerView = holder.getView(R.id.rv_tip);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(new TipoffItemAdapter(mContext, item));

        // A non-empty record value shows the player, set up with that record and the duration
        // text.
        if (item.getString("record") != null && !item.getString("record").isEmpty()) {
            holder.getView(R.id.rl_tip_record).setVisibility(View.VISIBLE);
            ((RecordPlayerView) holder.getView(R.id.rl_tip_record)).setUp(item.getString("record"), item.getString("duration"));
        } else {
            holder.getView(R.id.rl_tip_record).setVisibility(View.GONE);
        }
    }
}
