/*
 * Response handler for one follow or unfollow request, built with the direction, the source state
 * and the row's entity and helper. On success it moves follow_status, swaps the follow drawable on
 * the row and updates the follow-all header. It then rebinds the whole list.
 */
package com.android.ignite.ui.activity;

import android.view.View;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.utils.http.JsonResponseHandler;

/**
 * Handles a single follow or unfollow. flag is the source state: a follow moves 0 to 1 and 2 to 3,
 * and an unfollow moves 1 to 0 and 3 to 2.
 */
class AddContactFriendFollowChangeHandler extends JsonResponseHandler {
	private final AddContactFriendActivity activity;
	private final boolean isDoCare;
	/**
	 * The follow_status the row had when tapped; a flag that does not match the direction changes
	 * no status.
	 */
	private final int flag;
	private final ContactFriendResponseEntity.ContactFriendEntity entity;
	private final AdapterHelper helper;

	AddContactFriendFollowChangeHandler(AddContactFriendActivity activity,
			boolean isDoCare, int flag,
			ContactFriendResponseEntity.ContactFriendEntity entity,
			AdapterHelper helper) {
		this.activity = activity;
		this.isDoCare = isDoCare;
		this.flag = flag;
		this.entity = entity;
		this.helper = helper;
	}

	@Override
	public void onSuccess(String content) {
		// follow_status is updated as well as the view, because recycled rows are rebound from
		// follow_status.
		if (isDoCare) {
			// AddContactFriendFollowBackClick passes 2; in a follow, a flag other than 0 or 2
			// leaves the entity unchanged.
			if (flag == 0) {
				entity.follow_status = 1;
				helper.setBackgroundResource(R.id.follow,
						R.drawable.followed_round);
				// Scans the whole list after this row has changed, so the header hides only when
				// no row is left at 0 or 2; for example, rows 0, 1, 3 become 1, 1, 3 and the
				// header hides.
				boolean anyUnfollowed = false;
				for (int i = 0; i < activity.contactList.size(); i++) {
					if (activity.contactList.get(i).follow_status == 0
							|| activity.contactList.get(i).follow_status == 2) {
						anyUnfollowed = true;
					}
				}
				if (!anyUnfollowed) {
					activity.topLayout.setVisibility(View.GONE);
				}
			} else if (flag == 2) {
				// Status 3 uses round_follow, the drawable the adapter draws for status 3.
				entity.follow_status = 3;
				helper.setBackgroundResource(R.id.follow,
						R.drawable.round_follow);
			}
		} else {
			// In an unfollow, flag 1 returns the contact to 0 and flag 3 returns it to 2; any
			// other flag changes no status but still shows the header.
			if (flag == 1) {
				entity.follow_status = 0;
				helper.setBackgroundResource(R.id.follow,
						R.drawable.add_round_follow);
			} else if (flag == 3) {
				entity.follow_status = 2;
				helper.setBackgroundResource(R.id.follow,
						R.drawable.followed_round);
			}
			// After any unfollow a row can be followed again, so the follow-all header is shown.
			activity.topLayout.setVisibility(View.VISIBLE);
		}

		// Rebinds rows so each one reflects its updated follow_status.
		activity.adapter.notifyDataSetChanged();
	}
}
