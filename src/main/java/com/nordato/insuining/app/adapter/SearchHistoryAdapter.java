/*
 * Lists search history words as text rows and passes a tapped word to one OnTextClickListener; the
 * list is held by reference and replaced whole through updateData.
 */
package com.nordato.insuining.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordato.insuining.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<String> mData;
    /**
     * Called without a null check, so it must be set before any row is tapped.
     */
    private OnTextClickListener clickListener;


    public SearchHistoryAdapter(ArrayList<String> data) {
        this.mData = data;
    }

    /**
     * Replaces the reference rather than copying the list, then redraws every row.
     */
    public void updateData(ArrayList<String> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prj_list_item_search_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int currentPos) {
        holder.mTv.setText(mData.get(currentPos));
        holder.mTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is read from mData at tap time, using the position captured at bind
                // time.
                clickListener.onTextClick(mData.get(currentPos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv = itemView.findViewById(R.id.tv_search_word);
        }
    }

    /**
     * Receives the text of the tapped row.
     */
    public interface OnTextClickListener {
        void onTextClick(String word);
    }

    public void setOnTextClickListener(OnTextClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
