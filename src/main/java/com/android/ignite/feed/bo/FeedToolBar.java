/*
 * Row item with type 7001 whose feed is set afterwards and is null until then.
 */
package com.android.ignite.feed.bo;

public class FeedToolBar extends IItem implements IFeed{
	
	private Feed feed;

	@Override
	public int getType() {
		return 7001;
	}

	@Override
	public Feed getFeed() {
		return this.feed;
	}

	public void setFeed(Feed feed) {
		this.feed = feed;
	}

}
