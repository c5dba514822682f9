/*
 * Shows two channel lists in one RecyclerView as a header, my channels, a second header and other
 * channels, so adapter position p maps to my channel p-1 and to other channel p-size-2. Clicks
 * move channels between the two lists by editing them in place and then calling
 * notifyDataSetChanged. Drags reorder my channels through onItemMove, which ItemDragHelperCallback
 * calls once a long press has started a drag. Edit mode, toggled from the first header, decides
 * whether a click on one of my channels opens it or moves it out. A channel whose getIsFix() is 1
 * is never moved out, dragged or displaced by a drag.
 */
package com.nordato.insuining.library.view.subscribeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.nordato.insuining.R;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.type.TRSChannel;

import java.util.List;

/**
 * 频道管理：我的频道头部、我的频道、其他频道头部、其他频道。
 * 点击其他频道加入我的频道；编辑状态下点击我的频道移到其他频道(固定栏目除外)；长按我的频道拖拽排序。
 * 两个列表按引用持有，调用方对列表的修改在notifyDataSetChanged后显示。
 */
public class ChannelAdapter extends RecyclerView.Adapter<ViewHolder> implements ItemDragHelperCallback.OnItemMoveListener {
    public static final int TYPE_MY_HEADER = 0;
    public static final int TYPE_MY_CHANNEL = 1;
    public static final int TYPE_OTHER_HEADER = 2;
    public static final int TYPE_OTHER_CHANNEL = 3;

    private Context mContext;
    private ItemTouchHelper mItemTouchHelper;
    private List<TRSChannel> mMyChannelItems;
    private List<TRSChannel> mOtherChannelItems;
    private boolean isEditMode;

    private OnMyChannelItemClickListener mChannelItemClickListener;
    private OnBackClickListener mBackClickListener;

    public ChannelAdapter(Context context, ItemTouchHelper helper, List<TRSChannel> myChannelItems,
                          List<TRSChannel> otherChannelItems) {
        mContext = context;
        mItemTouchHelper = helper;
        mMyChannelItems = myChannelItems;
        mOtherChannelItems = otherChannelItems;
    }

    /**
     * With 3 of my channels: position 0 is the my header, positions 1 to 3 are my channels,
     * position 4 is the other header, and positions from 5 are other channels.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MY_HEADER;
        } else if (position <= mMyChannelItems.size()) {
            return TYPE_MY_CHANNEL;
        } else if (position == mMyChannelItems.size() + 1) {
            return TYPE_OTHER_HEADER;
        }
        return TYPE_OTHER_CHANNEL;
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two headers, so both headers still show when both lists are empty.
        return mMyChannelItems.size() + mOtherChannelItems.size() + 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MY_HEADER:
                return ViewHolder.createViewHolder(mContext, parent, R.layout.lib_item_channel_my_header);
            case TYPE_OTHER_HEADER:
                return ViewHolder.createViewHolder(mContext, parent, R.layout.lib_item_channel_other_header);
            default:
                return ViewHolder.createViewHolder(mContext, parent, R.layout.lib_item_channel);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_MY_HEADER:
                holder.setText(R.id.tv_channel_edit, mContext.getString(isEditMode ? R.string.channel_edit_finish
                        : R.string.channel_edit));
                holder.setOnClickListener(R.id.tv_channel_edit, v -> {
                    // Rebinds everything so that each of my channels refreshes its delete mark and
                    // its click behaviour for the new mode.
                    isEditMode = !isEditMode;
                    notifyDataSetChanged();
                });
                holder.setOnClickListener(R.id.tv_channel_back, v -> {
                    if (mBackClickListener != null) {
                        mBackClickListener.onBackClick();
                    }
                });
                break;
            case TYPE_MY_CHANNEL:
                // Minus one skips the first header.
                final TRSChannel channel = mMyChannelItems.get(position - 1);
                holder.setText(R.id.tv_channel, channel.getTitle());
                // The mark shows only in edit mode and only on channels that are not fixed;
                // INVISIBLE keeps its space so the item size does not change.
                holder.getView(R.id.tv_channel_delete).setVisibility(isEditMode && channel.getIsFix() != 1
                        ? View.VISIBLE : View.INVISIBLE);
                holder.itemView.setOnClickListener(v -> {
                    // Reads the position at click time rather than the bound one, since
                    // notifyItemMoved after a drag moves holders without rebinding them.
                    int index = holder.getAdapterPosition() - 1;
                    if (!isEditMode) {
                        if (mChannelItemClickListener != null) {
                            mChannelItemClickListener.onItemClick(v, index);
                        }
                    } else if (mMyChannelItems.get(index).getIsFix() != 1) {
                        // A channel taken out of my channels goes to the front of the other
                        // channels.
                        mOtherChannelItems.add(0, mMyChannelItems.remove(index));
                        notifyDataSetChanged();
                    }
                });
                holder.itemView.setOnLongClickListener(v -> {
                    // On a fixed channel the long press is not consumed and no drag starts.
                    if (mMyChannelItems.get(holder.getAdapterPosition() - 1).getIsFix() == 1) {
                        return false;
                    }
                    // Drags start only here, because ItemDragHelperCallback turns off long-press
                    // dragging.
                    mItemTouchHelper.startDrag(holder);
                    return true;
                });
                break;
            case TYPE_OTHER_CHANNEL:
                // Skips both headers and my channels; with 3 of my channels, position 5 is other
                // channel index 0.
                holder.setText(R.id.tv_channel, mOtherChannelItems.get(position - mMyChannelItems.size() - 2).getTitle());
                holder.getView(R.id.tv_channel_delete).setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(v -> {
                    int index = holder.getAdapterPosition() - mMyChannelItems.size() - 2;
                    // Works in either mode and appends the channel to the end of my channels.
                    mMyChannelItems.add(mOtherChannelItems.remove(index));
                    notifyDataSetChanged();
                });
                // Clears any long-click listener a recycled holder may still carry from binding
                // one of my channels.
                holder.itemView.setOnLongClickListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * Moves within my channels; a fixed channel keeps its place.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both positions are adapter positions of my channels, so minus one gives list indexes;
        // for example, a move from 3 to 1 takes index 2 to index 0 and shifts the channels before
        // it down by one. Landing on a fixed channel is refused.
        if (mMyChannelItems.get(toPosition - 1).getIsFix() == 1) {
            return false;
        }
        mMyChannelItems.add(toPosition - 1, mMyChannelItems.remove(fromPosition - 1));
        // Animates just this move without rebinding, which is why the click listeners read the
        // position at click time.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Returns the adapter's own list, so it reflects every move and click made so far.
     */
    public List<TRSChannel> getMyChannelItems() {
        return mMyChannelItems;
    }

    public List<TRSChannel> getOtherChannelItems() {
        return mOtherChannelItems;
    }

    public void setOnMyChannelItemClickListener(OnMyChannelItemClickListener listener) {
        mChannelItemClickListener = listener;
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        mBackClickListener = listener;
    }

    public interface OnMyChannelItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
