/*
 * Describes one choice in a food-adding list: a display name, an int group_name and a food_type
 * drawn from the TYPE_* constants. getType reports Food.TYPE_FOOD_ADD so the item can sit beside
 * other IItem types.
 */
package com.android.ignite.model.bo.calorie;

import com.android.ignite.model.bo.feed.IItem;

/**
 * 选择food的类型
 */
public class FoodAdd extends IItem {

    /**
     * 0 is also the type for which Food.getName substitutes its fixed label when the name is
     * blank.
     */
    public static final int TYPE_WATER     = 0; // 喝水
    public static final int TYPE_BREAKFAST= 1;
    public static final int TYPE_LUNCH     = 2;
    public static final int TYPE_DINNER  = 3;
    public static final int TYPE_SNACKS    = 4;
    public static final int TYPE_SPORT     = 100; // 运动


    private String name;
    private int    group_name;

    private int    food_type;

    public FoodAdd() {

    }

    public FoodAdd(String name, int group_name, int food_type) {
        this.name = name;
        this.group_name = group_name;
        this.food_type = food_type;
    }

    public int getFood_type() {
        return food_type;
    }

    public int getGroup_name() {
        return group_name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return Food.TYPE_FOOD_ADD;
    }

    public void setFood_type(int food_type) {
        this.food_type = food_type;
    }

    public void setGroup_name(int group_name) {
        this.group_name = group_name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
