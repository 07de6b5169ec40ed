/*
 * Response holding the list of chat groups plus the request id.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class ResponseChatList   extends BaseResponseEntity{
    public List<ChatGroupEntity> data;
    public String req_id;
}
