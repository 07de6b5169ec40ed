package com.android.ignite.model.bo.feed;

/**
 * Text part of a feed; Feed holds a field of this type but nothing reads or fills it yet.
 */
public class FeedCommentText {
}
