/*
 * Holds one logged food entry and converts it to and from the JSON shape in the constructor's
 * format note. The JSONObject constructor reads top-level fields plus a nested "sku" object, and
 * toString writes the same keys back. The TYPE_FOOD_* values are what FoodCalorie, FoodDetail and
 * FoodAdd return from getType, so one list can mix those items. FoodDetail wraps a Food, and
 * SearchFood.toFoodDeatil fills one through the setters.
 */
package com.android.ignite.model.bo.calorie;

import android.text.TextUtils;

import org.json.JSONObject;

public class Food {
    public static final String SEARCH_BREAKFAST = "breakfast";
    public static final String SEARCH_LUNCH     = "lunch";
    public static final String SEARCH_SUPPER    = "supper";
    public static final String SEARCH_SNACKS    = "snacks";

    public static final int TYPE_FOOD_CALORIE = 1000; // 摄入热量或燃烧热量
    public static final int TYPE_FOOD_GROUP = 2000;
    public static final int TYPE_FOOD_DETAIL = 3000;
    public static final int TYPE_FOOD_ADD = 4000;

    private int id;
    private int type;
    private String sku_key;
    private String unit;
    /**
     * Neither the JSON constructor nor toString touches this; only setImg_key sets it.
     */
    private String img_key;
    private String tag_name;
    private String name;
    /**
     * Read from top-level "calory" with optInt, so a fractional value there is truncated, while
     * unit_calory comes from sku.calory as a double.
     */
    private int total_calory;
    private double unit_calory;
    /**
     * Read from "quantity" with optDouble and no default, so it is NaN when the key is missing.
     */
    private double unit_quantity;
    private String updated_time;
    private String created_time;

    public Food() {

    }

    /**
     * format
     * "id", "type", "sku_key", "quantity", "unit", "calory",
     * "updated_time", "tag_name", "created_time",
     * "sku": { "name", "calory" }
     *
     * @param object
     */
    public Food(JSONObject object) {
        // Missing top-level keys give 0 for the optInt fields and an empty string, not null, for
        // the optString fields.
        setId(object.optInt("id"));
        setType(object.optInt("type"));
        setSku_key(object.optString("sku_key"));
        setUnit_quantity(object.optDouble("quantity"));
        setUnit(object.optString("unit"));
        setTotal_calory(object.optInt("calory"));
        setUpdated_time(object.optString("updated_time"));
        setTag_name(object.optString("tag_name"));
        setCreated_time(object.optString("created_time"));

        // When "sku" is absent, optJSONObject returns null and this line throws inside the try, so
        // name stays null and unit_calory stays 0.
        try {
            setName(object.optJSONObject("sku").optString("name"));
            // Read with optDouble and a default of 0, so a fractional sku calory is kept.
            setUnit_calory(object.optJSONObject("sku").optDouble("calory", 0));
        } catch (Exception e) {
            // ignore
        }
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getId() {
        return id;
    }

    public String getImg_key() {
        return img_key;
    }

    public String getName() {
        // A null or empty name on a type-0 entry, the same value as FoodAdd.TYPE_WATER, is
        // replaced by a fixed label. Any other type returns name as stored, which may be null.
        return TextUtils.isEmpty(name) && getType() == 0 ? "水" : name;
    }

    public String getSku_key() {
        return sku_key;
    }

    public String getTag_name() {
        return tag_name;
    }

    public int getTotal_calory() {
        return total_calory;
    }

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public double getUnit_calory() {
        return unit_calory;
    }

    public double getUnit_quantity() {
        return unit_quantity;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_key(String img_key) {
        this.img_key = img_key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSku_key(String sku_key) {
        this.sku_key = sku_key;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public void setTotal_calory(int total_calory) {
        this.total_calory = total_calory;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnit_calory(double unit_calory) {
        this.unit_calory = unit_calory;
    }

    public void setUnit_quantity(double unit_quantity) {
        this.unit_quantity = unit_quantity;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        JSONObject sku = null;
        try {
            object.put("id", getId());
            object.put("type", getType());
            object.put("sku_key", getSku_key());
            object.put("quantity", getUnit_quantity());
            object.put("unit", getUnit());
            object.put("calory", getTotal_calory());
            object.put("tag_name", getTag_name());
            object.put("updated_time", getUpdated_time());
            object.put("created_time", getCreated_time());
            // extra for sku
            sku = new JSONObject();
            object.put("sku", sku);
            sku.put("name", getName());
            sku.put("calory", getUnit_calory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is printed and the partly built object is returned.
        return object.toString();
    }
}
