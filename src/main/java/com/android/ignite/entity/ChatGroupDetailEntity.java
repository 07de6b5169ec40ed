/*
 * Pairs a chat group with the list of its members.
 */
package com.android.ignite.entity;

import java.util.List;

public class ChatGroupDetailEntity {

    public ChatGroupEntity group;

    public List<ChatMemberEntity> members;

}
