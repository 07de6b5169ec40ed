/*
 * Course list response. Each CourseEntity is a Serializable row with course, shop, schedule, price
 * and location fields, plus two fields with defaults, itemViewType and viewGroupName.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseListEntity extends BaseResponseEntity {
    public ArrayList<CourseEntity> data;

    public static class CourseEntity implements Serializable {
        public String address;

        public double distance;

        public int apply_limit;

        public String time_from;

        public String original_price;

        public int course_id;

        public int shop_id;

        /**
         * itemViewType defaults to 0, and viewGroupName also has a default set in the class.
         */
        public int itemViewType = 0;

        public String image;

        public int course_class_id;// 课程的上课时间对象（class_id）

        public int type;// 1普通课2私教课

        public boolean is_coach_class;// false 否 true 是,
        public String shop_name;// 台球177店,
        public ShopAndCourseListEntity.Event_icons event_icons;
        public String name;// 瑜伽,
        public int apply_num;// 6,
        public String time_to;// 2015-10-21 11:59:59,
        public int apply_left;// 6,
        /**
         * price and original_price are strings, score is a double, and lat and lng are strings.
         */
        public String price;// 0.1
        public double score;
        public String lat;
        public String lng;
        public String viewGroupName = "";//是否为今天、明天、后天的组名


    }
}
