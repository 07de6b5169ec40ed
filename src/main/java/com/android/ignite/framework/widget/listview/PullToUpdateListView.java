/*
 * Adapts CommonListView's pull-to-refresh to a RefreshListener. setOnRefreshListener wraps the
 * listener so that a refresh triggered by a pull calls onRefreshUp. The caller must then call
 * completeRefresh, which ends the refresh through onRefreshComplete.
 */
package com.android.ignite.framework.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.android.ignite.ui.customView.CommonListView;

/**
 * 下拉更新的 ListView：在顶部下拉松开后调用 RefreshListener.onRefreshUp()，
 * 更新完成后由调用方 completeRefresh() 收起头部。
 */
public class PullToUpdateListView extends CommonListView {

    public PullToUpdateListView(Context context) {
        super(context);
    }

    public PullToUpdateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final RefreshListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefreshUp();
            }
        });
    }

    /** 更新完成 */
    public void completeRefresh() {
        onRefreshComplete();
    }
}
