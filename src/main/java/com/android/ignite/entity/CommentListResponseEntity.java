/*
 * Response for a list of comments with a count and a has_next flag; each comment holds its text,
 * an optional reply target and its author.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class CommentListResponseEntity extends BaseResponseEntity {

	public static class CommentEntity {
		public String id;
		public String uid;
		public String feed_id;
		public ContentEntity content;
		public int clan_id;
		public int status;
		public String updated_time;
		public String created_time;
		public PostListResponseEntity.UserEntity user;

		public int viewType = 0;//0:留言， 1评论

		/**
		 * Equal when the ids match, and id must be non-null on the receiver; viewType and the time
		 * fields play no part.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof CommentEntity) {
				CommentEntity ce = (CommentEntity) o;
				return id.equals(ce.id);
			}
			return super.equals(o);
		}

		public String created_time_display;
	}

	public static class ContentEntity {
		public String text;
		public ReplyToEntity reply_to;
	}

	public static class ReplyToEntity {
		public int cmt_id;
		public String uid;
		public String name;
	}

	public static class DataEntity {
		public ArrayList<CommentEntity> data;
		public int count;
		/**
		 * has_next is an int flag rather than a boolean.
		 */
		public int has_next;
	}

	public DataEntity data;
}
