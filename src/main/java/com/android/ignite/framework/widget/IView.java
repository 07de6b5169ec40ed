/*
 * Generic contract for a view that is filled from a value of type T.
 */
package com.android.ignite.framework.widget;

public interface IView<T>{
	public void set(T t);
}
