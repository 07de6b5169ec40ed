/*
 * Posts a comment tap to the PostDetailAdapter's handler as a what-0 Message, but only for a
 * logged-in user.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.android.ignite.model.entity.CommentListResponseEntity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.UserSession;

class CommentLoginGateClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final CommentListResponseEntity.CommentEntity comment;

    CommentLoginGateClickListener(PostDetailAdapter adapter, CommentListResponseEntity.CommentEntity commentEntity) {
        this.adapter = adapter;
        this.comment = commentEntity;
    }

    public void onClick(View view) {
        // With no session token, the user is sent to LoginActivity and no message is posted.
        if (UserSession.getToken() == null) {
            adapter.context.startActivity(new Intent(adapter.context, LoginActivity.class));
            return;
        }
        Message message = new Message();
        message.what = 0;
        message.obj = this.comment;
        adapter.handler.sendMessage(message);
    }
}
