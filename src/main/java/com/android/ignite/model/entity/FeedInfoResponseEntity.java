package com.android.ignite.model.entity;

/**
 * Wraps a single feed typed as PostListResponseEntity.FeedEntity, not the FeedEntity class in this
 * package.
 */
public class FeedInfoResponseEntity extends BaseResponseEntity {
    public PostListResponseEntity.FeedEntity data;
}
