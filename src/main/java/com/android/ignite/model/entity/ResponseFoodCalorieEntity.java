/*
 * Models a food-calorie response: a list of CalorieEntity rows, each with a calorie value, a
 * quantity, a unit and an add_quantity step that starts at 1. clone(base) copies a row and sets
 * add_quantity according to base.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class ResponseFoodCalorieEntity  extends BaseResponseEntity{
    public String req_id;
    public FoodCalories data;

    public class FoodCalories {
        public List<CalorieEntity> foods; //食物热量数据
    }

    public class CalorieEntity {
        public double calory; //热量
        public String name; //名字
        public String key;
        public double quantity;//数量
        public String unit;//单位
        public String img_key;
        public String tag_name;
        /**
         * The default step of 1 applies to every row read from the payload unless the payload sets
         * it.
         */
        public double add_quantity = 1;

        /**
         * Copies every field into a new entity except add_quantity, which becomes 1 when base is 1
         * and 60 for any other base. For example, clone(2).add_quantity is 60, while
         * clone(1).add_quantity is 1.
         */
        public CalorieEntity clone(int base) {
            CalorieEntity clone = new CalorieEntity();
            clone.key = key;
            clone.name = name;
            clone.calory = calory;
            clone.add_quantity = (base == 1 ? 1 : 60);
            clone.quantity = quantity;
            clone.img_key = img_key;
            clone.tag_name = tag_name;
            clone.unit = unit;
            return clone;
        }
    }
}
