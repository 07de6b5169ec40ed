/*
 * Serializable response carrying one clan's details in data. The RELATION constants give the
 * values of Entity.relation. Entity reports type 0 through IType and nests the creator's profile
 * and the linked shop.
 */
package com.android.ignite.model.entity;

import com.android.ignite.model.bo.feed.IType;

import java.io.Serializable;

public class ClanEntity extends BaseResponseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values of Entity.relation: 0 not joined, 1 creator, 2 ordinary member.
	 */
	public static final int RELATION_NO_JOIN = 0;
	public static final int RELATION_CEO = 1;
	public static final int RELATION_NORMAL = 2;

	public Entity data;

	/**
	 * Non-static inner class, so each instance belongs to an enclosing ClanEntity.
	 */
	public class Entity implements IType, Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * 社群ID
		 */
		public int id;
		/**
		 * 社群名称
		 */
		public String name;
		/**
		 * 社群头像
		 */
		public String avatar;
		/**
		 * 社群简介
		 */
		public String intro;
		/**
		 * 是否为热门社群
		 */
		public int hot;
		/**
		 * 创建人
		 */
		public int creator_uid;
		/**
		 * 创建时间
		 */
		public String created_time;
		/**
		 * 更新时间
		 */
		public String updated_time;
		/**
		 * 贴子数
		 */
		public int feeds_count;
		/**
		 * 成员数
		 */
		public int members_count;
		/**
		 * 当前登录用户是否已经加入了社群 0表示没有加入 1表示是创始人 2表示为普通成员
		 */
		public int relation;
		/**
		 * 门店ID
		 */
		public int shop_id;
		
		/**
		 * Static nested type holding only the shop's id and name.
		 */
		public ClanShopEntity shop;
		
		public class Creator implements Serializable{
			public int uid;
			public String nickname;
			public String avatar;
			public String signature;
			public int is_coach;
		}
		public Creator creator;
		/**
		 * Always 0, whatever the clan's contents.
		 */
		@Override
		public int getType() {
			return 0;
		}
	}
	public static class ClanShopEntity implements Serializable{
		public int id;
		public String name;
	}
}
