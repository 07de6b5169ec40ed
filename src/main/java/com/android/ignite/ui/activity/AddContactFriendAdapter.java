/*
 * Fills contact list rows according to the layout of each row. A row is a section title, an
 * unregistered contact with an invite button, or a registered user with an avatar, a badge and a
 * follow button whose look and click handler depend on follow_status. Click listeners get this
 * adapter, whose activity field leads back to AddContactFriendActivity, along with the row's item
 * and helper so they can update the row in place. Binding a followable row also shows the
 * activity's follow-all header.
 */
package com.android.ignite.ui.activity;

import android.content.Context;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.adapter.base.MultiItemSupport;
import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.utils.ApiUrls;

/**
 * Binds each row by the layout that AddContactFriendItemSupport chose for it.
 */
class AddContactFriendAdapter extends
		MultiItemAdapter<ContactFriendResponseEntity.ContactFriendEntity> {
	/**
	 * Package-visible so the click classes can reach the activity through the adapter, for example
	 * outer.activity.changeCareState.
	 */
	final AddContactFriendActivity activity;

	AddContactFriendAdapter(final AddContactFriendActivity activity,
			Context context,
			MultiItemSupport<ContactFriendResponseEntity.ContactFriendEntity> multiItemSupport) {
		super(context, multiItemSupport);
		this.activity = activity;
	}

	@Override
	protected void convert(AdapterHelper helper,
			final ContactFriendResponseEntity.ContactFriendEntity item) {
		// layoutId is the value AddContactFriendItemSupport.getLayoutId returned for this item.
		switch (helper.layoutId) {
		case R.layout.adapter_contact_title:
			helper.setText(R.id.titleTv, item.title);
			break;

		case R.layout.adapter_not_contact_item:
			helper.setText(R.id.nameTv, item.name);
			helper.setText(R.id.mobileTv, item.mobile);
			// A new listener is created on every bind, so a recycled row never invites the contact
			// it showed before.
			helper.setOnClickListener(R.id.inviteTv,
					new AddContactFriendInviteClick(this, item));

			break;

		case R.layout.user_item3:
			helper.setText(R.id.name, item.name);
			// For registered rows, mobile holds the entry's name field, as set in AddContactFriendInviteTextHandler and AddContactFriendPageInviteTextHandler.
			helper.setText(R.id.signature, "手机联系人：" + item.mobile);
			// The avatar is requested at 80 by 80.
			helper.setImageUrl(R.id.portrait,
					ApiUrls.getImageUrl(item.avater, 80, 80));

			// The coach badge wins when both is_coach and is_expert are 1.
			if (item.is_coach == 1) {
				helper.setBackgroundResource(R.id.authImg,
						R.drawable.icon_auth_coach);
				// Visibility is set in every branch because the row view may be recycled from one
				// that showed a badge.
				helper.setVisible(R.id.authImg, true);
			} else if (item.is_expert == 1) {
				helper.setBackgroundResource(R.id.authImg, R.drawable.daren);
				helper.setVisible(R.id.authImg, true);
			} else {
				helper.setVisible(R.id.authImg, false);
			}

			// 0 and 2 are not followed yet; 1 and 3 ask for confirmation before unfollowing
			int follow_status = item.follow_status;
			if (follow_status == 0) {
				// Any followable row makes the follow-all header visible; AddContactFriendFollowAllHandler and AddContactFriendFollowChangeHandler hide it again.
				activity.topLayout.setVisibility(View.VISIBLE);
				helper.setBackgroundResource(R.id.follow,
						R.drawable.add_round_follow);
				// Each state sets its own listener on follow_layout, which replaces the listener
				// left by a recycled row.
				helper.setOnClickListener(R.id.follow_layout,
						new AddContactFriendFollowClick(this, item, helper));
			} else if (follow_status == 1) {
				helper.setBackgroundResource(R.id.follow,
						R.drawable.followed_round);
				helper.setOnClickListener(R.id.follow_layout,
						new AddContactFriendUnfollowClick(this, item, helper));
			} else if (follow_status == 2) {
				// Status 2 looks the same and shows the header just as 0 does, but its listener is
				// the follow-back one, which sends source state 2.
				activity.topLayout.setVisibility(View.VISIBLE);
				helper.setBackgroundResource(R.id.follow,
						R.drawable.add_round_follow);
				helper.setOnClickListener(R.id.follow_layout,
						new AddContactFriendFollowBackClick(this, item, helper));
			} else {
				// Status 3, and any value other than 0, 1 or 2, falls here and gets the
				// mutual-follow drawable and listener.
				helper.setBackgroundResource(R.id.follow,
						R.drawable.round_follow);
				helper.setOnClickListener(R.id.follow_layout,
						new AddContactFriendMutualUnfollowClick(this, item, helper));
			}

			// The profile opens whatever the follow state is.
			helper.setOnClickListener(R.id.click_layout,
					new AddContactFriendProfileClick(this, item));

			// Rows with any other layout are left as inflated.
			break;
		default:
			break;
		}
	}
}
