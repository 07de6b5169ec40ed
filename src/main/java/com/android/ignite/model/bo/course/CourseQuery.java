package com.android.ignite.model.bo.course;

/**
 * One element of the course search reply (trade/class/query), filled by Gson; no caller reads
 * its fields yet.
 */
public class CourseQuery {
}
