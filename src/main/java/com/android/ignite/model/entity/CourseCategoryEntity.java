/*
 * Response listing course categories, each with a name, image, id and type code.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class CourseCategoryEntity extends BaseResponseEntity {
    public ArrayList<Category> data;

    public static class Category {
        public String name;
        public String image;
        public int type;//分类类型：1 课程类型 2 场地类型
        public int id;
    }
}
