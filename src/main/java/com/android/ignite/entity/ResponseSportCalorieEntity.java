/*
 * Holds exercise calorie items, reusing the food response's CalorieEntity so both lists share its
 * fields and its clone method.
 */
package com.android.ignite.entity;

import java.util.List;

public class ResponseSportCalorieEntity extends BaseResponseEntity {

    public String req_id;

    public SportCalories data;

    public class SportCalories {
        public List<ResponseFoodCalorieEntity.CalorieEntity> exercises;
    }
}
