/*
 * Models a recommended-users response: a list of entries, each with a string uid, a group_id, an
 * intro and a nested User profile carrying a follow state.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class RecommendResponseEntity extends BaseResponseEntity {
    public ArrayList<RecommendUserEntity> data;

    public static class RecommendUserEntity {
        /**
         * The entry's uid is kept apart from user.uid, so both may be read.
         */
        public String uid;
        public User user; //用户信息
        public int group_id; //用户组ID
        public String intro;
    }

    public static class User {
        public String uid;
        public String avatar;//头像
        public String nickname;//昵称
        public int is_expert;//是不是达人
        public int is_coach;//是不是教练
        public int follow_status; // 1 已关注 0 没有关注 -1 好友
    }
}
