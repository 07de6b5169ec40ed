/*
 * Pairs a Food with how many units of it are being added, and reports Food.TYPE_FOOD_DETAIL as its
 * list type.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

import org.json.JSONObject;

/**
 * 食物短列详情
 */
public class FoodDetail extends IItem {

    private Food   food;
    /**
     * The default of 1 holds for the no-arg constructor; the JSON constructor overwrites it,
     * possibly with NaN.
     */
    private double add_quantity = 1;

    public FoodDetail() {

    }

    /**
     * format
     * "add_quantity", "id", "type", "sku_key", "quantity", "unit", "calory",
     * "updated_time", "tag_name", "created_time",
     * "sku": { "name", "calory" }
     *
     * @param object
     */
    public FoodDetail(JSONObject object) {
        food = new Food(object);
        setAdd_quantity(object.optDouble("add_quantity"));
    }

    public double getAdd_quantity() {
        // NaN when "add_quantity" was missing
        return add_quantity != add_quantity ? 1.0 : add_quantity;
    }

    public String getDesc() {
        // Strips a trailing ".0" from the quantity, so 2.0 shows as "name x 2" while 1.5 stays
        // "name x 1.5".
        return getFood().getName() + " x " + ("" + getAdd_quantity()).replaceAll("\\.0+$", "");
    }

    public Food getFood() {
        return food;
    }

    @Override
    public int getType() {
        return Food.TYPE_FOOD_DETAIL;
    }

    public void setAdd_quantity(double add_quantity) {
        this.add_quantity = add_quantity;
    }

    public void setFood(Food food) {
        this.food = food;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Only the Food's fields are written and add_quantity is left out, so parsing this
            // back gives 1 from getAdd_quantity. A null food throws here, and "{}" is returned.
            object = new JSONObject(food.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
