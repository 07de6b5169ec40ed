/*
 * List item for a feed's latest likers, holding the user list and its Feed. size reports 0 when
 * there are no users, so an empty list takes no row; otherwise it takes the base single row. add
 * puts a user first and leaves the feed's fav_count unchanged.
 */
package com.android.ignite.model.bo.feed;

import com.android.ignite.model.bo.user.User;

import java.util.ArrayList;

public class FeedFollowUser extends IItem implements IFeed {

    private ArrayList<User> users = new ArrayList<>();

    private Feed feed;

    public FeedFollowUser(Feed feed) {
        this.feed = feed;
    }

    @Override
    public Feed getFeed() {
        return this.feed;
    }

    @Override
    public int size() {
        return users == null || users.size() == 0 ? 0 : super.size();
    }

    @Override
    public int getType() {
        return 4001;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void add(User user) {
        users.add(0, user);
    }


    public void remove(User user) {
        users.remove(user);
    }
}
