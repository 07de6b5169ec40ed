/*
 * Supplies a GridView as the refreshable view and tells PullToRefreshBase when the grid is
 * scrolled fully to its top or bottom. A grid with no adapter or no items counts as being at both
 * edges.
 */
package com.android.ignite.ui.customView.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的 GridView。布局里写给它的 GridView 属性（列数、间距等）交给里面的 GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The container's AttributeSet is passed to the grid so that grid attributes written on
        // this view apply to it. Because that set also carries the container's id, the grid is
        // given a newly generated id.
        GridView gridView = new GridView(context, attrs);
        // 与外层不用同一个 id
        gridView.setId(View.generateViewId());
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView gridView = getRefreshableView();
        Adapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (gridView.getFirstVisiblePosition() <= 0) {
            View firstVisibleChild = gridView.getChildAt(0);
            if (firstVisibleChild != null) {
                // The top counts as reached only when the first item is showing and its top edge
                // is not above the grid's top padding.
                return firstVisibleChild.getTop() >= gridView.getPaddingTop();
            }
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView gridView = getRefreshableView();
        Adapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = gridView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition) {
            // getChildAt indexes only visible children, so the position is offset by the first
            // visible one: first visible 8 and last visible 11 give child 3.
            View lastVisibleChild = gridView.getChildAt(lastVisiblePosition - gridView.getFirstVisiblePosition());
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
            }
        }
        return false;
    }
}
