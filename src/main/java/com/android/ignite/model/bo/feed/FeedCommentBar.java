/*
 * Pairs a feed with the user shown in its author bar. Both are set after construction and are null
 * until then.
 */
package com.android.ignite.model.bo.feed;

import com.android.ignite.model.bo.user.User;

/**
 * Author bar of a feed (avatar, name, time, follow button), made by Feed.getFeedCommentBar.
 */
public class FeedCommentBar implements IFeed {

    private User user;
    private Feed feed;

    @Override
    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
