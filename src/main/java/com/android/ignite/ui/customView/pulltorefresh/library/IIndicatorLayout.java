package com.android.ignite.ui.customView.pulltorefresh.library;

/**
 * Layout that gives the user extra information while the list is pulled.
 */
public interface IIndicatorLayout {

    /**
     * Shows the indicator layout to the user.
     */
    public void show();

    /**
     * Counterpart for {@link IIndicatorLayout#show()}
     */
    public void hide();

    /**
     * @return whether the indicator layout is visible.
     */
    public boolean isVisible();

    /**
     * Notify the indicator layout that the state is "Release To Refresh"
     */
    public void releaseToRefresh();

    /**
     * Notify the indicator layout that the state is "Pull To Refresh"
     */
    public void pullToRefresh();
}
