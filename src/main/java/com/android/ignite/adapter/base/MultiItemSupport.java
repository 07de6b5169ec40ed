/*
 * Lets an adapter map each item to a view type and a layout.
 */
package com.android.ignite.adapter.base;

public interface MultiItemSupport<T> {
    int getViewTypeCount();

    int getItemViewType(int position,T item);

    int getLayoutId(int position,T item);
}
