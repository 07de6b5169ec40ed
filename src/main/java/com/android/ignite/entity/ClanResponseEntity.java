/*
 * Response for a clan list: data wraps the memberships and a total count, and each membership
 * holds a role, a join time and the clan with its creator. These nested ClanEntity and Creator
 * types are separate from the top-level ClanEntity class.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class ClanResponseEntity extends BaseResponseEntity {

	public static class ClanListEntity {

		public int clan_id;
		public int role;
		public String join_time;
		public ClanEntity clan;

		/**
		 * Set to 0 by the constructor; unlike the fields around it, it is not clan data.
		 */
		public int viewType;

		public ClanListEntity() {
			viewType = 0;
		}
	}

	public static class ClanEntity {
		public Creator creator;
		public String avatar;
		public String intro;
		public int members_count;
		public int feeds_count;
		public String creator_uid;
		public String updated_time;
		public int id;
		public String name;
		public int hot;
		public String created_time;
		public int relation;
	}

	public static class Creator {
		public String signature;
		public String avatar;
		public String uid;
		public int is_coach;
		public String nickname;
	}

	public static class ClanDataEntity {
		public ArrayList<ClanListEntity> data;
		/**
		 * total_number is a string, not an int.
		 */
		public String total_number;
	}

	public ClanDataEntity data;
}
