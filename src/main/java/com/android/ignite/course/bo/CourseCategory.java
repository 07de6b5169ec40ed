/*
 * Describes a course category read from JSON. When no icon names have been set, the icon getters
 * build them from the id.
 */
package com.android.ignite.course.bo;

import android.text.TextUtils;

import org.json.JSONObject;

/** 课程类别 */
public class CourseCategory {
	/**
	 * Values expected in type; the JSON constructor copies type as given without checking it.
	 */
	public static final int TYPE_COMMON = 1;
	public static final int TYPE_PRIVATE = 2;

	private int id;
	private String name;
	/** 未选中图标资料名称 */
	private String unselectImage;
	/** 选中图标资料名称 */
	private String selectImage;
	/** 1：一般，2：私教 */
	private int type;

	/**
	 * Only id, name and type come from JSON. The image fields stay null, so the getters return
	 * names built from the id.
	 */
	public CourseCategory(JSONObject jo) {
		this.setId(jo.optInt("id"));
		this.setName(jo.optString("name"));
		this.setType(jo.optInt("type"));
	}

	public CourseCategory() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnselectImage() {
		// A null or empty name gives the fallback; for example, id 7 yields 7_unselect.png.
		if (TextUtils.isEmpty(this.unselectImage)) {
			return getId() + "_unselect.png";
		}
		return unselectImage;
	}

	public void setUnselectImage(String unselectImage) {
		this.unselectImage = unselectImage;
	}

	public String getSelectImage() {
		// Same fallback rule; for example, id 7 yields 7_select.png.
		if (TextUtils.isEmpty(this.selectImage)) {
			return getId() + "_select.png";
		}
		return selectImage;
	}

	public void setSelectImage(String selectImage) {
		this.selectImage = selectImage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
