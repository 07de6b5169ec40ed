// Stand-in for Umeng feedback (com.umeng.fb), which cannot be had. The user info is kept in memory
// for the app's process; there is no feedback server, so updateUserInfo() uploads nothing and
// answers false, and there is no feedback push.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public void openFeedbackPush() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public boolean updateUserInfo() {
        return false;
    }
}
