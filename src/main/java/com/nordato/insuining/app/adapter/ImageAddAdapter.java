/*
 * Keeps a list of image paths plus an optional recording, known only by its duration text, and
 * shows them as one list: one image row per path and, when a duration is set, a single recording
 * row after them. getItemCount and getItemViewType both depend on whether mDuration is empty, and
 * onCreateViewHolder picks the holder from that type. Delete buttons edit the backing list or
 * clear the duration, then redraw every row with notifyDataSetChanged.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.library.util.ImageLoaderUtil;

import java.util.ArrayList;

public class ImageAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Image paths in display order; because the recording row comes last, a row's adapter position
     * is also its index here.
     */
    private ArrayList<String> images = new ArrayList<>();
    private static final int IMAGE = 0;
    private static final int RECORD = 1;
    private static final int IMAGE_AND_RECORD = 2;
    /**
     * Duration text of the attached recording; null or empty means there is no recording row.
     */
    private String mDuration;

    public ImageAddAdapter(Context context) {
        this.context = context;
    }

    public void addImages(ArrayList<String> images) {
        this.images.addAll(images);

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it appear only after the next notify
     * call.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * A null or empty duration removes the recording row; any other text adds or updates it.
     */
    public void setDuration(String duration) {
        mDuration = duration;

        notifyDataSetChanged();
    }

    public String getDuration() {
        return mDuration;
    }

    public boolean hasNoRecord() {
        return TextUtils.isEmpty(mDuration);
    }

    /**
     * Example: two images with a duration set give a count of 3, so positions 0 and 1 are IMAGE
     * and position 2 is RECORD; with no duration every position is IMAGE.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(mDuration)) {
            return IMAGE;
        } else {
            // the recording is always shown as the last item
            if (position < getItemCount() - 1) {
                return IMAGE;
            } else {
                return RECORD;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than IMAGE gets the recording layout.
        if (viewType == IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_add_layout
                    , parent, false);
            return new ImageHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_record_add_layout
                    , parent, false);
            return new RecordHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordHolder) {
            RecordHolder recordHolder = (RecordHolder) holder;
            recordHolder.duration.setText(mDuration);
            recordHolder.delete.setOnClickListener(v -> {
                // Clearing the duration makes hasNoRecord true and lowers the count by one, so the
                // recording row is gone after the redraw.
                mDuration = null;
                notifyDataSetChanged();
            });
        } else {
            if (!images.isEmpty()) {
                ImageLoaderUtil.loadImage(context, images.get(position),
                        ((ImageHolder)holder).imageview,
                        R.mipmap.bg_default_1_1);
            }

            ((ImageHolder)holder).delete.setOnClickListener(v -> {
                // The row's current position, not the one bound: a second tap before the list is
                // laid out again finds no position and removes nothing.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position maps straight to a list index because image rows come before the
                // recording row.
                images.remove(current);

                notifyDataSetChanged();
            });
        }

    }

    /**
     * With zero images and a duration set this gives 1, which is just the recording row.
     */
    @Override
    public int getItemCount() {

        if (TextUtils.isEmpty(mDuration)) {
            return images.size();
        } else {
            if (images.isEmpty()) {
                return 1;
            } else {
                return images.size() + 1;
            }
        }
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        private ImageView delete;
        private TextView duration;

        RecordHolder(View itemView) {
            super(itemView);

            delete = itemView.findViewById(R.id.iv_del);
            duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView imageview, delete;

        ImageHolder(View itemView) {
            super(itemView);

            imageview = (ImageView) itemView.findViewById(R.id.imageview);
            delete = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

}
