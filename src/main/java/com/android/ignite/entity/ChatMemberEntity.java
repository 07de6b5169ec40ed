/*
 * One chat member: user id, nickname and avatar, all as strings.
 */
package com.android.ignite.entity;

public class ChatMemberEntity {

    public String uid;

    public String nickname;

    public String avatar;

}
