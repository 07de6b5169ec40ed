/*
 * Models one logged food entry as JSON. The JSONObject constructor reads the top-level fields plus
 * a nested "sku" object, and toString writes the same keys in the same nesting, so its output can
 * be fed back into the constructor. Missing ints come in as 0, missing doubles as NaN and missing
 * strings as empty strings.
 */
package com.android.ignite.calorie.bo;

import android.text.TextUtils;

import org.json.JSONObject;

public class Food {
	
	public static final String SEARCH_BREAKFAST = "breakfast";
	public static final String SEARCH_LUNCH = "lunch";
	public static final String SEARCH_SUPPER = "supper";
	public static final String SEARCH_SNACKS = "snacks";

	public static final int TYPE_FOOD_CALORIE = 1000;
	public static final int TYPE_FOOD_GROUP = 2000;
	public static final int TYPE_FOOD_DETAIL = 3000;
	public static final int TYPE_FOOD_ADD = 4000;

	private int id;
	private int type;
	private String sku_key, unit, updated_time, created_time;
	private String img_key;
	

	public String getImg_key() {
		return img_key;
	}

	public void setImg_key(String img_key) {
		this.img_key = img_key;
	}

	private String tag_name;
	private int total_calory;
	private double unit_quantity;
	private double unit_calory;

	public double getUnit_calory() {
		return unit_calory;
	}

	public void setUnit_calory(double unit_calory) {
		this.unit_calory = unit_calory;
	}

	/**
	 * The opt* lookups never throw on an absent key. "quantity" goes into unit_quantity and
	 * "calory" goes into total_calory.
	 */
	public Food(JSONObject obj) {
		setId(obj.optInt("id"));
		setType(obj.optInt("type"));
		setSku_key(obj.optString("sku_key"));
		setUnit_quantity(obj.optDouble("quantity"));
		setUnit(obj.optString("unit"));
		setTotal_calory(obj.optInt("calory"));
		setUpdated_time(obj.optString("updated_time"));
		setTag_name(obj.optString("tag_name"));
		setCreated_time(obj.optString("created_time"));
		// If "sku" is absent, optJSONObject yields null and the call on it throws, which is
		// swallowed. That leaves name null and unit_calory at 0. A sku without "calory" also gives
		// 0.
		try {
			setName(obj.optJSONObject("sku").optString("name"));
			setUnit_calory(obj.optJSONObject("sku").optDouble("calory", 0));
		} catch (Exception e) {
		}

	}

	/**
	 * An exception stops any further puts, and the keys already set are still returned.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", getId());
			obj.put("type", getType());
			obj.put("sku_key", getSku_key());
			obj.put("quantity", getUnit_quantity());
			obj.put("unit", getUnit());
			obj.put("calory", getTotal_calory());
			obj.put("tag_name", getTag_name());
			obj.put("updated_time", getUpdated_time());
			obj.put("created_time", getCreated_time());
			JSONObject sku = new JSONObject();
			// The sku object is attached before it is filled, and it is held by reference, so the
			// later puts still show in the output.
			obj.put("sku", sku);
			sku.put("name", getName());
			sku.put("calory", getUnit_calory());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	public Food() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSku_key() {
		return sku_key;
	}

	public void setSku_key(String sku_key) {
		this.sku_key = sku_key;
	}

	public double getUnit_quantity() {
		return unit_quantity;
	}

	public void setUnit_quantity(double quantity) {
		this.unit_quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getTotal_calory() {
		return total_calory;
	}

	public void setTotal_calory(int calory) {
		this.total_calory = calory;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	private String name;

	/**
	 * A fixed literal replaces the name only when type is 0 and the name is null or empty.
	 * SearchFood.toFoodDeatil leaves type at 0, so its items can reach this branch.
	 */
	public String getName() {
		if (TextUtils.isEmpty(name) && getType() == 0)
			return "水";
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
