/*
 * Models a city that is read from and written back to a positional JSON array [id, name,
 * is_active]. The array constructor and toString use the same order, so a toString result can be
 * parsed again by the constructor. A city's identity is its id alone: equals and hashCode both
 * derive from it.
 */
package com.android.ignite.model.bo.course;

import org.json.JSONArray;

public class City {

    public boolean is_active;

    private int id;

    private String name;

    public City() {
    }

    public City(JSONArray array) {
        setId(array.optInt(0));
        setName(array.optString(1));
        // is_active defaults to true when the third element is missing or is not a boolean.
        is_active = array.optBoolean(2,true);
    }

    public Center center;

    public class Center {
        public double lat;
        public double lng;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof City) {
            City city = (City) o;
            return getId() == city.getId();
        }
        return super.equals(o);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hashing the id's decimal text keeps cities with equal ids in the same bucket, which
        // matches equals.
        return ("" + getId()).hashCode();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString(){
        JSONArray array = new JSONArray();
        array.put(getId());
        array.put(getName());
        array.put(is_active);
        return array.toString();
    }
}
