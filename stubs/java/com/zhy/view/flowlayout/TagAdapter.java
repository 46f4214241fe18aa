// Stand-in for com.zhy:flowlayout-lib, written for this app: makes the tag views of a TagFlowLayout from the caller's list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void notifyDataChanged() {
        if (mLayout != null) mLayout.bindTags();
    }

    int getCount() {
        return mTagDatas.size();
    }

    View makeView(FlowLayout parent, int position) {
        return getView(parent, position, mTagDatas.get(position));
    }
}
