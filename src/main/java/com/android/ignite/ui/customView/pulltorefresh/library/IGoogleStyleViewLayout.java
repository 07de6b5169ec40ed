/*
 * Marker type naming view layouts that take pull-to-refresh state callbacks.
 */
package com.android.ignite.ui.customView.pulltorefresh.library;

public interface IGoogleStyleViewLayout extends IPullToRefreshConsumer {}
