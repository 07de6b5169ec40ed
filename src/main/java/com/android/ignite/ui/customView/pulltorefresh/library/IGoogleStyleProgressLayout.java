/*
 * Marker type naming progress layouts that take pull-to-refresh state callbacks.
 */
package com.android.ignite.ui.customView.pulltorefresh.library;

public interface IGoogleStyleProgressLayout extends IPullToRefreshConsumer {}
