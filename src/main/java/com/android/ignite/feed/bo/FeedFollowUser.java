/*
 * Row item that holds users taken from a feed's likers and reports item type 4001. It counts as
 * one row, or as none when there are no users.
 */
package com.android.ignite.feed.bo;

import com.android.ignite.user.bo.User;

import java.util.ArrayList;

public class FeedFollowUser extends IItem implements IFeed{

	private ArrayList<User> users=new ArrayList<User>();
	private Feed feed;

	public FeedFollowUser(Feed feed) {
		super();
		this.feed = feed;
	}
	
	public void add(User user){
		// Inserts at the front, so the newest added user comes first.
		this.users.add(0,user);
	}
	public void remove(User user){
		this.users.remove(user);
	}
	public ArrayList<User> getUsers(){
		return this.users;
	}
	
	public void setUsers(ArrayList<User> users){
		this.users=users;
	}

	@Override
	public int size() {
		// Zero rows when the list is null or empty; otherwise the one row from IItem.
		if(this.users==null||this.users.size()==0){
			return 0;
		}
		return super.size();
	}
	@Override
	public int getType() {
		return 4001;
	}
	@Override
	public Feed getFeed() {
		return this.feed;
	}
}
