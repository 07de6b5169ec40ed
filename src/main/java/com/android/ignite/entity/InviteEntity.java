/*
 * Response holding one Serializable invitation description, with title, full and short text, code,
 * avatar, nickname and share link, plus a request id.
 */
package com.android.ignite.entity;

import java.io.Serializable;

public class InviteEntity extends BaseResponseEntity {

    public static class InviteDesc implements Serializable {
        public String title;// 标题
        public String text_full;// 内容
        public String text_short;// 内容
        public String code;

        public String avatar;
        
        public String nickname;
        
        public String sharelink;
    }

    public InviteDesc data;
    
    public String req_id;
}
