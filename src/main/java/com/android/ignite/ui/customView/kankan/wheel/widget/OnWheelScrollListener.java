/*
 * Callbacks fired when a wheel starts and when it finishes scrolling.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
