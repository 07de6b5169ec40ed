/*
 * Lets an adapter choose a layout and view type per position and item.
 */
package com.android.ignite.adapter.quickadapter;

public interface MultiItemTypeSupport<T>
{
	int getLayoutId(int position, T item);

	int getViewTypeCount();

	int getItemViewType(int position, T item);
}
