package com.android.ignite.kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 *
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Returns the view for the wheel at the specified position.
	 * 
	 * @param position
	 *            the position of the view to return
	 * @param convertView
	 *            the old view to reuse if possible. Note: You should check that
	 *            this view is non-null and of an appropriate type before using.
	 *            If it is not possible to convert this view to display the
	 *            correct data, this method can create a new view.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel view corresponding to the data at the specified
	 *         position.
	 */
	View getItem(int position, View convertView, ViewGroup parent);

	/**
	 * Returns the total number of items in this adapter.
	 * 
	 * @return the count of wheel items in adapter
	 */
	int getItemsCount();


	/**
	 * Returns the view for the wheel when it's scrolling returned view is empty
	 * 
	 * @param convertView
	 *            the old view to reuse if possible. Note: You should check that
	 *            this view is non-null and of an appropriate type before using.
	 *            If it is not possible to convert this view to display the
	 *            correct data, this method can create a new view.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel view corresponding to the data at the specified
	 *         position.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
