/*
 * Holds one exercise search hit with its key, name and per-unit calory, read from and written to a
 * flat JSON object, and turns it into a Sport through toSport. getType returns 0.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

import org.json.JSONObject;

public class SearchSport extends IItem {


    private String key;
    private double   calory;
    private String name;
    public SearchSport() {

    }

    /**
     * format
     * "key", "calory", "name"
     *
     * @param object
     */
    public SearchSport(JSONObject object) {
        setKey(object.optString("key"));
        // optDouble gives NaN here when "calory" is missing.
        setCalory(object.optDouble("calory"));
        setName(object.optString("name"));
    }

    public double getCalory() {
        return calory;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return 0;
    }

    public void setCalory(double calory) {
        this.calory = calory;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Sport toSport() {
        // The new Sport keeps its add_quantity default of TIME_UNIT (60); calory goes to
        // unitCalory, while total_calory, weight, id and time stay 0.
        Sport sport = new Sport();
        sport.setKey(getKey());
        sport.setUnitCalory(getCalory());
        sport.setName(getName());
        return sport;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("key", getKey());
            // A NaN calory makes this put throw, so toString falls back to the inherited version.
            object.put("calory", getCalory());
            object.put("name", getName());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
