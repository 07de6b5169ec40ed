/*
 * Renders one recorded food as its name with its unit quantity and the calories for that quantity,
 * and stores the rounded total back into the Food. Both the label and the calorie figure use the
 * unit quantity, not an added quantity.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.Food;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.IView;

import java.text.DecimalFormat;

public class FoodDetailView extends LinearLayout implements IView<FoodDetail> {
	public FoodDetailView(Context context) {
		super(context);
	}

	public FoodDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void set(FoodDetail foodDetail) {
		TextView food_name = (TextView) findViewById(R.id.food_name);
		TextView food_calorie = (TextView) findViewById(R.id.food_calorie);
		Food food = foodDetail.getFood();
		String name = food.getName();
		double quantity = food.getUnit_quantity();
		// A trailing ".0" is removed, so a unit quantity of 100.0 reads "x 100".
		food_name.setText(Html.fromHtml(name + " x " + (quantity + "").replaceAll("\\.0+$","")));

		DecimalFormat decimalFormat = new DecimalFormat("##0");
		double calorie_num = food.getUnit_calory()*quantity;
		
		// "##0" gives a whole-number string that parseInt reads; 0.9 per unit times 150 gives 135.
		int total_calory = Integer.parseInt(decimalFormat.format(calorie_num));
		// Mutates the Food, so later readers of its total see this rounded value.
		food.setTotal_calory(total_calory);
		
		String calorie = getResources().getString(R.string.argument_calorie, (total_calory+""));
		TextViewUtil.setText(food_calorie, calorie);
	}
}
