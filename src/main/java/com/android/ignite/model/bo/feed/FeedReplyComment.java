/*
 * Setter-filled list item for one feed comment, typed 5001 for the adapter and linking back to its
 * Feed and its author User. The reply fields keep 0 and null unless set. has_next carries the
 * paging flag of the page that delivered the comment.
 */
package com.android.ignite.model.bo.feed;

import com.android.ignite.model.bo.user.User;

/**
 * A comment on a feed, or a reply to another comment (reply_to_* set). has_next is the
 * list-level flag of the page the comment came in.
 */
public class FeedReplyComment extends IItem implements IFeed {

    private int id;
    private String text;
    private User user;
    private Feed feed;
    /**
     * Timestamps are kept as the strings received; updated_time is written but has no getter here.
     */
    private String created_time;
    private String updated_time;
    /**
     * Both reply ids stay 0 unless set, which is how a top-level comment reads.
     */
    private int reply_to_cmt_id;
    private int reply_to_uid;
    private String reply_to_name;
    private boolean has_next;

    /**
     * Item type of a comment row; 6001 is the "show more comments" row.
     */
    @Override
    public int getType() {
        return 5001;
    }

    /**
     * Answers with the stored flag, which is false until setHas_next runs, so every comment from
     * one page reports the same value.
     */
    @Override
    public boolean has_next() {
        return has_next;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public int getReply_to_cmt_id() {
        return reply_to_cmt_id;
    }

    public void setReply_to_cmt_id(int reply_to_cmt_id) {
        this.reply_to_cmt_id = reply_to_cmt_id;
    }

    public int getReply_to_uid() {
        return reply_to_uid;
    }

    public void setReply_to_uid(int reply_to_uid) {
        this.reply_to_uid = reply_to_uid;
    }

    public String getReply_to_name() {
        return reply_to_name;
    }

    public void setReply_to_name(String reply_to_name) {
        this.reply_to_name = reply_to_name;
    }
}
