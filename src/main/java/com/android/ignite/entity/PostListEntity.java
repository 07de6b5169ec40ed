/*
 * Response for a list of posts, built entirely from inner, non-static classes, so every nested
 * object needs an instance of its enclosing class. Each list Entity carries a feed_id and the full
 * Feed, whose content, user and clan are themselves nested types. Equality and hashing use feed_id
 * only. Entity also implements IType with type 1 and ICursor with fixed answers.
 */
package com.android.ignite.entity;

import com.android.ignite.feed.bo.IType;
import com.android.ignite.framework.base.ICursor;

import java.util.ArrayList;

public class PostListEntity extends BaseResponseEntity {

	public class PostEntity {

		public class Entity implements IType, ICursor {
			/**
			 * Equal when feed_id matches; the feed contents are not compared.
			 */
			@Override
			public boolean equals(Object o) {
				if(o instanceof Entity){
					Entity e = (Entity) o;
					return feed_id == e.feed_id;
				}
				return super.equals(o);
			}
			
			/**
			 * Hashes the decimal string of feed_id, so 135 hashes as "135", and entries equal by
			 * feed_id hash alike.
			 */
			@Override
			public int hashCode() {
				return (feed_id + "").hashCode();
			}
			public class Feed {
				public class User {
					public String nickname;
					public int uid;
					public String avatar;
					public int is_coach;
					public String signature;
					public int follow_status;

				}

				public class Content {

					public ArrayList<Image> images;

					public class Image {

						public int width;

						public String key;
						public int height;

					}

					public String text;

					public String title;

				}

				public class Clan {

					public String intro;
					public int hot;
					public String updated_time;
					public Creator creator;
					public int id;
					public int members_count;
					public String avatar;
					public int relation;
					public String created_time;
					public int feeds_count;
					public int creator_uid;
					public String name;

					public class Creator {

						public String signature;
						public String avatar;
						public int uid;
						public int is_coach;
						public String nickname;

					}

				}

				public int clan_id;//'所属俱乐部标识',
				public int cmt_count;//'评论数',
				public int image_count;//'图片数',
				public String created_time;//'入库时间',
				public int is_essence;//'是否为精华帖',
				public int uid;//'作者UID',
				public int type;//'动态类型:8/9=>图片',
				public Clan clan;//'所属俱乐部',
				public Content content;//'内容', 因为动态类型对象.子对象也是动态,具体数据字段以动态详情接口的响应为准.
				public String updated_time;//'更新时间',
				public int status;//'FEED状态 0：删除，1：正常',
				public String created_time_display;//'显示用的上次更新时间',
				public User user;//'用户',
				/**
				 * The feed's own id, separate from the outer feed_id; nothing here ties the two
				 * together.
				 */
				public int id;
				public int fav_count;//'点赞数',
				public String last_active_time_display;//'上次活动时间',
				public int tag_count;//'标签数',
			}

			public int feed_id;
			public Entity.Feed feed;

			/**
			 * Always 0.
			 */
			@Override
			public int getPosition() {
				return 0;
			}

			/**
			 * Always true.
			 */
			@Override
			public boolean next() {
				return true;
			}

			/**
			 * Type 1 sets posts apart from ClanEntity.Entity, which returns 0.
			 */
			@Override
			public int getType() {
				return 1;
			}

		}

		public ArrayList<Entity> data;
		/**
		 * total_number is an int here, whereas ClanResponseEntity keeps it as a string.
		 */
		public int total_number;
	}

	public PostEntity data;
}
