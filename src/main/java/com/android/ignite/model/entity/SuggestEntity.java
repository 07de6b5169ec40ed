/*
 * Suggested-users response that pages with has_next. Each Users entry holds a uid, a reason and a
 * User profile. This SuggestEntity differs from StartSuggestResponseEntity.SuggestEntity despite
 * the shared name.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class SuggestEntity extends BaseResponseEntity {

    public String req_id;
    public Data data;
    public static class Data{
        public int has_next;
        public List<Users> users;
    }
    public static class Users {
        public String uid;
        public String reason;
        public User user;
    }

    public static class User {
        public String uid;
        public String avatar;//头像
        public String nickname;//昵称
        public String signature;//个人说明
        public int is_expert;//是不是达人
        public int is_coach;//是不是教练
        public int follow_status; // 1 已关注 0 没有关注 -1 好友
    }
}
