/*
 * Holds one shop's detail: contact data, location, images, teachers, facilities, categories and a
 * share link. It reuses the kefu and teacher types from CourseDetailEntity.
 */
package com.android.ignite.entity;

import java.util.ArrayList;
import java.util.List;

public class ResponseShopDetailEntity extends BaseResponseEntity {

    public String req_id;

    public ShopDetail data;

    public static class ShopDetail {
        /**
         * is_fav is an int flag rather than a boolean.
         */
        public int id, is_fav;
        public ArrayList<CourseDetailEntity.Entity.Kefu> kefu;
        public String name, phone, address;
        public double distance;
        /**
         * Coordinates arrive as strings, so any numeric use needs parsing first.
         */
        public String lat, lng;
        public String description;
        public String[] images;
        public ArrayList<TeacherEntity> teachers;
        public ShopFacilities facilities;
        public List<ShopCategory> category;
        public String[] area;
        public String sharelink;
    }

    /**
     * Pairs a teacher uid with that teacher's user record.
     */
    public static class TeacherEntity {
        public String teacher_uid;
        public CourseDetailEntity.Entity.Teacher teacher_user;
    }

    public static class ShopFacilities {
        public boolean shower, wifi;
    }

    public static class ShopCategory {
        public int id;
        public String name, image_key;
        public double score;
    }
}
