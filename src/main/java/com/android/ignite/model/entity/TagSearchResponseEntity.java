/*
 * Tag-search response: a list of Serializable items, each with an id, the tag text, its md5
 * string, a type and an int hot value.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TagSearchResponseEntity extends BaseResponseEntity {
    public ArrayList<TagSearchEntity> data;

    public static class TagSearchEntity implements Serializable {
        public int id;
        public String tag;
        public String tag_md5;
        public int type;
        public int hot;
    }
}
