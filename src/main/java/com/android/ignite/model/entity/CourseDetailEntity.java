/*
 * Course detail response, with its own code and msg fields instead of extending
 * BaseResponseEntity. Entity gathers course, shop, schedule, booking, payment and teacher data.
 * The nested classes describe the category, the current appointment, the teacher, facilities, the
 * event, payment prices and kefu users. Other entities reuse these nested types.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseDetailEntity {
    /**
     * The status constants share the numbering written beside use_status in the appointment
     * entities: 0 done, 1 waiting for class, 2 given up, 3 cancelled.
     */
    public static final int STATUS_UNUSE = 1;
    public static final int STATUS_USED = 0;
    public static final int STATUS_EXPIRE = 2;
    public static final int STATUS_CANCEL = 3;

    /**
     * These match the codes of Entity.type and CourseListEntity.type.
     */
    public static final int TYPE_NORMAL = 1;//普通课
    public static final int TYPE_PRIVATE = 2;//私教课

    public Entity data;
    public String msg;
    public int code;

    public static class Entity {
        public int clan_id;
        public int course_id;
        public double lat;// 纬度
        public boolean is_coach_class;
        public String address;
        public String time_to;// Data to 到期时间，例如课程失效日期
        public int comment_status;// 点评状态 0 未点评 1 已点评 预约后再点评
        public String phone;
        public ShopAndCourseListEntity.Event_icons event_icons;
        public double lng;// 经度
        public Category category;
        public Appoint appoint; // 作用：预约状态变更需要使用预约id
        public int shop_id;
        public String full_desc;
        public int is_autocmt;
        public int review_times;
        public String time_from;// Data from 生效时间，例如课程生效日期
        public String course_name;
        public String sharelink;// 分享链接
        public String shop_name;
        public int type;// 1普通课 2私教课
        public String description;// 课程描述
        public int id;
        /**
         * apply_num, apply_left and apply_limit are ints.
         */
        public ArrayList<String> area;
        public int apply_num;
        public int apply_left;
        public int apply_limit;
        /**
         * shop_images and kefu start empty rather than null until assigned.
         */
        public ArrayList<String> shop_images = new ArrayList<>();
        public int total_review_texts;
        public Teacher teacher_user;
        public Facilities facilities; // 设施
        public boolean show_appoint_button; // 是否需要显示可预约按钮 (true:显示; false:即将开放)
        public String appoint_refuse_reason; // 预约失败时显示提示原因
        public boolean can_appoint; // 是否可以预定 此课程 (true: 可以; false: 不可以)
        public boolean can_cancel; // 是否可取消预约 (true: 可以; false: 不可以)
        public String image;
        public Event event;
        public double score; // 评分
        public double distance;
        public Payment payment;
        public ArrayList<Kefu> kefu = new ArrayList<Kefu>();

        public static class Kefu {
            public User kefu;
            public int uid;
        }

        public static class User {
            public String nickname;
            public String avatar;
            public int uid;
            public int is_expert;
            public String signature;
            public int is_coach;
        }

        public static class Payment {
            /**
             * All prices are strings and must be parsed before use in sums, while vip_free is an
             * int.
             */
            public String course_price;
            public String original_price;
            public int vip_free;
            public String vip_price;
        }

        public static class Category {
            public String name;
            public int id;
        }

        public static class Teacher {
            public int is_expert;
            public String uid;
            public String avatar;
            public String nickname;
            public ArrayList<String> tags;
            public int is_coach;
            public String signature;
        }

        /**
         * The only nested type here that is Serializable.
         */
        public static class Event implements Serializable {
            public String title;
            public String description;
            public int id;
        }

        public static class Appoint {
            public int id;
            public String number;
            public int status;
            public int is_checkin;
            public String code;
            public boolean can_cancel;

        }

        public static class Facilities {
            public boolean wifi;
            public boolean shower;
        }
    }
}
