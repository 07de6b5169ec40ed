/*
 * Carries one chat group's detail, together with the request id echoed in the response.
 */
package com.android.ignite.entity;

public class ResponseChatGroupInfo extends BaseResponseEntity {
    public String req_id;

    public ChatGroupDetailEntity data;
}
