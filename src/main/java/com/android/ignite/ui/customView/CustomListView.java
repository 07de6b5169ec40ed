/*
 * Adapts CommonListView to a single ICustomListViewListener and gives its completion and load-more
 * switches other names. setCustomListViewListener installs both the refresh and load-more
 * wrappers, so calling it again replaces both.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的 ListView，两种动作都交给一个 ICustomListViewListener。
 */
public class CustomListView extends CommonListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomListViewListener(final ICustomListViewListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
        setOnLoadListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    /** 是否允许上拉加载更多 */
    public void setPullLoadEnable(boolean enable) {
        // Like setCanLoadMore, the footer is shown or hidden right away.
        setCanLoadMore(enable);
    }

    /** 结束下拉刷新 */
    public void stopRefresh() {
        onRefreshComplete();
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        onLoadMoreComplete();
    }

    public interface ICustomListViewListener {
        void onRefresh();

        /** 只下拉刷新的列表不必实现 */
        default void onLoadMore() {
        }
    }
}
