/*
 * Response carrying one InviteDesc: invite code, full, short and SMS texts, title, share link and
 * the inviter's avatar and nickname.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;

public class InviteEntity extends BaseResponseEntity {
    public String req_id;
    public InviteDesc data;

    /**
     * Serializable, so the whole description can be handed on as one object.
     */
    public static class InviteDesc implements Serializable {
        public String code;
        public String text_full;
        public String text_sms;
        public String title;
        public String text_short;
        public String sharelink;
        public String avatar;
        public String nickname;
    }
}
