// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the layout API that
// listeners and creators receive. Only the members the app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Resolves the colour resources and hands them to the header and footer. */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore(boolean success);

    /** Starts a refresh as if the user had pulled; false when refresh is off or busy. */
    boolean autoRefresh();

    /** Starts a load-more as if the user had pushed; false when load-more is off or busy. */
    boolean autoLoadMore();

    boolean isRefreshing();

    boolean isLoading();
}
