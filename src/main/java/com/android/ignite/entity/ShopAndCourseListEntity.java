/*
 * Holds a list of shop-and-course groupings. Each entry gives an address, its shop or coach,
 * coordinates, a distance and the classes offered there. Each class carries times, prices,
 * promotion icon flags, its teacher and enrolment counts.
 */
package com.android.ignite.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopAndCourseListEntity extends BaseResponseEntity {

    public ArrayList<ShopAndCourseEntity> data;


    public static class ShopAndCourseEntity {
        public String address;
        public ShopEntity shop;
        public CoachEntity coach;
        public int coach_uid;
        public String lng;
        public String lat;
        public int shop_id;
        public double distance;
        /**
         * Classes listed under this entry; each class repeats its own shop and coordinate fields.
         */
        public ArrayList<SingleCourseEntity> classes;
    }

    public static class CoachEntity {
        public int uid;
        public String avatar;
        public String nickname;
        public String signature;
        public int is_coach;
    }

    public static class ShopEntity {
        public int id;
        public String address;
        public String shop_name;
        public String lng;
        public String lat;
    }

    public static class SingleCourseEntity {
        public int course_id;
        public String address;
        public String name;
        public String shop_name;
        public String lng;
        public String lat;
        public int type;
        public String time_to;
        public String time_from;
        /**
         * Prices are strings, so comparing or summing them needs parsing first.
         */
        public String original_price;
        public Event_icons event_icons;
        public int class_id;
        public int teacher_uid;
        public Teacher teacher_user;
        public String price;
        public int shop_id;
        public int coach_uid;
        /**
         * The limit, remaining and current enrolment counts are stored independently; nothing here
         * keeps them in step.
         */
        public int apply_limit;
        public int apply_left;
        public int apply_num;
    }

    /**
     * Serializable on its own, unlike the classes around it, so this flag set can travel alone
     * through Java serialization.
     */
    public static class Event_icons implements Serializable {
        public boolean jian, zhe, cu, song;
    }

    public static class Teacher {
        public String uid;
        public String avatar;
        public String nickname;
        public ArrayList<String> tags;
        public String signature;
        public int is_coach;
    }
}
