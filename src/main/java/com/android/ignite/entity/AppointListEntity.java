/*
 * Response carrying a list of appointments, each a flat AppointEntity with shop, course, class,
 * price and status fields.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class AppointListEntity extends BaseResponseEntity {

    public static class AppointEntity {

        public int id;

        public int quantity;

        public int type;

        public int shop_id;
        public int comment_status;

        public String shop_name;

        public int class_start;

        public int class_end;

        public String shop_address;

        public double myscore;

        public double score;

        public ShopAndCourseListEntity.Teacher teacher_user;

        public String image;

        public double shop_category_score;

        /**
         * price is a string here, while AppointDetailResponseEntity holds it as a double.
         */
        public String price;

        public int use_status;
        public int course_id;
        public double distance;
        public int class_id;
        public String appointment_code;
        public String class_name;

    }

    /**
     * Null until assigned; there is no default empty list.
     */
    public ArrayList<AppointEntity> data;

}
