/*
 * Serializable image tag: direction, name, int position and a type code.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;

public class FeedTagEntity implements Serializable {

	/**
	 * A reserved value for type.
	 */
	public static final int TAG_TYPE_OUTIMG = -1;
	public String direction;
	public String name;
	public int pos_x;
	public int pos_y;
	public int type;
}
