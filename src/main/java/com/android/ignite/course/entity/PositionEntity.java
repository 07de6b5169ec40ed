/*
 * Serializable result holding a numeric code and a message.
 */
package com.android.ignite.course.entity;

import java.io.Serializable;

public class PositionEntity implements Serializable {
	public int code;
	public String msg;
}
