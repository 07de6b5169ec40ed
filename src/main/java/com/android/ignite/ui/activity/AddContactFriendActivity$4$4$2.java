package com.android.ignite.ui.activity;

import android.content.DialogInterface;

/**
 * Negative button only closes the dialog; no request is sent.
 */
class AddContactFriendActivity$4$4$2 implements android.content.DialogInterface.OnClickListener {
	private final AddContactFriendActivity$4$4 clickListener;

	AddContactFriendActivity$4$4$2(AddContactFriendActivity$4$4 clickListener) {
		this.clickListener = clickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
