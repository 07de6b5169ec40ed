/*
 * Response for calorie data: income, consume and bmr totals, plus a list of records, each carrying
 * quantity, calories and food and exercise references.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class CalorieResponseEntity extends BaseResponseEntity {
    public static class DataEntity {
        public double income;
        public double consume;
        public double bmr;
        public ArrayList<RecordEntity> record_list;
    }

    /**
     * type is a plain int, and no constants here tie its values to food_sku or exercise.
     */
    public static class RecordEntity {
        public int id;
        
        public int type;

        public String model;

        public String sku_key;

        public double quantity;

        public double calory;
        
        public String created_time;

        public int time;
        
        public Food food_sku;
        
        public Exercise exercise;
    }

    public static class Food {
        public String name;
        public String unit;
        public double quantity;
        public String sku_key;
    }

    public static class Exercise {
        public int id;
        public String name;
    }

    public DataEntity data;

}
