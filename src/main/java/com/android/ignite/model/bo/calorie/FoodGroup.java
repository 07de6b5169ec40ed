/*
 * List row for a section header that carries the name and calorie text as given. getType returns
 * Food.TYPE_FOOD_GROUP so the adapter can tell this header apart from food rows.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

/**
 * Header row of a calorie list section: the section name and its calorie sum, both shown
 * through StringResUtils.setTextByResourceName.
 */
public class FoodGroup extends IItem {

    private String name;
    private String calorie;

    public FoodGroup(String name, String calorie) {
        this.name = name;
        this.calorie = calorie;
    }

    public String getName() {
        return name;
    }

    public String getCalorie() {
        return calorie;
    }

    @Override
    public int getType() {
        return Food.TYPE_FOOD_GROUP;
    }
}
