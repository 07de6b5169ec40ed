/*
 * Response with a list of clan members. Each Member wraps a User and can turn it into a UserItem
 * for code that works with that type. Member also implements ICursor, with fixed answers.
 */
package com.android.ignite.entity;

import com.android.ignite.framework.base.ICursor;
import com.android.ignite.profile.bo.UserItem;

import java.util.ArrayList;

public class ClanMembersEntity extends BaseResponseEntity {
    
    public static final int ROLE_CREATOR = 1;

    public static final int ROLE_NORMAL = 2;

    public class Member implements ICursor{

        public class User {
            public int uid;
            public String nickname;
            public String avatar;
            public String signature;
            public int is_coach;
            public int follow_status;
        }

        public User user;
        public String join_time;
        public int role;

        public int uid;

        /**
         * Always 0, whatever the member's place in the list.
         */
        @Override
        public int getPosition() {
            return 0;
        }

        /**
         * Always true.
         */
        @Override
        public boolean next() {
            return true;
        }
        
        private UserItem userItem;
        
        /**
         * Built from user on the first call and cached, so later changes to user are not
         * reflected; user must be non-null on that first call.
         */
        public UserItem getUserItem(){
            if(userItem == null){
                userItem = new UserItem();
                userItem.setFollow_status(user.follow_status);
                userItem.setUid(user.uid);
                userItem.setAvatar(user.avatar);
                userItem.setNickname(user.nickname);
                userItem.is_coach = user.is_coach;
                userItem.setSignature(user.signature);
            }
            return userItem;
        }
    }

    public ArrayList<Member> data;

}
