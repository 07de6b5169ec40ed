/*
 * Comment list response: the count kept as a string, plus the CourseComment entries.
 */
package com.android.ignite.model.bo.course;

import java.util.ArrayList;

public class AllCommentResponseEntity {
    public String count;
    public ArrayList<CourseComment> list;
}
