/*
 * Holds one food search hit read from a flat JSON object and turns it into a FoodDetail for
 * adding. The constructor and toString share the same seven keys, and toFoodDeatil copies the
 * fields into a new Food under that class's names. getType returns 0.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

import org.json.JSONObject;

public class SearchFood extends IItem {

    private String unit;
    private double quantity;
    private String key;
    private String tag_name;
    private double calory;
    private String name;
    private String   img_key;

    public SearchFood() {

    }

    /**
     * format
     * "unit", "quantity", "key", "tag_name", "calory", "name", "img_key"
     *
     */
    public SearchFood(JSONObject object) {
        setUnit(object.optString("unit"));
        // optDouble without a default makes quantity and calory NaN when their keys are missing.
        setQuantity(object.optDouble("quantity"));
        setCalory(object.optDouble("calory"));
        setTag_name(object.optString("tag_name"));
        setKey(object.optString("key"));
        setName(object.optString("name"));
        setImg_key(object.optString("img_key"));
    }

    public double getCalory() {
        return calory;
    }

    public String getImg_key() {
        return img_key;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getTag_name() {
        return tag_name;
    }

    @Override
    public int getType() {
        return 0;
    }

    public String getUnit() {
        return unit;
    }

    public void setCalory(double calory) {
        this.calory = calory;
    }

    public void setImg_key(String img_key) {
        this.img_key = img_key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public FoodDetail toFoodDeatil() {
        // The new detail keeps its default add_quantity of 1; the Food's id, type and total_calory
        // stay 0, and img_key is not copied.
        FoodDetail detail = new FoodDetail();
        Food       food   = new Food();
        detail.setFood(food);
        // calory becomes the Food's unit_calory, key its sku_key and quantity its unit_quantity.
        // Since type stays 0, a blank name here makes Food.getName return its fixed label.
        food.setUnit_calory(getCalory());
        food.setSku_key(getKey());
        food.setUnit(getUnit());
        food.setUnit_quantity(getQuantity());
        food.setTag_name(getTag_name());
        food.setName(getName());
        return detail;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("unit", getUnit());
            object.put("quantity", getQuantity());
            object.put("calory", getCalory());
            object.put("tag_name", getTag_name());
            object.put("key", getKey());
            object.put("name", getName());
            object.put("img_key", getImg_key());
            // A put that throws, such as for a NaN quantity or calory, falls through to the
            // inherited toString below.
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
