/*
 * Response shape for address-book matches. Data wraps an int has_next and a list of Users entries,
 * and each entry pairs a contact's mobile and name with a nested User record carrying
 * follow_status.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class AddressBookFriendEntity extends BaseResponseEntity {
    public String req_id;
    public Data data;

    public static class Data {
        public int has_next;
        public List<Users> users;
    }

    public static class Users {
        public User user;
        public String mobile;
        public String name;
    }

    public static class User {
        public String uid;
        public String nickname;
        public String avatar;
        public int is_coach;
        public int is_expert;
        public String signature;
        public int follow_status; // 关注状态：0无关系，1关注了
    }

}
