/*
 * Fills a search-result row for one food. set(SearchFood) looks up the name and calorie views on
 * every call, then writes the food's name and its calorie value through the argument_calorie
 * string. set(Object) casts an untyped item to SearchFood.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.SearchFood;
import com.android.ignite.utils.TextViewUtil;

public class FoodSearchItemView extends LinearLayout {

	public FoodSearchItemView(Context context) {
		super(context);
	}

	public FoodSearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodSearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void set(SearchFood searchFood)
	{
		TextView nameView = (TextView) findViewById(R.id.food_name);
		TextView calorieView = (TextView) findViewById(R.id.food_calorie);
		
		nameView.setText(searchFood.getName());
		
		// The int cast truncates toward zero, so 152.8 becomes 152 and the text built next has no
		// decimal part.
		int calorie = (int)searchFood.getCalory();
		
		String text = "" + calorie;
		text = text.replaceAll("\\.0+$", "");
		TextViewUtil.setText(calorieView, getResources().getString(R.string.argument_calorie, text));
	}
	
	public void set(Object item)
	{
		set((SearchFood) item);
	}


}
