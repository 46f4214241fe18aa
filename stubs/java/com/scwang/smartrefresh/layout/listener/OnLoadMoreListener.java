// Stand-in for com.scwang.smartrefresh:SmartRefreshLayout 1.x, written for this app: told when a pull up starts loading more.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
