/*
 * Runs on the main thread and, when the service posts its refresh message, redraws the profile
 * screen's notice badges. It asks NoticeService for the unpaused activity. It goes on only if that
 * is a FragmentMainActivity whose displayed fragment is a ProfileFragment. It then reads three
 * counts from the NoticeManager singleton and sets the fans counter and the appointment and
 * account dots from them.
 */
package com.android.ignite.service.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.fragment.ProfileFragment;

class NoticeHandler extends Handler {

	final NoticeService service;

	NoticeHandler(NoticeService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message code is ignored.
		if (msg.what == NoticeService.refreshWhat) {
			Activity currentAct = NoticeService.getCurrentActivity();
			if (currentAct instanceof FragmentMainActivity) {
				// 更新新粉丝数量
				NoticeManager noticeManager = NoticeManager.getNoticeManager();
				int newFans = noticeManager.getNewFans();
				int needDianping = noticeManager.getNeedDianping();
				int newEnvelopes = noticeManager.getNewEnvelopes();
				FragmentMainActivity fma = (FragmentMainActivity) currentAct;
				Fragment currentDisplayFragment = fma.currentDisplayFragment;
				if (currentDisplayFragment instanceof ProfileFragment) {
					View view = currentDisplayFragment.getView();
					TextView mFansView = (TextView) view.findViewById(R.id.fans_red_dot);
					if (newFans > 0) {
						// Counts above 99 are capped in the text, so 150 shows "99+" and 7 shows
						// "7".
						if (newFans > 99) {
							mFansView.setText("99+");
						} else {
							mFansView.setText(newFans + "");
						}
						mFansView.setVisibility(View.VISIBLE);
					}
					// The appointment and account dots are set both ways on every refresh: visible
					// for a positive count, gone otherwise.
					View dianping = view.findViewById(R.id.my_appoint_red_dot);
					if (needDianping > 0) {
						dianping.setVisibility(View.VISIBLE);
					} else {
						dianping.setVisibility(View.GONE);
					}
					View account = view.findViewById(R.id.my_account_red_dot);
					if (newEnvelopes > 0) {
						account.setVisibility(View.VISIBLE);
					} else {
						account.setVisibility(View.GONE);
					}
				}
			}
		}
	}

}
