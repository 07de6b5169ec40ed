/*
 * Sport search result holding a key, a name and a per-unit calory. It is read from and written to
 * flat JSON and turned into a Sport by toSport.
 */
package com.android.ignite.calorie.bo;

import com.android.ignite.feed.bo.IItem;

import org.json.JSONObject;

public class SearchSport extends IItem {
	
	private String key,name;
	private double calory;
	
	public SearchSport(JSONObject obj) {
		setKey(obj.optString("key"));
		setCalory(obj.optDouble("calory"));
		setName(obj.optString("name"));


	}

	public SearchSport() {
		
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public double getCalory() {
		return calory;
	}

	public void setCalory(double calory) {
		this.calory = calory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * A NaN calory, as from a missing key, makes put throw, and the inherited toString is returned
	 * instead.
	 */
	public String toString(){
		try {
			JSONObject obj = new JSONObject();
			obj.put("key",getKey());
			obj.put("calory",getCalory());
			obj.put("name",getName());
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.toString();
	}
	
	/**
	 * calory becomes the Sport's unitCalory. The new Sport keeps add_quantity at TIME_UNIT, which
	 * is 60.
	 */
	public Sport toSport(){
		Sport sport = new Sport();
		sport.setKey(getKey());
		sport.setUnitCalory(getCalory());
		sport.setName(getName());
		return sport;
	}

	
	public int getType(){
		return 0;
	}
	
}
