/*
 * Response listing clans with the viewer's role and join time for each, plus total_number as a
 * string. These nested ClanEntity and Creator types differ from model.entity.ClanEntity:
 * creator_uid and uid are strings here.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class ClanResponseEntity extends BaseResponseEntity {

	public ClanDataEntity data;

	public static class ClanDataEntity {
		public ArrayList<ClanListEntity> data;
		public String total_number;
	}
	
	public static class ClanListEntity {
		/**
		 * Defaults to 0 unless a caller sets it.
		 */
		public int viewType = 0;
		public int clan_id;
		public int role;
		public String join_time;
		public ClanEntity clan;
	}

	public static class ClanEntity {
		public int id;
		public String name;
		public String avatar;
		public String intro;
		public int hot;
		public Creator creator;
		public int members_count;
		public String created_time;
		public String creator_uid;
		public String updated_time;
		public int feeds_count;
		public int relation;
	}
	
	public static class Creator {
		public String uid;
		public String nickname;
		public String avatar;
		public String signature;
		public int is_coach;
	}
}
