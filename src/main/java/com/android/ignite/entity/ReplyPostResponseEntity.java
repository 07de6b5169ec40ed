/*
 * Wraps the result of a reply as a single comment, reusing the CommentEntity type from the comment
 * list response.
 */
package com.android.ignite.entity;

public class ReplyPostResponseEntity extends BaseResponseEntity {
	
	public CommentListResponseEntity.CommentEntity data;
	
	public ReplyPostResponseEntity() {
	}

}
