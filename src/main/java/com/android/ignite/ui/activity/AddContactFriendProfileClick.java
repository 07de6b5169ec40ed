/*
 * Click listener on a registered contact's row that opens FollowProfileActivity for that contact.
 * It passes the user id as an int extra under U_ID.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;

/**
 * Opens the profile of a registered contact.
 */
class AddContactFriendProfileClick implements View.OnClickListener {
	private final AddContactFriendAdapter outer;
	private final ContactFriendResponseEntity.ContactFriendEntity item;

	AddContactFriendProfileClick(
			final AddContactFriendAdapter outer,
			final ContactFriendResponseEntity.ContactFriendEntity item) {
		this.outer = outer;
		this.item = item;
	}

	public void onClick(View v) {
		// baseAct serves as the context for the intent, while the start goes through the activity
		// field.
		Intent intent = new Intent(outer.activity.baseAct,
				FollowProfileActivity.class);
		// userId must be a numeric string. Integer.parseInt throws NumberFormatException
		// otherwise.
		intent.putExtra("U_ID", Integer.parseInt(item.userId));
		outer.activity.startActivity(intent);
	}
}
