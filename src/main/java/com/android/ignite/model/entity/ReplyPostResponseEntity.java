/*
 * Wraps the comment returned after a reply, reusing CommentListResponseEntity's CommentEntity as
 * data.
 */
package com.android.ignite.model.entity;

public class ReplyPostResponseEntity extends BaseResponseEntity {
    public CommentListResponseEntity.CommentEntity data;
}
