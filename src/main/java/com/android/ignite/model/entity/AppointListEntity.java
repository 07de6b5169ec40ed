/*
 * Response holding a list of AppointEntity rows, each with course, shop, teacher, status and price
 * fields; no methods.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class AppointListEntity extends BaseResponseEntity {
    public ArrayList<AppointEntity> data;

    public static class AppointEntity {
        public int class_id;
        public String shop_name;
        public String image;
        /**
         * price is text, unlike score and distance, which are doubles, so it must be parsed before
         * any arithmetic.
         */
        public String price;//53.0,
        public double score;
        public String class_name;//插槽整顿与测试,
        public String appointment_code;//YY151009141245072001,
        /**
         * Class times here are the ints class_start and class_end, whereas the detail response
         * carries time_from and time_to strings.
         */
        public int class_start;
        public int class_end;
        public int comment_status; //0 未点评 1 已点评
        public int use_status; //预约状态：0 已完成 1 待上课 2 预约放弃 3 预约取消
        public ShopAndCourseListEntity.Teacher teacher_user;
        public boolean can_checkin;
        public double myscore;
        public double shop_category_score;
        public int type; // 1普通课 2私教课
        public int shop_id;
        public String shop_address;
        public int course_id;
        public int id;
        public double distance;
        public int quantity;

    }
}
