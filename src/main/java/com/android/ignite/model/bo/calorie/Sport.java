/*
 * Holds one logged exercise entry and converts it to and from JSON with an "exercise" sub-object
 * that carries the name and per-unit calory. The constructor and toString use the same keys.
 * toString leaves out any NaN double so the remaining puts succeed, and the constructor reads
 * those missing keys back as NaN. SearchSport.toSport builds one through the setters, and getType
 * reports TYPE_SPORT_DETAIL, after Food's 1000 to 4000 item types.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

import org.json.JSONObject;

public class Sport extends IItem {

    public static final int TYPE_SPORT_DETAIL = 5000;
    /**
     * The default add_quantity. Only objects built with the no-arg constructor keep it, because
     * the JSON constructor always overwrites the field.
     */
    public static final int TIME_UNIT = 60;

    private int    id;
    private int    exercise_id;
    private int    time;
    private double weight;
    private String key;
    private double total_calory;
    private int    add_quantity = TIME_UNIT;
    // 冗余参数
    private double unitCalory;
    private String name;

    public Sport() {

    }

    /**
     * format
     * "add_quantity", "id", "exercise_id", "time", "weight", "key", "calory",
     * "exercise": { "calory", "name" }
     *
     * @param object
     */
    public Sport(JSONObject object) {
        setId(object.optInt("id"));
        setExercise_id(object.optInt("exercise_id"));
        setTime(object.optInt("time"));
        setKey(object.optString("key"));
        // weight and calory become NaN when missing; toString() leaves NaN values out.
        setWeight(object.optDouble("weight"));
        setTotal_calory(object.optDouble("calory"));
        // A missing "exercise" object leaves name and unit calory unset.
        JSONObject exercise = object.optJSONObject("exercise");
        if (exercise != null) {
            setName(exercise.optString("name"));
            setUnitCalory(exercise.optDouble("calory"));
        }
        // optInt gives 0 when "add_quantity" is missing, which replaces the default of 60 rather
        // than keeping it.
        setAdd_quantity(object.optInt("add_quantity"));
    }

    public int getAdd_quantity() {
        return add_quantity;
    }

    public int getExercise_id() {
        return exercise_id;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public double getTotal_calory() {
        return total_calory;
    }

    @Override
    public int getType() {
        return TYPE_SPORT_DETAIL;
    }

    public double getUnitCalory() {
        return unitCalory;
    }

    public double getWeight() {
        return weight;
    }

    public void setAdd_quantity(int add_quantity) {
        this.add_quantity = add_quantity;
    }

    public void setExercise_id(int exercise_id) {
        this.exercise_id = exercise_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTotal_calory(double total_calory) {
        this.total_calory = total_calory;
    }

    public void setUnitCalory(double unitCalory) {
        this.unitCalory = unitCalory;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // As in Food.toString, an exception part way through is printed and the partial object is
        // returned.
        JSONObject object = new JSONObject();
        JSONObject exercise = null;
        try {
            object.put("id", getId());
            object.put("exercise_id", getExercise_id());
            object.put("time", getTime());
            // A NaN weight or calory is left out; the constructor reads a missing one back as NaN.
            if (!Double.isNaN(getWeight())) {
                object.put("weight", getWeight());
            }
            object.put("key", getKey());
            if (!Double.isNaN(getTotal_calory())) {
                object.put("calory", getTotal_calory());
            }
            // add_quantity is always written, so it survives a round trip through the constructor.
            object.put("add_quantity", getAdd_quantity());
            // extra
            exercise = new JSONObject();
            // If the constructor saw no "exercise" object, unitCalory is still 0 rather than NaN,
            // so a calory of 0 is written below.
            exercise.put("name", getName());
            if (!Double.isNaN(getUnitCalory())) {
                exercise.put("calory", getUnitCalory());
            }
            object.put("exercise", exercise);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
