/*
 * Models a list that groups courses by shop and coach. Each ShopAndCourseEntity holds shop and
 * coach details, a distance, location strings and a list of SingleCourseEntity classes. Each
 * course has its own price strings, time range, promotion flags in Event_icons, teacher profile
 * and booking counters, and type separates user private, system private and regular classes.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopAndCourseListEntity extends BaseResponseEntity{
    public ArrayList<ShopAndCourseEntity> data;
    public static class ShopAndCourseEntity {
        public int shop_id;
        public CoachEntity coach;
        public ShopEntity shop;
        public ArrayList<SingleCourseEntity> classes;
        public int coach_uid;
        public double distance;
        public String address;
        /**
         * Coordinates are strings at both group and course level and must be parsed before any
         * numeric use.
         */
        public String lat;
        public String lng;
    }

    public static class SingleCourseEntity {
        public String address;
        public String lat;
        public String lng;
        public String price;
        public String name;
        public String original_price;
        public Event_icons event_icons;
        public int class_id;
        public String time_from;
        public String time_to;
        public int course_id;
        public int shop_id;
        public String shop_name;
        public int coach_uid;
        /**
         * coach_uid and teacher_uid are both ints, while Teacher.uid is a string.
         */
        public int teacher_uid;
        public Teacher teacher_user;


        public int apply_left;//还有多少次
        /**
         * apply_limit sits between apply_left and apply_num and is read directly from the payload.
         */
        public int apply_limit;
        public int apply_num;//每次需要约课多少次

        public int type;//课程类型 1 用户私教课 2 系统私教课 3 普通课
    }
    public static class Teacher {
        public int is_coach;
        public int is_expert;
        public String uid;
        public String nickname;
        public String signature;
        public String avatar;
        public ArrayList<String> tags;
    }
    /**
     * Serializable, unlike the other nested classes here, so these flags can be written with Java
     * serialization.
     */
    public static class Event_icons implements Serializable {
        public boolean song;
        public boolean jian;
        public boolean zhe;
        public boolean cu;
    }

    public static class CoachEntity {
        public int is_coach;
        public int is_expert;
        public int uid;
        public String nickname;
        public String signature;
        public String avatar;
    }
    public static class ShopEntity {
        public int id;
        public String address;
        public String shop_name;
        public String lat;
        public String lng;
    }
}
