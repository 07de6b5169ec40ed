/*
 * Holds the full detail of one course in data, with code and msg declared directly. The static
 * nested types describe payment, facilities, contacts, category, teacher, user, event and the
 * current appointment, and AppointDetailResponseEntity reuses several of them. The TYPE and STATUS
 * constants are plain ints with no field in this class bound to them.
 */
package com.android.ignite.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Does not extend BaseResponseEntity, so it cannot be passed where a BaseResponseEntity is
 * expected.
 */
public class CourseDetailEntity {

    public static final int TYPE_NORMAL = 1;//普通课程

    public static final int TYPE_PRIVATE = 2;//私教课程

    public static final int STATUS_USED = 0;//已使用

    public static final int STATUS_UNUSE = 1;//未使用

    public static final int STATUS_EXPIRE = 2;//已过期

    public static final int STATUS_CANCEL = 3;//已取消

    public static class Entity {
        public ArrayList<String> area;

        /**
         * Starts as an empty list, whereas area has no default and may be null.
         */
        public ArrayList<String> shop_images = new ArrayList<>();

        public Facilities facilities;

        public int shop_id;

        public String shop_name;

        public String course_name;

        public double score;

        public String phone;
        public int review_times;
        public int total_review_texts;
        public int apply_left;
        public int apply_limit;
        public int apply_num;
        public String time_from;
        public String time_to;
        public String address;

        /**
         * Prices are strings, and vip_free is an int flag.
         */
        public Payment payment;

        public static class Payment {
            public int vip_free;
            public String vip_price;
            public String course_price;
            public String original_price;
        }

        public static class Facilities {
            public boolean shower;
            public boolean wifi;
        }
        
        public String sharelink;

        public ShopAndCourseListEntity.Event_icons event_icons;

        public Teacher teacher_user;

        /**
         * Empty by default. Each Kefu pairs a uid with a User record that carries its own int uid.
         */
        public ArrayList<Kefu> kefu = new ArrayList<>();

        public static class Kefu {

            public int uid;

            public User kefu;

        }

        public static class Category {

            public String name;

            public int id;

        }

        /**
         * Teacher.uid is a String while User.uid is an int, so comparing them needs a conversion.
         */
        public static class Teacher {
            public String nickname;
            public String uid;
            public String avatar;
            public String signature;
            public int is_coach;

            public ArrayList<String> tags;
        }

        public static class User {
            public String nickname;
            public int uid;
            public String avatar;
            public int is_coach;
            public String signature;

        }

        /**
         * Event is the only one of these nested types that implements Serializable, so it can be
         * passed on its own where a Serializable is needed.
         */
        public static class Event implements Serializable {

            public int id;
            public String title;
            public String description;
        }

        public int type;

        public Category category;

        public int course_id;

        public String description;

        public String full_desc;

        public int id;

        public double distance;

        /**
         * Coordinates are doubles here but strings in CourseListEntity and
         * AppointDetailResponseEntity.
         */
        public double lat;

        public double lng;

        public String image;

        public Event event;

        /**
         * can_cancel appears both here and inside Appoint; they are separate fields.
         */
        public boolean can_cancel;

        public Appoint appoint;

        public String appoint_refuse_reason;

        /**
         * Holds the appointment number and code as strings and the check-in state as an int.
         */
        public static class Appoint {
            public int id;
            public int status;
            public String number;
            public String code;
            public boolean can_cancel;
            public int is_checkin;
        }

        public boolean is_coach_class;

        public int is_autocmt;

        public int comment_status;

        public boolean can_appoint;
        
        public boolean show_appoint_button;
    }

    public Entity data;

    /**
     * code and msg are declared here because this class has no base class other than Object.
     */
    public int code;

    public String msg;
}
