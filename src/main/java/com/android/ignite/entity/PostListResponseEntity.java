/*
 * Response for a feed list: data holds FeedListEntity rows with a has_next flag, and each row
 * wraps a FeedEntity. A feed's content can carry text, images, attached courses, shops and the
 * newest_fav user list, reusing types from CourseListEntity, ShopQueryResponseEntity and
 * ClanResponseEntity.
 */
package com.android.ignite.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PostListResponseEntity extends BaseResponseEntity {

	public static class UserEntity {
		public String nickname;
		public String uid;
		public String avatar;
		public String signature;
		public int is_coach;
		public int follow_status;

		/**
		 * Equal when the uids match, and uid must be non-null on the receiver; the other fields
		 * are not compared.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof UserEntity) {
				UserEntity user = (UserEntity) o;
				return uid.equals(user.uid);
			}
			return super.equals(o);
		}
	}

	public static class ImageEntity implements Serializable {
		public int width;
		public String key;
		public int height;
	}

	public static class ContentEntity {
		public String text;
		public String title;
		public ArrayList<ImageEntity> images;

		public ArrayList<CourseListEntity.CourseEntity> classes;
		/**
		 * newest_fav is the only list here that starts empty; images, classes and shops may be
		 * null.
		 */
		public ArrayList<UserEntity> newest_fav = new ArrayList<UserEntity>();
		public ArrayList<ShopQueryResponseEntity.ShopEntity> shops;
	}

	public static class FeedEntity {
		public String id;
		public String uid;
		public int clan_id;
		public int image_count;
		public int is_essence;
		public int tag_count;
		public int fav_count;
		public int cmt_count;
		public String created_time;
		public String updated_time;
		public String last_active_time_display;
		public UserEntity user;
		public ContentEntity content;
		public int type;
		public String created_time_display;
		public ClanResponseEntity.ClanEntity clan;// 跳转
		public String sharelink;
		public int status;
		public int fav_status;
	}

	public static class FeedListEntity {
		/**
		 * Defaults to 2, while the comment and clan list entries default to 0.
		 */
		public int viewType = 2;
		public String id;//135,
		/**
		 * feed_id is a string here but an int in PostListEntity.
		 */
		public String feed_id;//135,
		public FeedEntity feed;
	}

	public static class DataEntity {
		public ArrayList<FeedListEntity> data;
		public int has_next;
	}

	public DataEntity data;
}
