/*
 * Minimal chat member record: avatar, uid and nickname, all strings.
 */
package com.android.ignite.model.entity;

public class ChatMemberEntity {
    public String avatar;
    public String uid;
    public String nickname;
}
