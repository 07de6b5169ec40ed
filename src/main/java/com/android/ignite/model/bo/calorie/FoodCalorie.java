/*
 * Carries a calorie value as text for an IItem list, which tells it apart by getType returning
 * Food.TYPE_FOOD_CALORIE.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

public class FoodCalorie extends IItem {

    private String calorie;

    public FoodCalorie() {

    }

    public FoodCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getCalorie() {
        return calorie;
    }

    @Override
    public int getType() {
        return Food.TYPE_FOOD_CALORIE;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }



}
