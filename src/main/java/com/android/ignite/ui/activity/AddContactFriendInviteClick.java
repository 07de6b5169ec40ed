/*
 * Click listener on an invite row that hands an SMS draft to an app handling the smsto scheme,
 * which leaves the actual send to the user.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.ignite.model.entity.ContactFriendResponseEntity;

/**
 * Opens an SMS composer addressed to the contact's number.
 */
class AddContactFriendInviteClick implements View.OnClickListener {
	private final AddContactFriendAdapter outer;
	private final ContactFriendResponseEntity.ContactFriendEntity item;

	AddContactFriendInviteClick(
			final AddContactFriendAdapter outer,
			final ContactFriendResponseEntity.ContactFriendEntity item) {
		this.outer = outer;
		this.item = item;
	}

	public void onClick(View v) {
		// If mobile is null, string concatenation turns it into the text null inside the URI.
		Uri uri = Uri.parse("smsto:" + item.mobile);
		// ACTION_SENDTO with an smsto URI targets messaging apps, not every app that can share
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The body is the invite text followed directly by the share link, with no separator.
		intent.putExtra("sms_body", item.txt_sms + item.share_link);
		outer.activity.startActivity(intent);
	}
}
