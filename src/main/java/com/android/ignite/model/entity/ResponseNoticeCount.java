/*
 * Response holding unread counters by category, each a plain int in NoticeCountEntity.
 */
package com.android.ignite.model.entity;

public class ResponseNoticeCount extends BaseResponseEntity {
    public NoticeCountEntity data;

    public static class NoticeCountEntity {
        public int new_message;
        public int new_friend_feeds;
        public int new_fans;
        public int new_coupon;
        public int need_dianping;
        public int new_envelopes;
        public int chat_message;
    }
}
