/*
 * Forwards a tap on a comment to the PostDetailAdapter's handler as a Message with what 0 and the
 * comment as obj. Whatever handles that message decides the response.
 */
package com.android.ignite.adapter;

import android.os.Message;
import android.view.View;

import com.android.ignite.model.entity.CommentListResponseEntity;

class CommentActionClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final CommentListResponseEntity.CommentEntity comment;

    CommentActionClickListener(PostDetailAdapter adapter, CommentListResponseEntity.CommentEntity commentEntity) {
        this.adapter = adapter;
        this.comment = commentEntity;
    }

    public void onClick(View view) {
        Message message = new Message();
        message.what = 0;
        message.obj = this.comment;
        adapter.handler.sendMessage(message);
    }
}
