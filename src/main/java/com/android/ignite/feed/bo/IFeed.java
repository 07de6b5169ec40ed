/*
 * Lets feeds and their row items expose the owning Feed.
 */
package com.android.ignite.feed.bo;

public interface IFeed {
	public Feed getFeed();
}
