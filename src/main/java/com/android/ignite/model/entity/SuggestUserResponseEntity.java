/*
 * Suggested-user response in which each entry carries a profile, a group, an intro and sample
 * feeds typed as PostListResponseEntity.FeedListEntity. isCare starts false on each new entry.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class SuggestUserResponseEntity  extends BaseResponseEntity {
    public ArrayList<DataEntity> data;

    public static class DataEntity {
        public int uid;
        public int group_id;
        public String intro;
        public UserEntity user;
        public boolean isCare = false;
        public ArrayList<PostListResponseEntity.FeedListEntity> feeds;
    }

    public static class UserEntity {
        /**
         * uid is an int here, unlike the string uid in PostListResponseEntity.UserEntity.
         */
        public int uid;
        public String avatar;
        public String nickname;
        public String signature;
        public int is_coach;
        public int is_expert;
        public int follow_status;
    }

}
