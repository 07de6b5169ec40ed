/*
 * Second step of paging the stored address book. After user/invite returns the SMS text and share
 * link, it splits the page's users into registered rows and invite rows. It appends them to the
 * adapter behind any title row AddContactFriendPageHandler already added. contactList grows across
 * pages, while contactList_ holds only the current page's invite rows. has_next then decides
 * whether another page can load.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.model.entity.AddressBookFriendEntity;
import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.model.entity.InviteEntity;
import com.android.ignite.utils.http.BaseActivity;

import java.util.ArrayList;

/**
 * Handles the invite-text response for one page of the stored address book and builds rows from
 * its users.
 */
class AddContactFriendPageInviteTextHandler extends BaseActivity.ActivityResponseHandler {
	/**
	 * Gives access to the activity through the page handler that started this request.
	 */
	private final AddContactFriendPageHandler outer;
	private final AddressBookFriendEntity addressBookEntity;

	AddContactFriendPageInviteTextHandler(AddContactFriendPageHandler outer, AddressBookFriendEntity entity) {
		// Qualified super call, with the activity taken from the page handler.
		outer.activity.super();
		this.outer = outer;
		this.addressBookEntity = entity;
	}

	public void onSuccess(String content) {
		InviteEntity inviteEntity = outer.activity.gson.fromJson(content, InviteEntity.class);
		// Kept across pages, so follow-all and AddContactFriendFollowAllHandler act on the registered rows of every loaded page.
		// Page 1 starts it afresh, as AddContactFriendPageHandler then clears the adapter.
		if (outer.activity.contactList == null || outer.activity.page == 1) {
			outer.activity.contactList = new ArrayList<ContactFriendResponseEntity.ContactFriendEntity>();
		}
		// Index where this page's registered rows begin. With 12 rows from earlier pages and 5 new
		// ones, pageStart is 12, so only rows 12 to 16 reach the adapter and earlier rows are not
		// added twice. The subList view is copied into a new ArrayList before it is handed over.
		int pageStart = outer.activity.contactList.size();
		outer.activity.contactList_ = new ArrayList<ContactFriendResponseEntity.ContactFriendEntity>();
		
		// A user with a user record becomes a follow row; one without becomes an invite row that
		// carries the shared SMS text and link.
		for (int i = 0; i < addressBookEntity.data.users.size(); i++) {
			outer.activity.entity = new ContactFriendResponseEntity.ContactFriendEntity();
			if (addressBookEntity.data.users.get(i).user != null) {
				outer.activity.entity.name = addressBookEntity.data.users.get(i).user.nickname;
				outer.activity.entity.mobile = addressBookEntity.data.users.get(i).name;
				outer.activity.entity.avater = addressBookEntity.data.users.get(i).user.avatar;
				outer.activity.entity.userId = addressBookEntity.data.users.get(i).user.uid;
				// Coach and expert flags are copied on this path only, not in AddContactFriendInviteTextHandler.
				outer.activity.entity.is_coach = addressBookEntity.data.users.get(i).user.is_coach;
				outer.activity.entity.is_expert = addressBookEntity.data.users.get(i).user.is_expert;
				outer.activity.entity.follow_status = addressBookEntity.data.users.get(i).user.follow_status;
				outer.activity.entity.viewType = 2;
				outer.activity.contactList.add(outer.activity.entity);
			} else {
				outer.activity.entity_ = new ContactFriendResponseEntity.ContactFriendEntity();
				outer.activity.entity_.name = addressBookEntity.data.users.get(i).name;
				outer.activity.entity_.mobile = addressBookEntity.data.users.get(i).mobile;
				outer.activity.entity_.txt_sms = inviteEntity.data.text_sms;
				outer.activity.entity_.share_link = inviteEntity.data.sharelink;
				outer.activity.entity_.viewType = 3;
				outer.activity.contactList_.add(outer.activity.entity_);
			}
		}
		// Rows are added in the same order as AddContactFriendInviteTextHandler. On later pages the title rows are appended again
		// after the existing rows.
		outer.activity.adapter.addAll(new ArrayList<ContactFriendResponseEntity.ContactFriendEntity>(
				outer.activity.contactList.subList(pageStart, outer.activity.contactList.size())));
		outer.activity.addTitle = new ContactFriendResponseEntity.ContactFriendEntity();
		outer.activity.addTitle.viewType = 1;
		// With no invite rows on this page, the title row still goes in, with empty text.
		if (outer.activity.contactList_.size() <= 0) {
			outer.activity.addTitle.title = "";
		} else {
			outer.activity.addTitle.title = "未加入燃!";
		}
		outer.activity.adapter.add(outer.activity.addTitle);
		outer.activity.adapter.addAll(outer.activity.contactList_);
		// has_next 0 stops load-more. Any other value turns load-more and auto load-more on.
		if (addressBookEntity.data.has_next == 0) {
			outer.activity.listView.setCanLoadMore(false);
			outer.activity.listView.setAutoLoadMore(false);
		} else {
			outer.activity.listView.setCanLoadMore(true);
			outer.activity.listView.setAutoLoadMore(true);
		}
	}
}
