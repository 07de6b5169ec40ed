/*
 * Response holding one chat group's detail plus the request id.
 */
package com.android.ignite.model.entity;

public class ResponseChatGroupInfo  extends BaseResponseEntity{
    public ChatGroupDetailEntity data;
    public String req_id;
}
