/*
 * Turns a pull-down into a first-page load. While isUp2DownComplete is true it notifies
 * pullListener, closes that gate and posts 30303 with pageIndex 0, defaultCode 10101 and the
 * inherited listView.
 */
package com.android.ignite.framework.base;

class PullDownRefreshListener extends BaseRefreshListActivity.RefreshListener {
    final BaseRefreshListActivity activity;

    PullDownRefreshListener(BaseRefreshListActivity activity) {
        // RefreshListener is an inner class, so it needs the outer activity instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if(activity.isUp2DownComplete) {
            if (activity.pullListener != null)
                activity.pullListener.onRefreshDown();
            activity.isUp2DownComplete = false;
            BaseRefreshListActivity.PageParams params = activity.new PageParams();
            params.pageIndex = 0;
            params.extra = listView;
            params.defaultCode = 10101;
            activity.baseHandler.obtainMessage(30303, params).sendToTarget();
        }
    }
}
