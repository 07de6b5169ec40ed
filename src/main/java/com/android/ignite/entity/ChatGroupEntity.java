/*
 * Serializable chat group summary whose equality is decided by id alone.
 */
package com.android.ignite.entity;

import java.io.Serializable;

public class ChatGroupEntity implements Serializable {

    public String id;

    public int type;// //群聊类型， 0：普通群聊

    public String group_key;//群聊key

    public String group_title;//群聊名字

    public String group_avatar;//群聊头像 没有的话不传或者传空 多个以逗号分割

    public int user_number;//群聊人数 只有在type为1时才有

    public int is_coach = 0;//是否是教练群聊 0:否 1:是

    public String last_msg_content;

    public String updated_time;//更新时间

    public int newmsg_count;

    public int last_msg_type;

    /**
     * Two groups are equal when their ids match, whatever their other fields; id must be non-null
     * on the receiver. Any other object falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatGroupEntity) {
            ChatGroupEntity gt = (ChatGroupEntity) o;
            return id.equals(gt.id);
        } else {
            return super.equals(o);
        }
    }
}
