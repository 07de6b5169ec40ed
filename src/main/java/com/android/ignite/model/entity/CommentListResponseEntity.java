/*
 * Paged comment list response. DataEntity holds has_next, count and the CommentEntity list, and
 * each comment carries its author, text and a reply_to target.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class CommentListResponseEntity extends BaseResponseEntity {
    public DataEntity data;

    public static class DataEntity {
        public int has_next;
        public ArrayList<CommentEntity> data;
        public int count;
    }

    public static class CommentEntity {
        public int clan_id;
        public String id;
        public PostListResponseEntity.UserEntity user;
        public ContentEntity content;
        public String feed_id;
        public String created_time;
        public String created_time_display;
        public String uid;
        public int status;
        public String updated_time;
        /**
         * viewType is the only field here with a default, 0.
         */
        public int viewType = 0;

        @Override
        public boolean equals(Object o) {
            if (o instanceof CommentEntity) {
                return this.id.equals(((CommentEntity) o).id);
            }

            return super.equals(o);
        }
    }

    public static class ContentEntity {
        public ReplyToEntity reply_to;
        public String text;
    }

    public static class ReplyToEntity {
        public int cmt_id;
        public String name;
        public String uid;
    }
}
