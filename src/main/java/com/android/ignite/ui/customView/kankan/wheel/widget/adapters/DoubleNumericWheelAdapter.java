/*
 * Lists decimal values from minValue to maxValue in steps of 0.1 and shows each with one decimal
 * place. The superclass is given a 0..0 range, and both overrides here supply the real range
 * instead. The Context-only constructor leaves both bounds at 0, which gives a single item, "0.0".
 */
package com.android.ignite.ui.customView.kankan.wheel.widget.adapters;

import android.content.Context;

import java.text.DecimalFormat;

public class DoubleNumericWheelAdapter extends NumericWheelAdapter {
    private DecimalFormat format;
    private double period = 0.1;
    private double minValue;
    private double maxValue;

    public DoubleNumericWheelAdapter(Context context) {
        super(context);
        format = new DecimalFormat("##0.0");
    }

    public DoubleNumericWheelAdapter(Context context, double minValue, double maxValue) {
        super(context, 0, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
        format = new DecimalFormat("##0.0");
    }

    public DoubleNumericWheelAdapter(Context context, double minValue, double maxValue, String label) {
        super(context, 0, 0, label);
        this.minValue = minValue;
        this.maxValue = maxValue;
        format = new DecimalFormat("##0.0");
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            double value = minValue + index * period;
            // Formatting rounds away floating-point drift. For example, index 3 from 0.0 gives
            // 0.30000000000000004, shown as "0.3".
            return format != null ? format.format(value) : Double.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The 1e-9 offsets division error before truncation. With a range of 0.0 to 0.3, 0.3/0.1
        // is 2.9999999999999996, which becomes 3, giving 4 items; without the offset it would give
        // 3.
        return (int) ((maxValue - minValue) / period + 1e-9) + 1;
    }
}
