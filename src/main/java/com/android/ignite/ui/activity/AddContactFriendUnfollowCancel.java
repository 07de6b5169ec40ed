/*
 * Dismisses the status-1 unfollow confirmation and does nothing else; the click listener passed in
 * is stored but never read.
 */
package com.android.ignite.ui.activity;

import android.content.DialogInterface;

/**
 * Negative button only closes the dialog; no request is sent.
 */
class AddContactFriendUnfollowCancel implements android.content.DialogInterface.OnClickListener {
	private final AddContactFriendUnfollowClick clickListener;

	AddContactFriendUnfollowCancel(AddContactFriendUnfollowClick clickListener) {
		this.clickListener = clickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
