/*
 * Forwards a long press on a reply to the PostDetailAdapter's handler as a Message with what 1 and
 * the comment as obj.
 */
package com.android.ignite.adapter;

import android.os.Message;
import android.view.View;

import com.android.ignite.model.entity.CommentListResponseEntity;

class CommentReplyLongClickListener implements View.OnLongClickListener {
    final PostDetailAdapter adapter;
    final CommentListResponseEntity.CommentEntity comment;

    CommentReplyLongClickListener(PostDetailAdapter adapter, CommentListResponseEntity.CommentEntity commentEntity) {
        this.adapter = adapter;
        this.comment = commentEntity;
    }

    public boolean onLongClick(View view) {
        Message message = new Message();
        message.what = 1;
        message.obj = this.comment;
        adapter.handler.sendMessage(message);
        // Returning false leaves the long press unconsumed, so normal click handling may still
        // follow.
        return false;
    }
}
