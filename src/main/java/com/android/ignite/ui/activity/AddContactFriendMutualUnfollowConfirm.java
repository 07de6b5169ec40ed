/*
 * Positive button of the fallback-state unfollow dialog. It closes the dialog, then sends the
 * unfollow with flag 3 for the row that the click listener was built for.
 */
package com.android.ignite.ui.activity;

import android.content.DialogInterface;

/**
 * Confirmed unfollow from the fallback state. Flag 3 makes AddContactFriendFollowChangeHandler set the row to status 2.
 */
class AddContactFriendMutualUnfollowConfirm implements android.content.DialogInterface.OnClickListener {
	private final AddContactFriendMutualUnfollowClick clickListener;

	AddContactFriendMutualUnfollowConfirm(AddContactFriendMutualUnfollowClick clickListener) {
		this.clickListener = clickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// false selects unfollow.
		this.clickListener.outer.activity.changeCareState(false, this.clickListener.item, this.clickListener.helper, 3);
	}
}
