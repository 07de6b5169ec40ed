/*
 * Carries a list of recommended users, each with a group id, uid and intro, and a nested User
 * holding profile and follow fields. The static nested classes can be built without an outer
 * instance.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class RecommendResponseEntity extends BaseResponseEntity {
    public ArrayList<RecommendUserEntity> data;

    public static class RecommendUserEntity {
        public int group_id;
        public String uid;
        public String intro;
        public User user;
    }

    public static class User {
        public String uid;
        public String nickname;
        public String avatar;
        public int is_coach;
        public int follow_status;
    }

}
