/*
 * Holds the detail of one appointment: code and msg come from BaseResponseEntity, and everything
 * else sits in the single data object. The data entity reuses nested types from CourseDetailEntity
 * and ShopAndCourseListEntity for category, facilities, teacher, contacts, event and promotion
 * icons.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class AppointDetailResponseEntity extends BaseResponseEntity {

    public static class AppointDetailDataEntity {

        public int id;

        public CourseDetailEntity.Entity.Category category;

        public int class_id;
        public String course_name;
        public String sharelink;
        public int course_id;
        public String appointment_code;
        public int type;
        public String appointment_number;

        public int shop_id;

        public String shop_name;

        public String description;

        public String address;

        public String time_from;

        public String time_to;

        /**
         * lat and lng are strings here, unlike the double fields of CourseDetailEntity.Entity.
         */
        public String lat;

        public String lng;

        public String phone;

        public CourseDetailEntity.Entity.Facilities facilities;

        public double score;

        public double myscore;

        public double shop_category_score;

        public String image;

        public ShopAndCourseListEntity.Event_icons event_icons;

        public double price;

        public int use_status;

        /**
         * Starts as an empty list, as does kefu, so both can be read without a null check.
         */
        public ArrayList<String> shop_images = new ArrayList<>();

        public CourseDetailEntity.Entity.Teacher teacher_user;

        public ArrayList<CourseDetailEntity.Entity.Kefu> kefu = new ArrayList<>();

        public boolean can_cancel;

        public double distance;

        public int status;
        public int is_checkin;
        public String full_desc;

        public boolean is_coach_class;
        public int is_autocmt;
        public int comment_status;
        public int review_times;
        public int total_review_texts;

        public CourseDetailEntity.Entity.Event event;
    }

    public AppointDetailDataEntity data;
}
