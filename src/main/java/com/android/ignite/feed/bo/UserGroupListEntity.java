/*
 * Response entity whose data field carries a list of groups, each with an id, a name and an intro.
 */
package com.android.ignite.feed.bo;

import com.android.ignite.entity.BaseResponseEntity;

import java.util.ArrayList;

public class UserGroupListEntity extends BaseResponseEntity {

	public ArrayList<UserGroupEntity> data;

	/**
	 * A non-static inner class, so each instance is tied to an enclosing UserGroupListEntity.
	 */
	public class UserGroupEntity {
		public int id;
		public String name;
		public String intro;
	}

}
