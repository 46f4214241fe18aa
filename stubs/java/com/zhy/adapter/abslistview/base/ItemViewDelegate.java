// Stand-in for com.zhy:base-adapter, written for this app: one row type of a MultiItemTypeAdapter.
package com.zhy.adapter.abslistview.base;

import com.zhy.adapter.abslistview.ViewHolder;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
