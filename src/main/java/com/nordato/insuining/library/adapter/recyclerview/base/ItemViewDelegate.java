/*
 * Describes one row kind. MultiItemTypeAdapter asks each delegate in turn through isForViewType,
 * inflates the layout of the first that accepts, and calls its convert.
 */
package com.nordato.insuining.library.adapter.recyclerview.base;

/**
 * 一种条目类型：布局、是否匹配、数据绑定
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
