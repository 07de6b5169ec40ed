/*
 * Shows a recently added food as its description, its unit size and the calories for its added
 * quantity. Unlike FoodAddDetailView, set only displays the figure and leaves the Food's total
 * untouched.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.framework.util.TextViewUtil;

import java.text.DecimalFormat;

public class FoodLatestAddedDetailView extends RelativeLayout  {
	public FoodLatestAddedDetailView(Context context) {
		super(context);
	}

	public FoodLatestAddedDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodLatestAddedDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void set(FoodDetail foodDetail) {
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView unitView = (TextView) findViewById(R.id.unit);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		TextViewUtil.setText(nameView, foodDetail.getDesc());
		
		double quantity = foodDetail.getFood().getUnit_quantity();
		// The regex drops only a trailing ".0", so a unit quantity of 100.0 with unit g reads
		// "100g".
		TextViewUtil.setText(unitView, (quantity + "").replaceAll("\\.0+$","")+foodDetail.getFood().getUnit());
	
		double calorie_num = foodDetail.getFood().getUnit_calory()*foodDetail.getAdd_quantity();
		DecimalFormat decimalFormat = new DecimalFormat("##0");
		// Per-unit calories times added quantity is rounded by "##0" with half-even rounding, so
		// 12.5 shows as "12" and 13.5 as "14".
		String calorie = getResources().getString(R.string.argument_calorie, decimalFormat.format(calorie_num));
		TextViewUtil.setText(calorieView, calorie);
	}
}
