/*
 * Holds one page of course comments along with the server's total count, kept as text.
 */
package com.android.ignite.course.bo;

import java.util.ArrayList;

public class AllCommentResponseEntity {
	public String count;
	public ArrayList<CourseComment> list;
}
