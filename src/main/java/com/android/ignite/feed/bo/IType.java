/*
 * Gives every row item an integer type code.
 */
package com.android.ignite.feed.bo;

public interface IType {
	public int getType();

}
