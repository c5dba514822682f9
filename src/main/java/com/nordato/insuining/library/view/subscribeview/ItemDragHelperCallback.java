/*
 * Limits ItemTouchHelper drags to items of type TYPE_MY_CHANNEL, lets them move in any direction,
 * allows no swiping, and forwards each move to the adapter's onItemMove, which decides whether it
 * happens. Long-press dragging is off, so ChannelAdapter's long-press listener starts every drag.
 */
package com.nordato.insuining.library.view.subscribeview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 我的频道拖拽排序：只有我的频道条目可拖动，且只在我的频道之间移动。拖动由ChannelAdapter长按开始。
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() != ChannelAdapter.TYPE_MY_CHANNEL) {
            // Zero flags: headers and other channels can be neither dragged nor swiped.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Keeps a dragged channel from landing on a header or on another channel type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The RecyclerView's adapter must implement OnItemMoveListener; the returned value tells
        // ItemTouchHelper whether the move took place.
        return ((OnItemMoveListener) recyclerView.getAdapter())
                .onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
