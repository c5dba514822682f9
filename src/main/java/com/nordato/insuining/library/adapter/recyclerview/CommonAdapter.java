/*
 * Turns MultiItemTypeAdapter into a one-layout adapter. The constructor registers a single
 * delegate that accepts every item, uses the given layout and hands binding to the subclass's
 * convert.
 */
package com.nordato.insuining.library.adapter.recyclerview;

import android.content.Context;

import com.nordato.insuining.library.adapter.recyclerview.base.ItemViewDelegate;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;

/**
 * 单一布局的适配器，子类只需实现convert
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId) {
        super(context);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Because every item is accepted, all rows get view type 0, and any delegate added
                // later is never chosen.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
