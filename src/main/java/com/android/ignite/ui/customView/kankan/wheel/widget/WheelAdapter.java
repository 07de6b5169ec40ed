/*
 * Text item source for a wheel: items, count and maximum length.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget;

public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
