/*
 * Fills a row with a food group's name and calorie value, looking both text views up on each set
 * call and passing the values to TextViewUtil.setText unchanged, so any rounding or unit text must
 * already be in the FoodGroup.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodGroup;
import com.android.ignite.framework.util.TextViewUtil;

public class FoodGroupView extends LinearLayout {
	public FoodGroupView(Context context) {
		super(context);
	}

	public FoodGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void set(FoodGroup foodGroup) {
		TextViewUtil.setText((TextView) findViewById(R.id.food), foodGroup.getName());
		TextViewUtil.setText((TextView) findViewById(R.id.calorie), foodGroup.getCalorie());
	}
}
