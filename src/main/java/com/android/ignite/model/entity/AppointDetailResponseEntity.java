/*
 * Response for one appointment's detail: a single AppointDetailDataEntity under the inherited code
 * and msg. The data class mixes appointment fields, such as appointment_code, use_status,
 * is_checkin and comment_status, with course, shop and teacher fields, and it has no behavior.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class AppointDetailResponseEntity extends BaseResponseEntity {
    public AppointDetailDataEntity data;

    public static class AppointDetailDataEntity {
        public double myscore;
        public String phone;
        public int is_autocmt;
        public double price;
        /**
         * Several nested types come from ShopAndCourseListEntity and CourseDetailEntity.Entity, so
         * editing those classes also changes the shape this response expects.
         */
        public ShopAndCourseListEntity.Event_icons event_icons;
        public double shop_category_score;
        /**
         * Coordinates are strings here, while CourseDetailEntity.Entity holds lat and lng as
         * doubles.
         */
        public String lat;
        public String lng;
        public int class_id;
        public int status;
        public String course_name;
        public int clan_id;
        public String address;
        /**
         * Starts as an empty list rather than null until assigned; the same holds for kefu.
         */
        public ArrayList<String> shop_images = new ArrayList<String>();
        public String shop_name;
        public CourseDetailEntity.Entity.Event event;
        public String image;
        public String sharelink;
        public CourseDetailEntity.Entity.Category category;
        public String time_to;
        public boolean can_cancel;
        public int type;
        public String time_from;
        public int total_review_texts;
        public int review_times;
        public double score;
        public String full_desc;
        public String description;
        public CourseDetailEntity.Entity.Teacher teacher_user;
        public CourseDetailEntity.Entity.Facilities facilities;
        public double distance;
        public int shop_id;
        public ArrayList<CourseDetailEntity.Entity.Kefu> kefu = new ArrayList<CourseDetailEntity.Entity.Kefu>();
        public int course_id;
        public String appointment_code;
        public int use_status;//预约状态：0 已完成 1 待上课 2 预约放弃 3 预约取消
        public String appointment_number;
        public int id;
        public int is_checkin;
        public boolean is_coach_class;
        public int comment_status;//评论状态：0 未点评 1 已点评
    }
}
