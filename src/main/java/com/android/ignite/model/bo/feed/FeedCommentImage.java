/*
 * List item for the image group of a feed. It keeps the raw image JSON and one tags array, both
 * set by setImages, and points back to its Feed. getImages rebuilds typed FeedImageEntity objects
 * from that JSON on every call, and getType marks the item as 2001.
 */
package com.android.ignite.model.bo.feed;

import android.util.Log;

import com.android.ignite.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class FeedCommentImage extends IItem implements IFeed {

    /**
     * Raw image objects as copied by Feed; null until setImages is called.
     */
    private JSONArray images;
    private Feed feed;
    /**
     * One tags array for the whole group, not one per image.
     */
    private JSONArray tags;

    public FeedCommentImage(Feed feed) {
        this.feed = feed;
    }

    @Override
    public Feed getFeed() {
        return this.feed;
    }

    /**
     * Typed view of one image object, built by JsonUtils.fromJson.
     */
    public static class FeedImageEntity {
        /**
         * 图片名
         */
        public String key;
        public int width;
        public int height;
    }

    /**
     * Returns a new list on each call. On any exception, including images still being null, it
     * logs and returns what was converted so far, which is empty in the null case.
     */
    public ArrayList<FeedImageEntity> getImages() {
        ArrayList<FeedImageEntity> imageLinks = new ArrayList();
        try {
            for (int i = 0; i < images.length(); i++) {
                FeedImageEntity feedImageEntity = JsonUtils.fromJson(images.get(i).toString(), FeedImageEntity.class);
                imageLinks.add(feedImageEntity);
            }
        } catch (Exception e) {
            Log.i("exception", "getImages: " + e);
        }
        return imageLinks;
    }

    public JSONArray getTags() {
        return this.tags;
    }


    public void setImages(JSONArray images, JSONArray tags) {
        this.images = images;
        this.tags = tags;
    }

    @Override
    public int getType() {
        // Fixed code that sets this item apart from FeedFollowUser (4001) and FeedToolBar (7001).
        return 2001;
    }
}
