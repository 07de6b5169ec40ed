package com.android.ignite.ui.customView.kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Returns the view for the item at index, given a prior view and the parent.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets the view for an empty item
     *
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Each observer registered here is paired with unregisterDataSetObserver for removal.
     */
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
