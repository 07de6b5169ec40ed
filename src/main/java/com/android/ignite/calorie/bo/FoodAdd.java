/*
 * Feed row for adding an entry, holding a display name and two int codes. getType always reports
 * Food.TYPE_FOOD_ADD so this row can be told apart from other IItem rows.
 */
package com.android.ignite.calorie.bo;

import com.android.ignite.feed.bo.IItem;

public class FoodAdd extends IItem {

	private String name;
	private int group_name;
	private int food_type;

	public FoodAdd(String name, int _group_name, int food_type) {
		super();
		this.name = name;
		this.group_name = _group_name;
		this.food_type = food_type;
	}

	/**
	 * Codes are 1 to 4 for meal slots, 100 for sport and 0 for water.
	 */
	public static final int TYPE_BREAKFAST = 1;
	public static final int TYPE_LUNCH = 2;
	public static final int TYPE_DINNER = 3;
	public static final int TYPE_SNACKS = 4;
	public static final int TYPE_SPORT = 100;
	public static final int TYPE_WATER = 0;

	public int getType() {
		return Food.TYPE_FOOD_ADD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroup_name() {
		return group_name;
	}

	public void setGroup_name(int group_name) {
		this.group_name = group_name;
	}

	public int getFood_type() {
		return food_type;
	}

	public void setFood_type(int food_type) {
		this.food_type = food_type;
	}

	public FoodAdd() {
	}

}
