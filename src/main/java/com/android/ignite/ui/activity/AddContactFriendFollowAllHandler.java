/*
 * Response handler for the follow-all request. On success it hides the follow-all header, moves
 * every unfollowed contact to its followed status and rebinds the list.
 */
package com.android.ignite.ui.activity;

import android.view.View;

import com.android.ignite.utils.http.BaseActivity;

/**
 * Handles the follow-all response.
 */
class AddContactFriendFollowAllHandler extends BaseActivity.ActivityResponseHandler {
	private final AddContactFriendActivity activity;

	AddContactFriendFollowAllHandler(AddContactFriendActivity activity) {
		// Qualified superclass call: ActivityResponseHandler is an inner class of BaseActivity, so
		// the given activity becomes its enclosing instance.
		activity.super();
		this.activity = activity;
	}

	public void onSuccess(String content) {
		// Hidden because no row is left to follow.
		activity.topLayout.setVisibility(View.GONE);

		// Status 0 becomes 1 and 2 becomes 3, as for a single follow in AddContactFriendFollowChangeHandler. Other statuses stay.
		for (int i = 0; i < this.activity.contactList.size(); i++) {
			if (this.activity.contactList.get(i).follow_status == 0) {
				this.activity.contactList.get(i).follow_status = 1;
			} else if (this.activity.contactList.get(i).follow_status == 2) {
				this.activity.contactList.get(i).follow_status = 3;
			}
		}
		// Rebinding redraws every row from its new status, because rows were changed only in the
		// data.
		this.activity.adapter.notifyDataSetChanged();
	}
}
