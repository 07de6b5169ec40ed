/*
 * Response for a calorie summary. DataEntity holds intake, basal-metabolism and exercise totals
 * plus a list of RecordEntity items. Each item has an id, type, model and calory, with food
 * details in food_sku and exercise details in exercise.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class CalorieResponseEntity extends BaseResponseEntity {
    public DataEntity data;

    public static class DataEntity {
        public ArrayList<RecordEntity> record_list;
        public double income;//摄入卡路里
        public double bmr;//基础代谢消耗
        public double consume;//运动消耗
    }

    public static class RecordEntity {
        public int id;
        public int type;
        public String model;//disease_record 或 wove_record
        public double calory;
        /**
         * time is an int while created_time is a string. quantity is a double, so fractional
         * amounts fit.
         */
        public int time;
        public String created_time;
        public Food food_sku;
        public Exercise exercise;
        public String sku_key;
        public double quantity;
    }

    public static class Exercise {
        public String name;
        public int id;
    }

    public static class Food {
        public String unit;
        public double quantity;
        public String sku_key;
        public String name;
    }
}
