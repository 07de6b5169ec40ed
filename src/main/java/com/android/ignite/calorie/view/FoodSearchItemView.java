/*
 * Fills a search result row with a food's name and its calorie figure formatted through the
 * argument_calorie string.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.SearchFood;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.IView;

public class FoodSearchItemView extends LinearLayout implements IView<SearchFood> {
	public FoodSearchItemView(Context context) {
		super(context);
	}

	public FoodSearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodSearchItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void set(SearchFood item) {
		TextView food_name = (TextView) findViewById(R.id.food_name);
		TextView food_calorie = (TextView) findViewById(R.id.food_calorie);
		String name = item.getName();
		food_name.setText(name);
		
		// The cast truncates toward zero, so 99.9 shows as 99; the int text has no decimal point,
		// so the regex that follows leaves it unchanged.
		int calorie_num = (int) item.getCalory();
		String calorie = getResources().getString(R.string.argument_calorie, (calorie_num+"").replaceAll("\\.0+$", ""));
		TextViewUtil.setText(food_calorie, calorie);
	}
}
