/*
 * Logged sport entry shown as a feed row of type TYPE_SPORT_DETAIL. The JSONObject constructor
 * reads the top-level fields plus an optional nested "exercise" object for name and per-unit
 * calory. toString writes the same shape back, so the two round-trip. Entries built in code, such
 * as by SearchSport.toSport, keep add_quantity at TIME_UNIT.
 */
package com.android.ignite.calorie.bo;

import com.android.ignite.feed.bo.IItem;

import org.json.JSONObject;

public class Sport extends IItem {
	public static final int TYPE_SPORT_DETAIL = 5000;
	public static final int TIME_UNIT = 60;

	public Sport() {
	}

	private int id;
	private int exercise_id;
	private int time;
	private double weight;
	private double total_calory;
	private String name;
	/**
	 * This default holds only for objects not built from JSON, because the JSON constructor
	 * overwrites it.
	 */
	private int add_quantity = TIME_UNIT;
	private double unitCalory;
	private String key;

	/**
	 * A missing "exercise" object leaves name and unit calory unset.
	 */
	public Sport(JSONObject obj) {
		setId(obj.optInt("id"));
		setExercise_id(obj.optInt("exercise_id"));
		// Missing ints read as 0, and missing doubles such as weight and calory read as NaN.
		setTime(obj.optInt("time"));
		setKey(obj.optString("key"));
		setWeight(obj.optDouble("weight"));
		setTotal_calory(obj.optDouble("calory"));
		JSONObject exercise = obj.optJSONObject("exercise");
		if (exercise != null) {
			setName(exercise.optString("name"));
			setUnitCalory(exercise.optDouble("calory"));
		}
		// optInt gives 0 when "add_quantity" is absent, replacing the default of 60.
		setAdd_quantity(obj.optInt("add_quantity"));
	}

	/**
	 * A NaN weight or calory is left out; the constructor reads a missing one back as NaN.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", getId());
			obj.put("exercise_id", getExercise_id());
			obj.put("time", getTime());
			// These checks matter because JSONObject.put throws on NaN, which would skip every
			// later key.
			if (!Double.isNaN(getWeight())) {
				obj.put("weight", getWeight());
			}
			obj.put("key", getKey());
			if (!Double.isNaN(getTotal_calory())) {
				obj.put("calory", getTotal_calory());
			}
			obj.put("add_quantity", getAdd_quantity());
			JSONObject exercise = new JSONObject();
			// A null name makes put drop the key, so parsing back yields an empty name.
			exercise.put("name", getName());
			if (!Double.isNaN(getUnitCalory())) {
				exercise.put("calory", getUnitCalory());
			}
			// The exercise object is always written, even when it was absent from the parsed
			// input.
			obj.put("exercise", exercise);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getExercise_id() {
		return exercise_id;
	}

	public void setExercise_id(int exercise_id) {
		this.exercise_id = exercise_id;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getTotal_calory() {
		return total_calory;
	}

	public void setTotal_calory(double total_calory) {
		this.total_calory = total_calory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getUnitCalory() {
		return unitCalory;
	}

	public void setUnitCalory(double calory) {
		this.unitCalory = calory;
	}

	@Override
	public int getType() {
		return TYPE_SPORT_DETAIL;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getAdd_quantity() {
		return add_quantity;
	}

	public void setAdd_quantity(int add_quantity) {
		this.add_quantity = add_quantity;
	}
}
