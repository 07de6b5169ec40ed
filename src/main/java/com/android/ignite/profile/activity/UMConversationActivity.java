/*
 * Extends the Umeng feedback conversation screen. On creation it fills the feedback UserInfo from
 * the session user's nickname, mobile, gender and birthday-derived age group, stores it on the
 * FeedbackAgent, and uploads it on a separate thread. On each resume it rewires a few of the
 * library's views.
 */
package com.android.ignite.profile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UMConversationActivity extends ConversationActivity{
	private FeedbackAgent fb;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setUpUmengFeedback();
	}

	private void setUpUmengFeedback(){
		fb = new FeedbackAgent(this);
		fb.openFeedbackPush();
		UserInfo info = fb.getUserInfo();
		// The existing info and contact map are reused when present, so values set earlier and not
		// overwritten here are kept.
		if(info == null){
			info = new UserInfo();
		}
		Map<String,String> contact = info.getContact();
		if(contact == null){
			contact = new HashMap<String, String>();
		}
		// Any exception in this block is swallowed, including one from a missing session user;
		// whatever was gathered before it is still stored below.
		try{
			User user = Session.getUser();
			String name = user.getNickname();
			if (!TextUtils.isEmpty(name)) {
				contact.put("plain", name);
			}
			String phone = user.getMobile();
			if (!TextUtils.isEmpty(phone)) {
				contact.put("phone", phone);
			}
			//update gender
			int gender = user.getSex();
			// Only 1 and 2 set a gender; any other value leaves the existing gender alone.
			if (gender == 1) {
				info.setGender("male");
			} else if (gender == 2) {
				info.setGender("female");
			}
			info.setContact(contact);
			//update age group
			try{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String birthday = user.getBirthday();
				// A birthday that fails to parse skips only the age group, because the contact map
				// has already been set above.
				Date birthdayDate = dateFormat.parse(birthday);
				Date current = Calendar.getInstance().getTime();
				int age = DateUtil.getAge(birthdayDate, current);
				// Each bound is inclusive. For example, an age of 27 fails the <=18 and <=24
				// checks and gets group 3; 59 gets 7, and 60 or more gets 8.
				if (age <= 18) {
					info.setAgeGroup(1);
				} else if (age <= 24) {
					info.setAgeGroup(2);
				} else if (age <= 30) {
					info.setAgeGroup(3);
				} else if (age <= 35) {
					info.setAgeGroup(4);
				} else if (age <= 40) {
					info.setAgeGroup(5);
				} else if (age <= 50) {
					info.setAgeGroup(6);
				} else if (age <= 59) {
					info.setAgeGroup(7);
				} else {
					info.setAgeGroup(8);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){}

		fb.setUserInfo(info);
        new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload runs off the UI thread, after setUserInfo has stored the info it
				// sends.
				fb.updateUserInfo();
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume: the contact title's click is removed, discard closes the
		// screen, the plus text forwards to the plus button, and the input loses focus.
		findViewById(R.id.umeng_fb_contact_title).setOnClickListener(null);
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.umeng_fb_plus_text).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				findViewById(R.id.umeng_fb_plus_btn).performClick();
			}
		});
		findViewById(R.id.umeng_fb_send_content).clearFocus();
	}
}
