/*
 * User subtype that adds a follow flag, a time string and an id of its own.
 */
package com.android.ignite.feed.bo;

import com.android.ignite.user.bo.User;

public class UserItem extends User {

	/**
	 * Name and image go to the inherited nickname and avatar, fans goes to the follower count, and
	 * distance_time is stored as created_time.
	 */
	public UserItem(String name, String image, boolean follow,
			String distance_time, int fans) {
		super();
		setNickname(name);
		setAvatar(image);
		this.follow = follow;
		this.created_time = distance_time;
		setFollowersCount(fans);
	}

	public UserItem() {
	}

	private boolean follow;
	private String created_time;
	/**
	 * Separate from any id field in User; getId and setId touch only this field.
	 */
	private int id;

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String distance_time) {
		this.created_time = distance_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
