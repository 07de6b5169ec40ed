/*
 * Response listing clan members, with ROLE constants for Member.role. Member implements ICursor
 * with fixed values: getPosition is always 0 and next is always true. getUserItem converts the
 * nested User into a cached UserItem.
 */
package com.android.ignite.model.entity;

import com.android.ignite.framework.base.ICursor;
import com.android.ignite.model.bo.profile.UserItem;

import java.util.ArrayList;

public class ClanMembersEntity extends BaseResponseEntity {
	/**
	 * 该用户是社群创始人
	 */
	public static final int ROLE_CREATOR = 1;
	/**
	 *  该用户是社群普通成员
	 */
	public static final int ROLE_NORMAL = 2;
	public ArrayList<Member> data;
	
	public class Member implements ICursor {
		/**
		 * 加入时间
		 */
		public String join_time;
		/**
		 * 用户权限  1社群创始人 2普通成员
		 */
		public int role;
		/**
		 * 用户ID
		 */
		public int uid;
		
		public User user;
		
		private UserItem userItem;
		
		/**
		 * Built once from user on the first call and then cached, so later changes to user are not
		 * reflected; user must be non-null on that first call.
		 */
		public UserItem getUserItem() {
			if (userItem == null) {
				userItem = new UserItem();
				userItem.setFollow_status(user.follow_status);
				userItem.setUid(user.uid);
				userItem.setAvatar(user.avatar);
				userItem.setNickname(user.nickname);
				userItem.is_coach = user.is_coach;
				userItem.setSignature(user.signature);
			}
			return userItem;
		}
		public class User {
			public String avatar;
			public int follow_status;
			public int is_coach;
			public String nickname;
			public String signature;
			public int uid;
		}

		@Override
		public int getPosition() {
			return 0;
		}

		@Override
		public boolean next() {
			return true;
		}
	}
}
