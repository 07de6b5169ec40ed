package com.android.ignite.ui.customView.pulltorefresh.library;

/**
 * Consumes the pull to refresh state changes for the layouts.
 */
public interface IPullToRefreshConsumer {

    public void pullToRefresh();

    public void refreshing();

    /**
     * Gets continuous pull progress, while the other callbacks mark discrete state changes.
     */
    public void onPull(float scaleOfLayout);

    public void releaseToRefresh();

    public void reset();
}
