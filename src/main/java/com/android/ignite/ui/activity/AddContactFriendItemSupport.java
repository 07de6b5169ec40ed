/*
 * Maps each row entity to a view type and a layout for the multi-layout contact list. Both answers
 * come straight from the viewType field that the row-building handlers set.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.R;
import com.android.ignite.adapter.base.MultiItemSupport;
import com.android.ignite.model.entity.ContactFriendResponseEntity;

/**
 * Picks a row layout from each entity's viewType.
 */
class AddContactFriendItemSupport implements
		MultiItemSupport<ContactFriendResponseEntity.ContactFriendEntity> {
	private final AddContactFriendActivity activity;

	AddContactFriendItemSupport(final AddContactFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getViewTypeCount() {
		// Three layouts, one for each viewType value from 1 to 3.
		return 3;
	}

	@Override
	public int getItemViewType(int position, ContactFriendResponseEntity.ContactFriendEntity entity) {
		// Returns the entity's own value, so rows built with the same viewType share recycled
		// views.
		return entity.viewType;
	}

	// 1: section title, 2: contact already registered, 3: contact to invite
	@Override
	public int getLayoutId(int position, ContactFriendResponseEntity.ContactFriendEntity entity) {
		// A viewType other than 1 to 3 yields 0, which matches no case in AddContactFriendAdapter.convert.
		int item = 0;
		if (entity.viewType == 1) {
			item = R.layout.adapter_contact_title;
		} else if (entity.viewType == 2) {
			item = R.layout.user_item3;
		} else if (entity.viewType == 3) {
			item = R.layout.adapter_not_contact_item;
		}
		return item;
	}
}
