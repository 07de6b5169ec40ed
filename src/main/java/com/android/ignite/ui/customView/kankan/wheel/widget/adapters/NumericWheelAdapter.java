/*
 * Supplies wheel text for a run of consecutive integers, working out each entry from its index
 * instead of storing a list, with an optional suffix appended.
 */
package com.android.ignite.ui.customView.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel of the whole numbers minValue to maxValue: item i shows minValue + i, followed by the
 * label when one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;
    private String label;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String label) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.label = label;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null, and the check uses the same count the wheel is given.
        if (index >= 0 && index < getItemsCount()) {
            String text = Integer.toString(minValue + index);
            return label != null ? text + label : text;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so the defaults 0 to 9 give 10 items; index 3 then shows "3", or
        // "3kg" with the label "kg".
        return maxValue - minValue + 1;
    }
}
