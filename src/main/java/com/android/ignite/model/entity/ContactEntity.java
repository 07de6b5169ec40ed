/*
 * Contact list response. Data holds an int timestamp and person_list, and each entry pairs a
 * contact's name and mobile with a User record carrying follow_status.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class ContactEntity extends BaseResponseEntity {
    public String req_id;
    public Data data;

    public static class Data {
        public int timestamp; // 联系人数据的版本号
        public List<PersonList> person_list;
    }

    public static class PersonList {
        public String name;
        public String mobile;
        public User user;
    }

    public static class User {
        public String uid;
        public String nickname;
        public String avatar;
        public String mobile;
        public int follow_status; // 关注状态：0无关系，1关注了
    }
}
