/*
 * Row click listener that asks the activity to follow the row's contact, passing true, the item,
 * the row's helper and source state 2.
 */
package com.android.ignite.ui.activity;

import android.view.View;

import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.model.entity.ContactFriendResponseEntity;

/**
 * Follow tap on a row with follow_status 2. Flag 2 makes AddContactFriendFollowChangeHandler set status 3 on success.
 */
class AddContactFriendFollowBackClick implements View.OnClickListener {
	private final AddContactFriendAdapter outer;
	private final ContactFriendResponseEntity.ContactFriendEntity item;
	private final AdapterHelper helper;

	AddContactFriendFollowBackClick(
			final AddContactFriendAdapter outer,
			final ContactFriendResponseEntity.ContactFriendEntity item, final AdapterHelper helper) {
		// item and helper are fixed when the row is bound, so the click acts on that row's
		// contact.
		this.outer = outer;
		this.item = item;
		this.helper = helper;
	}

	public void onClick(View v) {
		outer.activity.changeCareState(true, item, helper, 2);
	}
}
