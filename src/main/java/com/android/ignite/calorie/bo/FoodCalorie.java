/*
 * Feed row carrying a calorie figure as text, always typed Food.TYPE_FOOD_CALORIE.
 */
package com.android.ignite.calorie.bo;

import com.android.ignite.feed.bo.IItem;

public class FoodCalorie extends IItem {
	private String calorie;

	public FoodCalorie(String calorie) {
		super();
		this.calorie = calorie;
	}

	public FoodCalorie() {
	}

	public int getType() {
		return Food.TYPE_FOOD_CALORIE;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

}
