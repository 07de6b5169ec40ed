package com.android.ignite.kankan.wheel.widget.adapters;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Numeric Wheel adapter for decimal values.
 */
public class DoubleNumericWheelAdapter extends NumericWheelAdapter {

	private double minValue;
	private double maxValue;
	private double period = 0.1;
	private DecimalFormat format = new DecimalFormat("##0.0");

	/** Constructor */
	public DoubleNumericWheelAdapter(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public DoubleNumericWheelAdapter(Context context, double minValue,
			double maxValue) {
		// The parent gets a zero range because the count and item text here come from the double
		// range.
		super(context, 0,0);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public DoubleNumericWheelAdapter(Context context, double minValue,
			double maxValue, String format) {
		super(context, 0,0,format);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		String itemText = null;
		// An index outside the range gives null.
		if (index >= 0 && index < getItemsCount()) {
			// Items step by period from minValue. For example, min 1.0 and max 2.0 give (int)(1.0
			// / 0.1) + 1 = 11 items, "1.0" to "2.0".
			double value = minValue + index * period;
			itemText = format != null ? format.format(value) : Double
					.toString(value);
		}
		return itemText;
	}
	@Override
	public int getItemsCount() {
		return BigDecimal.valueOf(maxValue).subtract(BigDecimal.valueOf(minValue))
				.divide(BigDecimal.valueOf(period), 0, RoundingMode.DOWN).intValue() + 1;
	}
}
