/*
 * Represents a city identified by its numeric id. It can be built from a positional JSON array or
 * field by field, and toString writes the same array order back out. Equality and hashing look
 * only at the id.
 */
package com.android.ignite.course.bo;

import org.json.JSONArray;

public class City {
	private int id;
	private String name;
	public boolean is_active;
	/**
	 * Stays null unless a caller fills it in; the array constructor never sets it.
	 */
	public Center center;
	
	public class Center {
		public double lat;
		public double lng;
	}

	/**
	 * Reads the id at index 0, the name at 1 and the active flag at 2. A missing index 2 counts as
	 * active, so arrays written by toString read back the same.
	 */
	public City(JSONArray ja) {
		setId(ja.optInt(0));
		setName(ja.optString(1));
		is_active = ja.optBoolean(2, true);
	}
	
	public City() {}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		JSONArray ja = new JSONArray();
		ja.put(getId());
		ja.put(getName());
		ja.put(is_active);
		return ja.toString();
	}

	@Override
	public int hashCode() {
		// Hashes the id's decimal string, so cities with equal ids get equal hashes, as equals
		// requires.
		return ("" + getId()).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o instanceof City)) {
			City c = (City) o;
			result = (getId() == c.getId());
		} else {
			result = super.equals(o);
		}
		return result;
	}

}
