/*
 * List item for a feed's toolbar with type 7001; its feed is set through setFeed.
 */
package com.android.ignite.model.bo.feed;

public class FeedToolBar extends IItem implements IFeed {

    private  Feed feed;

    @Override
    public Feed getFeed() {
        return feed;
    }

    @Override
    public int getType() {
        return 7001;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }
}
