/*
 * Binds news items to rows of a recommended-video list, showing title, converted time, first image
 * with a fallback drawable and an optional tag line. Row taps go to the one listener set through
 * setOnMoreClickListener, which must be set before any row is tapped.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.view.View;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.TimeUtil;

public class CommendVideosAdapter extends CommonAdapter<TRSNewsItem> {

    /**
     * One callback shared by all rows; each click reads it at tap time, so setting it later also
     * covers rows already bound.
     */
    public moreVideoListener listener;

    public CommendVideosAdapter(Context context) {
        super(context, R.layout.list_item_commend_videos);
    }

    @Override
    protected void convert(ViewHolder holder, final TRSNewsItem item, int position) {
        holder.setText(R.id.tv_videos_title, item.getTitle());
        holder.setText(R.id.tv_videos_date, TimeUtil.stringToDate(item.getTime()));
        // Only the first image is shown; with an empty image list no image call is made.
        if (item.getImages().size() > 0)
            holder.setImageFromUrl(item.getImages().get(0), R.id.img_videos_image, R.mipmap.bg_default_4_3);
        // A tag of "无" or empty hides the summary; otherwise it is shown again, since a reused row
        // may have been hidden before.
        if (item.getTag().equals("无") || item.getTag().isEmpty()) {
            holder.getView(R.id.tv_videos_summary).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_videos_summary, item.getTag());
            holder.getView(R.id.tv_videos_summary).setVisibility(View.VISIBLE);
        }
        holder.setOnClickListener(R.id.item_commend_videos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is final, so each row's anonymous handler passes its own item.
                listener.onMoreClick(item);
            }
        });

    }

    public void setOnMoreClickListener(moreVideoListener listener) {
        this.listener = listener;
    }

    public interface moreVideoListener {
        void onMoreClick(TRSNewsItem meditioItem);
    }
}
