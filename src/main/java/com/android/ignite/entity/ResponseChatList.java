/*
 * Carries the list of chat groups returned for a request, together with its request id.
 */
package com.android.ignite.entity;

import java.util.List;

public class ResponseChatList extends BaseResponseEntity {
    public String req_id;
    public List<ChatGroupEntity> data;
}
