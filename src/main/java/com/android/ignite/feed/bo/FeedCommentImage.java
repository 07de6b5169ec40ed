/*
 * Row item that holds one feed's image keys and tags and reports item type 2001.
 */
package com.android.ignite.feed.bo;

import org.json.JSONArray;

public class FeedCommentImage extends IItem implements IFeed {

	private JSONArray images;

	private JSONArray tags;
	private Feed feed;
	public FeedCommentImage(Feed feed) {
		super();
		this.feed = feed;
	}
	public JSONArray getImages() {
		return images;
	}

	public JSONArray getTags() {
		return tags;
	}

	/**
	 * Both arrays are replaced together, as the Feed constructor passes them.
	 */
	public void setImages(JSONArray images, JSONArray tags) {
		this.images = images;
		this.tags = tags;
	}

	@Override
	public int getType() {
		return 2001;
	}

	@Override
	public Feed getFeed() {
		return this.feed;
	}

}
