/*
 * Handles one page of the stored address book from user/address_book. A non-empty page clears the
 * adapter on page 1, may add a title row, and then chains a user/invite request whose handler
 * builds the rows. An empty page swaps the list for the empty view. onFinish resets the loading
 * flag and the refresh flag that the refresh listener sets.
 */
package com.android.ignite.ui.activity;

import android.view.View;

import com.android.ignite.R;
import com.android.ignite.model.entity.AddressBookFriendEntity;
import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.SignedHttpClient;

/**
 * Handles user/address_book page responses and decides between filling the list and the empty
 * view.
 */
class AddContactFriendPageHandler extends BaseActivity.ActivityResponseHandler {
	/**
	 * Package-private so that AddContactFriendPageInviteTextHandler can reach the activity through
	 * it.
	 */
	final AddContactFriendActivity activity;

	AddContactFriendPageHandler(AddContactFriendActivity activity) {
		// Qualified super call, needed because the superclass is an inner class of BaseActivity.
		activity.super();
		this.activity = activity;
	}

	/**
	 * Runs after success or failure. It clears isLoading and ends whichever indicator started the
	 * request.
	 */
	public void onFinish() {
		super.onFinish();
		activity.cancelDialog();
		activity.isLoading = false;
		// isRefresh is cleared here so that the next load-more is not taken for a refresh.
		if (activity.isRefresh) {
			activity.isRefresh = false;
			activity.listView.onRefreshComplete();
		} else {
			activity.listView.onLoadMoreComplete();
		}
	}

	public void onSuccess(String content) {
		AddressBookFriendEntity addressBookEntity = activity.gson.fromJson(
				content, AddressBookFriendEntity.class);
		// A missing data object, a missing users list and zero users all count as empty.
		if (addressBookEntity.data != null
				&& addressBookEntity.data.users != null
				&& addressBookEntity.data.users.size() != 0) {
			
			// Page 1 replaces the adapter contents; later pages append.
			if (activity.page == 1) {
				activity.adapter.clear();
			}
			
			// The title row is added only when the first entry has a user record.
			if (addressBookEntity.data.users.get(0).user != null) {
				activity.addTitle = new ContactFriendResponseEntity.ContactFriendEntity();
				activity.addTitle.viewType = 1;
				activity.addTitle.title = "已加入燃!";
				activity.adapter.add(activity.addTitle);
			}
			
			// Rows are added in AddContactFriendPageInviteTextHandler once the invite text arrives.
			SignedHttpClient.requestGet("user/invite",
					new AddContactFriendPageInviteTextHandler(this, addressBookEntity));
		} else {

			// An empty response on any page hides the whole list and disables refresh.
			activity.findView(R.id.empty_view).setVisibility(View.VISIBLE);
			activity.listView.setCanRefresh(false);
			activity.listView.setVisibility(View.GONE);
			activity.topLayout.setVisibility(View.GONE);

		}
	}
}
