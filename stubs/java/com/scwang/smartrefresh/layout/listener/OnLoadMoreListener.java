// Replacement for com.scwang.smartrefresh.layout.listener.OnLoadMoreListener: told when a pull up at the bottom is released.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
