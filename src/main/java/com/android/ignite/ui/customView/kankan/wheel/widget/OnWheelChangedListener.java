/*
 * Callback interface reporting a wheel's old and new values on change.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
