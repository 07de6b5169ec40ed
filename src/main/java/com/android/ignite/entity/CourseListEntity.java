/*
 * Response with a list of Serializable course entries carrying shop, schedule, capacity and price
 * data.
 */
package com.android.ignite.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseListEntity extends BaseResponseEntity {

    public static class CourseEntity implements Serializable {

        public int shop_id;
        public String shop_name;
        public String name;
        public int type;

        public ShopAndCourseListEntity.Event_icons event_icons;

        public int course_id;
        
        public int course_class_id;        

        public double score;

        public double distance;

        /**
         * Three separate counts; nothing here computes one from the others.
         */
        public int apply_left;
        public int apply_limit;
        public int apply_num;

        public String price;
        public String original_price;

        public boolean is_coach_class;

        public String address;
        
        public String time_from;
        public String time_to;

        public String image;

        public String lat;
        public String lng;

        /**
         * itemViewType and viewGroupName have defaults of 0 and an empty string, unlike the other
         * fields.
         */
        public int itemViewType = 0;
        
        public String viewGroupName  = "";
    }

    public ArrayList<CourseEntity> data;
}
