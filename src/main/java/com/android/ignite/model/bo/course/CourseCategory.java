/*
 * Course category with an id, a name and a type, read by key from a JSON object, where missing
 * keys give 0 or empty strings. The select and unselect image names fall back to names built from
 * the id unless they were set explicitly.
 */
package com.android.ignite.model.bo.course;

import android.text.TextUtils;

import org.json.JSONObject;

public class CourseCategory {

    public static final int TYPE_COMMON = 1;
    public static final int TYPE_PRIVATE = 2;

    private int id;
    private String name;
    private int type;
    private String selectImage;
    private String unselectImage;

    public CourseCategory() {
    }

    public CourseCategory(JSONObject object) {
        setId(object.optInt("id"));
        setName(object.optString("name"));
        setType(object.optInt("type"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelectImage() {
        // A null or empty selectImage yields a name built from the id, e.g. id 3 gives
        // "3_select.png". The JSON constructor never sets this field, so that path applies unless
        // setSelectImage was called.
        if(TextUtils.isEmpty(selectImage)){
            return getId() + "_select.png";
        }
        return selectImage;
    }

    public int getType() {
        return type;
    }

    public String getUnselectImage() {
        // Same fallback as the select image, e.g. id 3 gives "3_unselect.png".
        if(TextUtils.isEmpty(unselectImage)){
            return getId() + "_unselect.png";
        }
        return unselectImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectImage(String selectImage) {
        this.selectImage = selectImage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnselectImage(String unselectImage) {
        this.unselectImage = unselectImage;
    }
}
