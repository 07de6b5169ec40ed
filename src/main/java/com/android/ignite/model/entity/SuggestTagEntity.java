/*
 * Suggested-tag response in which each entry links a tag to a feed, with every field, ids and hot
 * included, kept as a string.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class SuggestTagEntity extends BaseResponseEntity{
    public String req_id;
    public List<DataEntity> data;
    public static class DataEntity {
        public String tag_id;
        public String tag;
        public String hot;
        public String img;
        public String title;
        public String feed_id;
        public String feed_type;
    }
}
