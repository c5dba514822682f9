/*
 * Holds one inflated row and caches its child views by id in a SparseArray, so each findViewById
 * runs once per holder. The setters look up a child through getView, cast it to the expected
 * widget type and return the holder, so calls can be chained.
 */
package com.nordato.insuining.library.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.insuining.library.util.ImageLoaderUtil;

/**
 * 通用ViewHolder，缓存条目中查找过的View
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;
    private Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A miss searches the row. A null result is stored too, and since it looks the same as a
        // miss, that id is searched again on each call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong T fails with ClassCastException at the caller, for example
        // setText on an ImageView id.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 加载网络图片，加载中及失败时显示placeholderRes
     */
    public ViewHolder setImageFromUrl(String url, int viewId, int placeholderRes) {
        // The image view is passed straight to ImageLoaderUtil, with placeholderRes handed along
        // unchanged.
        ImageLoaderUtil.loadImage(mContext, url, getView(viewId), placeholderRes);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
