/*
 * Opens FollowProfileActivity for the author of the tapped comment, passing the comment's uid
 * parsed to an int as "U_ID".
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.CommentListResponseEntity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class UserNameClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final CommentListResponseEntity.CommentEntity comment;

    UserNameClickListener(PostDetailAdapter adapter, CommentListResponseEntity.CommentEntity commentEntity) {
        this.adapter = adapter;
        this.comment = commentEntity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, FollowProfileActivity.class);
        // The uid is a string, so a non-numeric value makes Integer.parseInt throw.
        intent.putExtra("U_ID", Integer.parseInt(this.comment.uid));
        adapter.context.startActivity(intent);
    }
}
