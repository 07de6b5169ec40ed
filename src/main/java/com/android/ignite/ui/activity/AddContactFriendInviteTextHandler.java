/*
 * Second step after the address-book upload. It parses the invite-text response and splits the
 * uploaded person_list into registered contacts (those with a user record) and contacts to invite.
 * It then fills the adapter with both groups, separated by a title row. contactEntity is the
 * parsed upload response, held from construction until onSuccess runs, and the split lists are
 * stored on the activity for the follow handlers to read later.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.model.entity.ContactEntity;
import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.model.entity.InviteEntity;
import com.android.ignite.utils.http.BaseActivity;

import java.util.ArrayList;

/**
 * Handles the invite-text response after an upload and builds rows from the upload's person_list.
 */
class AddContactFriendInviteTextHandler extends BaseActivity.ActivityResponseHandler {
	private final AddContactFriendActivity activity;
	private final ContactEntity contactEntity;

	AddContactFriendInviteTextHandler(AddContactFriendActivity activity, ContactEntity entity) {
		// ActivityResponseHandler is an inner class of BaseActivity, so its constructor needs the
		// enclosing activity instance as qualifier.
		activity.super();
		this.activity = activity;
		this.contactEntity = entity;
	}

	public void onFinish() {
		super.onFinish();
		// The loading dialog closes whether the request succeeded or failed.
		activity.cancelDialog();
	}

	public void onSuccess(String content) {
		InviteEntity inviteEntity = activity.gson.fromJson(content, InviteEntity.class);
		// New lists on every response. contactList is what follow-all, AddContactFriendFollowAllHandler and AddContactFriendFollowChangeHandler walk over.
		activity.contactList = new ArrayList<ContactFriendResponseEntity.ContactFriendEntity>();
		activity.contactList_ = new ArrayList<ContactFriendResponseEntity.ContactFriendEntity>();
		
		// A person with a user record becomes a follow row and one without becomes an invite row.
		// For example, persons A (registered) and B (not) give contactList [A] and contactList_
		// [B].
		for (int i = 0; i < contactEntity.data.person_list.size(); i++) {
			activity.entity = new ContactFriendResponseEntity.ContactFriendEntity();
			if (contactEntity.data.person_list.get(i).user != null) {
				activity.entity.name = contactEntity.data.person_list.get(i).user.nickname;
				// The registered row's mobile comes from the person's name field, while invite
				// rows take it from the mobile field.
				activity.entity.mobile = contactEntity.data.person_list.get(i).name;
				activity.entity.avater = contactEntity.data.person_list.get(i).user.avatar;
				activity.entity.userId = contactEntity.data.person_list.get(i).user.uid;
				activity.entity.follow_status = contactEntity.data.person_list.get(i).user.follow_status;
				// viewType 2 and 3 select the registered and invite layouts in AddContactFriendItemSupport.
				activity.entity.viewType = 2;
				activity.contactList.add(activity.entity);
			} else {
				activity.entity_ = new ContactFriendResponseEntity.ContactFriendEntity();
				activity.entity_.name = contactEntity.data.person_list.get(i).name;
				activity.entity_.mobile = contactEntity.data.person_list.get(i).mobile;
				// Every invite row gets the same SMS text and share link for its message body.
				activity.entity_.txt_sms = inviteEntity.data.text_sms;
				activity.entity_.share_link = inviteEntity.data.sharelink;
				activity.entity_.viewType = 3;
				activity.contactList_.add(activity.entity_);
			}
		}
		// Rows go in this order: registered rows, a title row, then invite rows. The title row is
		// added even when its text is empty because there are no invite rows.
		activity.adapter.addAll(activity.contactList);
		activity.addTitle = new ContactFriendResponseEntity.ContactFriendEntity();
		activity.addTitle.viewType = 1;
		if (activity.contactList_.size() <= 0) {
			activity.addTitle.title = "";
		} else {
			activity.addTitle.title = "未加入燃!";
		}
		activity.adapter.add(activity.addTitle);
		activity.adapter.addAll(activity.contactList_);
	}
}
