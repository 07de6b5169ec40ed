/*
 * Callback interface receiving the index of a clicked wheel item.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
