/*
 * Food search result, parsed from a flat JSON object and written back under the same keys by
 * toString. toFoodDeatil turns it into a FoodDetail: key becomes sku_key, calory becomes
 * unit_calory and quantity becomes unit_quantity.
 */
package com.android.ignite.calorie.bo;

import com.android.ignite.feed.bo.IItem;

import org.json.JSONObject;

public class SearchFood extends IItem {
	
	private String unit,key,tag_name,name,img_key;
	private double quantity,calory;
	public SearchFood() {
		
	}
	
	public String getImg_key() {
		return img_key;
	}

	public void setImg_key(String img_key) {
		this.img_key = img_key;
	}

	/**
	 * Absent numbers read as NaN and absent strings as empty strings.
	 */
	public SearchFood(JSONObject object){
		setUnit(object.optString("unit"));
		setQuantity(object.optDouble("quantity"));
		setCalory(object.optDouble("calory"));
		setTag_name(object.optString("tag_name"));
		setKey(object.optString("key"));
		setName(object.optString("name"));
		setImg_key(object.optString("img_key"));
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getCalory() {
		return calory;
	}

	public void setCalory(double calory) {
		this.calory = calory;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * JSONObject.put throws on NaN, so a result parsed without quantity or calory ends up
	 * returning the inherited toString.
	 */
	public String toString(){
		try {
			JSONObject object = new JSONObject();
			object.put("unit",getUnit());
			object.put("quantity",getQuantity());
			object.put("calory",getCalory());
			object.put("tag_name",getTag_name());
			object.put("key",getKey());
			object.put("name",getName());
			object.put("img_key",getImg_key());
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	
	/**
	 * Type 0 matches none of the Food or Sport type codes.
	 */
	public int getType(){
		return 0;
	}
	
	/**
	 * Only the fields set below are copied. id, type, total_calory and img_key keep their
	 * defaults, and the FoodDetail keeps add_quantity at 1. Because type stays 0, an empty name
	 * makes Food.getName return its fixed label.
	 */
	public FoodDetail toFoodDeatil(){
		FoodDetail fd = new FoodDetail();
		Food f = new Food();
		fd.setFood(f);
		f.setUnit_calory(getCalory());
		f.setSku_key(getKey());
		f.setUnit(getUnit());
		f.setUnit_quantity(getQuantity());
		f.setTag_name(getTag_name());
		f.setName(getName());
		return fd;
	}

}
