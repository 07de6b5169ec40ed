/*
 * Base for row items: one row by default and has_next true unless a subclass overrides it.
 */
package com.android.ignite.feed.bo;

public abstract class  IItem implements IType{
	public int size(){
		return 1;
	}
	public boolean has_next(){
		return true;
	}

	@Override
	public abstract int getType() ;



}
