/*
 * Caches findViewById results for a view in a SparseArray kept as that view's tag.
 */
package com.android.ignite.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds child views of a list row once and keeps them in the row's tag, so a recycled row does
 * not search its hierarchy again.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View view, int id) {
        // The view's tag must be unused or already be this SparseArray; any other tag makes this
        // cast throw ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            // A missing id stores null, which get reads as absent, so that id is searched again on
            // every call.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
