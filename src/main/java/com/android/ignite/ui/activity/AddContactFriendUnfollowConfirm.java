/*
 * Positive-button listener for the status-1 unfollow dialog. It dismisses the dialog and then
 * calls changeCareState with false for unfollow, using the row and helper held by the click
 * listener.
 */
package com.android.ignite.ui.activity;

import android.content.DialogInterface;

/**
 * Confirmed unfollow from status 1. Flag 1 makes AddContactFriendFollowChangeHandler reset the row to status 0.
 */
class AddContactFriendUnfollowConfirm implements android.content.DialogInterface.OnClickListener {
	private final AddContactFriendUnfollowClick clickListener;

	AddContactFriendUnfollowConfirm(AddContactFriendUnfollowClick clickListener) {
		this.clickListener = clickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.clickListener.outer.activity.changeCareState(false, this.clickListener.item, this.clickListener.helper, 1);
	}
}
