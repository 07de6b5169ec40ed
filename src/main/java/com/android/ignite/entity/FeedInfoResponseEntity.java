/*
 * Response carrying a single feed, reusing PostListResponseEntity.FeedEntity as its data.
 */
package com.android.ignite.entity;

public class FeedInfoResponseEntity extends BaseResponseEntity {
    public PostListResponseEntity.FeedEntity data;
}
