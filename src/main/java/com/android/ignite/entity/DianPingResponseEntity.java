/*
 * Response with a list of comments, each with author details, star and score ratings and text. The
 * total count is a string.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class DianPingResponseEntity extends BaseResponseEntity {

	public static class CommentEntity {
		public String uid;
		public int id;
		public String nickname;
		public String avatar;
		public int is_coach;
		public String created_time;
		public double star;
		public double score;
		public String content;
	}
	
	public static class DataEntity{
		public String count;
		public ArrayList<CommentEntity> data;
	}
	
	public DataEntity data;
}
