/*
 * Feed row wrapping a Food with the number of units being added. getDesc renders it as name and
 * quantity, while toString emits only the wrapped Food's JSON.
 */
package com.android.ignite.calorie.bo;

import com.android.ignite.feed.bo.IItem;

import org.json.JSONObject;

public class FoodDetail extends IItem {
	private Food food;
	private double add_quantity = 1;

	public FoodDetail() {

	}

	public FoodDetail(JSONObject obj) {
		setFood(new Food(obj));
		setAdd_quantity(obj.optDouble("add_quantity"));
	}

	/**
	 * add_quantity is not written, so parsing this output back reads NaN and getAdd_quantity then
	 * returns 1. A null food makes the call throw, and "{}" is returned.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(food.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	@Override
	public int getType() {
		return Food.TYPE_FOOD_DETAIL;
	}

	/**
	 * For example, 2.0 shows as "x 2" while 1.5 stays "x 1.5".
	 */
	public String getDesc() {
		String name = getFood().getName();
		double data = getAdd_quantity();
		// strip a trailing ".0" so whole quantities show without decimals
		return name + " x " + (data+"").replaceAll("\\.0+$", "");
	}

	public Food getFood() {
		return food;
	}

	public void setFood(Food food) {
		this.food = food;
	}

	public double getAdd_quantity() {
		// NaN (missing value) falls back to a single unit
		if (add_quantity != add_quantity) {
			return 1;
		}
		return add_quantity;
	}

	public void setAdd_quantity(double add_quantity) {
		this.add_quantity = add_quantity;
	}

}
