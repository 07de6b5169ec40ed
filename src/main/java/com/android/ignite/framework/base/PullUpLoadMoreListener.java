/*
 * Turns a pull-up into a next-page load, gated by isDown2UpComplete so only one load-more is in
 * flight. The page index comes from the last adapter item, which must implement PositionIterator;
 * an empty adapter starts at 0. It posts 30303 with defaultCode 20202.
 */
package com.android.ignite.framework.base;

import android.widget.BaseAdapter;

class PullUpLoadMoreListener extends BaseRefreshListActivity.LoadMoreListener {
    final BaseRefreshListActivity activity;

    PullUpLoadMoreListener(BaseRefreshListActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if(activity.isDown2UpComplete) {
            if (activity.pullListener != null)
                activity.pullListener.onRefreshUp();
            // Set back to true when the 97097 message marks load-more complete.
            activity.isDown2UpComplete = false;
            BaseAdapter adapter = activity.getListAdapter(listView);
            int itemCounts = adapter.getCount();
            int pageIndex = 0;
            if(itemCounts > 0)
                pageIndex = ((PositionIterator)adapter.getItem(itemCounts - 1)).getPosition();
            BaseRefreshListActivity.PageParams params = activity.new PageParams();
            params.pageIndex = pageIndex;
            params.extra = listView;
            params.defaultCode = 20202;
            activity.baseHandler.obtainMessage(30303, params).sendToTarget();
        }
    }
}
