/*
 * Shows a confirmation dialog before unfollowing a contact whose follow state is other than 0, 1
 * or 2, and gives this object to both button listeners. The fields are package-private so that
 * those listeners can read the adapter, row entity and helper when the user answers.
 */
package com.android.ignite.ui.activity;

import android.view.View;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.entity.ContactFriendResponseEntity;

/**
 * Tap on a row whose follow_status is not 0, 1 or 2. The unfollow with flag 3 is sent only after
 * the user confirms.
 */
class AddContactFriendMutualUnfollowClick implements View.OnClickListener {
	final AddContactFriendAdapter outer;
	final ContactFriendResponseEntity.ContactFriendEntity item;
	final AdapterHelper helper;

	AddContactFriendMutualUnfollowClick(
			final AddContactFriendAdapter outer,
			final ContactFriendResponseEntity.ContactFriendEntity item, final AdapterHelper helper) {
		this.outer = outer;
		this.item = item;
		this.helper = helper;
	}

	public void onClick(View v) {
		// A new dialog is built on each tap and never stored; the listeners carry everything the
		// request needs.
		CustomAlertDialog dialog = new CustomAlertDialog(
				outer.activity, CustomAlertDialog.DialogStyle.ALERT);
		dialog.setMessage(
				outer.activity.getResources().getString(
						R.string.destroy_follow_confirm))
				.setCustomTitle("提示")
				.setNegativeButton("否",
						new AddContactFriendMutualUnfollowCancel(this))
				.setPositiveButton("是",
						new AddContactFriendMutualUnfollowConfirm(this))
				.show();
	}
}
