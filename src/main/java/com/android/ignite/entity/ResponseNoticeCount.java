/*
 * Holds unread notice counts per category as plain ints in a static nested class.
 */
package com.android.ignite.entity;

public class ResponseNoticeCount extends BaseResponseEntity {

    public NoticeCountEntity data;

    public static class NoticeCountEntity {
        public int need_dianping, new_envelopes, new_message, new_fans, chat_message;
    }
}
