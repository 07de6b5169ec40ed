/*
 * Flat list of ContactFriendEntity rows mixing display fields, invite texts such as share_link and
 * txt_sms, and flags. viewType takes the codes listed beside it.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class ContactFriendResponseEntity extends BaseResponseEntity {
    public ArrayList<ContactFriendEntity> data;

    public static class ContactFriendEntity {
        // 2为 已加入ran的好友
        // 0为 未加入ran的好友
        // -1 不符合条件
        public int viewType;
        public String title;
        public String avater;
        public String userId;

        public String mobile;

        public String name;

        public int is_expert;// 是否专家
        public int is_coach;// 是否教练

        public String share_link;
        public String txt_sms;
        public int follow_status; // 关注状态：0无关系，1关注了
    }
}
