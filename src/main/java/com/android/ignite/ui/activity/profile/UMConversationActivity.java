/*
 * Extends Umeng's ConversationActivity so that feedback is sent with the logged-in user's profile
 * attached. On creation, a FeedbackAgent's UserInfo is filled from UserSession: nickname, mobile,
 * gender and an age group derived from the birthday. The info is then uploaded on a separate
 * thread. onResume rewires the screen's views after the base class has set them up.
 */
package com.android.ignite.ui.activity.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.UserSession;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UMConversationActivity extends ConversationActivity {
    FeedbackAgent fb;

    private void setUpUmengFeedback() {
        fb = new FeedbackAgent(this);
        fb.openFeedbackPush();
        UserInfo userInfo = fb.getUserInfo();
        // A missing UserInfo or contact map is replaced with a new one, so the fields below always
        // have somewhere to go.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = userInfo.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }

        // Any failure while reading the session user is swallowed. Whatever was filled in before
        // the failure is still set on the agent below.
        try {
            User user = UserSession.getUser();

            String nickname = user.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                contact.put("plain", nickname);
            }
            String mobile = user.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                contact.put("phone", mobile);
            }
            // Only 1 (male) and 2 (female) set a gender. Other values leave the gender as it was.
            if (user.getSex() == 1) {
                userInfo.setGender("male");
            } else if (user.getSex() == 2) {
                userInfo.setGender("female");
            }
            userInfo.setContact(contact);
            // The birthday must be in yyyy-MM-dd format. If parsing or the age computation throws,
            // the age group is left unset while contact and gender remain. Groups are bounded by
            // the age thresholds below. For example, age 27 falls in group 3 (25–30), and 60 or
            // more falls in group 8.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date birth = sdf.parse(user.getBirthday());
                Date now = Calendar.getInstance().getTime();
                int age = DateUtil.getAge(birth, now);

                if (age <= 18) {
                    userInfo.setAgeGroup(1);
                } else if (age <= 24) {
                    userInfo.setAgeGroup(2);
                } else if (age <= 30) {
                    userInfo.setAgeGroup(3);
                } else if (age <= 35) {
                    userInfo.setAgeGroup(4);
                } else if (age <= 40) {
                    userInfo.setAgeGroup(5);
                } else if (age <= 50) {
                    userInfo.setAgeGroup(6);
                } else if (age <= 59) {
                    userInfo.setAgeGroup(7);
                } else {
                    userInfo.setAgeGroup(8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // skip
            }
        } catch (Exception e) {

        }

        fb.setUserInfo(userInfo);

        // updateUserInfo runs on a new thread, off the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                fb.updateUserInfo();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpUmengFeedback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the click handler from the contact title, makes the discard view close the
        // screen, and drops focus from the send field.
        findViewById(R.id.umeng_fb_contact_title).setOnClickListener(null);
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.umeng_fb_send_content).clearFocus();
    }
}
