/*
 * Load-more callback for the contact list that advances the page counter and asks the activity for
 * that page.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.ui.customView.CommonListView;

class AddContactFriendLoadMoreListener implements CommonListView.OnLoadMoreListener {
	private final AddContactFriendActivity activity;

	AddContactFriendLoadMoreListener(final AddContactFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		// Later pages are appended; AddContactFriendPageHandler clears only on page 1.
		activity.page++;
		// The handlers read the already advanced page number.
		activity.getAlreadyData();
	}
}
