/*
 * Pairs one chat group with its member list. It does not extend BaseResponseEntity, so it has no
 * code or msg.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class ChatGroupDetailEntity {
    public ChatGroupEntity group;
    public List<ChatMemberEntity> members;
}
