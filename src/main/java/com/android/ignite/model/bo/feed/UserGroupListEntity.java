/*
 * Response wrapper whose data holds user groups, each with an id, a name and intro text.
 */
package com.android.ignite.model.bo.feed;

import com.android.ignite.model.entity.BaseResponseEntity;

import java.util.ArrayList;

public class UserGroupListEntity extends BaseResponseEntity {
    public ArrayList<UserGroupEntity> data;
    public class UserGroupEntity {
        public int id;
        public String name;
        public String intro;
    }
}
