/*
 * Receives the response to the address-book upload and records the day and the user the upload
 * succeeded for. It then hands the response body to the activity's getFriendListData to build the
 * list.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles the address-book upload response.
 */
class AddContactFriendUploadHandler extends BaseActivity.ActivityResponseHandler {
	private final AddContactFriendActivity activity;

	AddContactFriendUploadHandler(AddContactFriendActivity activity) {
		activity.super();
		this.activity = activity;
	}

	/**
	 * Runs after success or failure, so the dialog never stays open.
	 */
	public void onFinish() {
		super.onFinish();
		activity.cancelDialog();
	}

	/**
	 * Date and user id are stored only on success. A later start on the same day by the same user
	 * then pages the stored list instead of uploading again.
	 */
	public void onSuccess(String content) {
		Date date = new Date();
        // The yyyy-MM-dd string, in the default locale and time zone, keeps only the day. An
        // upload at 23:59 and a start at 00:01 therefore count as different days and trigger a new
        // upload.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
        String val = formatter.format(date);
        int userId = UserSession.getUserId();
        ConfigPrefs.put(this.activity, "uploadTime", val);
        ConfigPrefs.put(activity, "userId", userId);
		activity.getFriendListData(content);
	}
}
