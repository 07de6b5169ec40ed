package com.android.ignite.model.bo.profile;

import com.android.ignite.model.bo.user.User;

public class UserItem extends User {

    private boolean follow;
    private String created_time;


    /**
     * Kept separately from the uid inherited from User.
     */
    private int id;

    /**
     * Paging values of the list the entry came from: the list-level has_next flag, the entry's
     * cursor (its id in that list) and whether the follow is mutual.
     */
    private int has_next;
    private int cursor;
    private int is_bilateral;

    public UserItem(){

    }




    /**
     * Builds an entry from display values only; id stays 0 until setId is called, and the follower
     * count goes through the User setter.
     */
    public UserItem(String name, String avatar, boolean follow, String time,int followers_count) {
        setNickname(name);
        setAvatar(avatar);
        this.follow = follow;
        this.created_time = time;
        setFollowersCount(followers_count);
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getId() {
        return id;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setHas_next(int has_next) {
        this.has_next = has_next;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setIs_bilateral(int is_bilateral) {
        this.is_bilateral = is_bilateral;
    }
}
