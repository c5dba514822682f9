// Stand-in for SimpleRecyclerView's view holder: a plain RecyclerView.ViewHolder for a cell.
package com.jaychang.srv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
