/*
 * Search-users response in which each entry pairs an int uid with the feed UserEntity, whose own
 * uid is a string.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class SearchUserResponseEntity extends BaseResponseEntity {
    public ArrayList<DataEntity> data;

    public static class DataEntity {
        public int uid;
        public PostListResponseEntity.UserEntity user;
    }
}
