/*
 * Forwards a tap to the PostDetailAdapter's handler as a Message with what 0 and the comment as
 * obj, the same message a plain comment tap sends.
 */
package com.android.ignite.adapter;

import android.os.Message;
import android.view.View;

import com.android.ignite.model.entity.CommentListResponseEntity;

class CommentVoteClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final CommentListResponseEntity.CommentEntity comment;

    CommentVoteClickListener(PostDetailAdapter adapter, CommentListResponseEntity.CommentEntity commentEntity) {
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
