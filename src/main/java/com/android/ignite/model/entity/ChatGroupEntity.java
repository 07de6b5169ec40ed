/*
 * Serializable record of one chat group's display data, such as title, avatar, last message and
 * unread count, with equality based on its id.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;

public class ChatGroupEntity implements Serializable {
    public String group_key;//群组环信id
    public String id;
    public int type;// 群组类型(1:普通群组，2:私教群组)
    public String group_title;//群名称
    public String group_avatar;//群头像
    public String last_msg_content;
    public int newmsg_count;//未读消息数，未读不显即为0
    public int user_number;//群成员
    public int is_expert;
    public int is_coach;
    public int last_msg_type;//2-文本，其中“上传图片”为“4”
    public String updated_time;//时间

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatGroupEntity) {
            return id.equals(((ChatGroupEntity) o).id);
        }
        return super.equals(o);
    }
}
