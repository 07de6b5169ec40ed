/*
 * Response carrying a list of course categories, each with type, name, image and id.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class CourseCategoryEntity extends BaseResponseEntity {
	public static class Category{
		public int type;
		public String name;
		public String image;
		public int id;
	}
	public ArrayList<Category> data;
}
