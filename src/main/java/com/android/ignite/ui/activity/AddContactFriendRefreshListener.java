/*
 * Pull-to-refresh callback for the contact list that reloads the first page through the activity.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.ui.customView.CommonListView;

class AddContactFriendRefreshListener implements CommonListView.OnRefreshListener {
	private final AddContactFriendActivity activity;

	AddContactFriendRefreshListener(final AddContactFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1, which makes AddContactFriendPageHandler replace the adapter contents.
		activity.page = 1;
		// The flag tells AddContactFriendPageHandler.onFinish to end the refresh indicator instead
		// of the load-more one.
		activity.isRefresh = true;
		activity.getAlreadyData();
	}
}
