/*
 * Callbacks for refreshes triggered by pulling down or up.
 */
package com.android.ignite.framework.widget.listview;

public interface RefreshListener {
	public void onRefeshDown();
	public void onRefreshUp();
}
