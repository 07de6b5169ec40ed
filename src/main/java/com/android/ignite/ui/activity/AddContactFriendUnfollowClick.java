/*
 * Builds and shows a yes/no confirmation each time a followed contact's control is tapped, and
 * gives this object to both button listeners. Its fields are package-private so that
 * AddContactFriendUnfollowConfirm can send the request for the same row and helper.
 */
package com.android.ignite.ui.activity;

import android.view.View;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.entity.ContactFriendResponseEntity;

/**
 * Tap on a row with follow_status 1. The unfollow request is sent only from the positive button,
 * so cancelling leaves the row as it is.
 */
class AddContactFriendUnfollowClick implements View.OnClickListener {
	final AddContactFriendAdapter outer;
	final ContactFriendResponseEntity.ContactFriendEntity item;
	final AdapterHelper helper;

	AddContactFriendUnfollowClick(
			final AddContactFriendAdapter outer,
			final ContactFriendResponseEntity.ContactFriendEntity item, final AdapterHelper helper) {
		this.outer = outer;
		this.item = item;
		this.helper = helper;
	}

	public void onClick(View v) {
		CustomAlertDialog dialog = new CustomAlertDialog(
				outer.activity, CustomAlertDialog.DialogStyle.ALERT);
		// The message comes from the destroy_follow_confirm string resource, which the
		// fallback-state dialog also uses.
		dialog.setMessage(
				outer.activity.getResources().getString(
						R.string.destroy_follow_confirm))
				.setCustomTitle("提示")
				.setNegativeButton("否",
						new AddContactFriendUnfollowCancel(this))
				.setPositiveButton("是",
						new AddContactFriendUnfollowConfirm(this))
				.show();
	}
}
