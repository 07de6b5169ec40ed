/*
 * Holds a food calorie search result as a list of CalorieEntity items. The sport response reuses
 * the same item type. clone builds a copy with a chosen starting add_quantity.
 */
package com.android.ignite.entity;

import java.util.List;

public class ResponseFoodCalorieEntity extends BaseResponseEntity {

    public String req_id;

    public FoodCalories data;

    public class FoodCalories {
        public List<CalorieEntity> foods;
    }

    public class CalorieEntity {
        public String key, name, img_key;
        public double calory, quantity;
        /**
         * Defaults to 1 when an item is built without going through clone.
         */
        public double add_quantity = 1;
        public String tag_name, unit;

        /**
         * Takes an int, so it overloads Object.clone rather than overriding it. It copies every
         * field except add_quantity, which becomes 1 for type 1 and 60 for any other type.
         */
        public CalorieEntity clone(int type) {
            final CalorieEntity result = new CalorieEntity();
            result.key = key;
            result.name = name;
            result.calory = calory;
            result.add_quantity = type == 1 ? 1 : 60;
            result.quantity = quantity;
            result.img_key = img_key;
            result.tag_name = tag_name;
            result.unit = unit;
            return result;
        }
    }
}
