/*
 * Exercise-calorie response that reuses the food response's CalorieEntity rows, so exercises share
 * its fields and clone behaviour.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class ResponseSportCalorieEntity extends BaseResponseEntity {
    public String req_id;
    public SportCalories data;

    public class SportCalories {
        public List<ResponseFoodCalorieEntity.CalorieEntity> exercises;
    }
}
