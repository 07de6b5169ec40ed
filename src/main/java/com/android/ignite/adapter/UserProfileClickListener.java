/*
 * Opens FollowProfileActivity for the comment's author, as the avatar or profile tap handler, with
 * the comment uid parsed to an int as "U_ID".
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.CommentListResponseEntity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class UserProfileClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final CommentListResponseEntity.CommentEntity comment;

    UserProfileClickListener(PostDetailAdapter adapter, CommentListResponseEntity.CommentEntity commentEntity) {
        this.adapter = adapter;
        this.comment = commentEntity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, FollowProfileActivity.class);
        // A non-numeric uid makes Integer.parseInt throw.
        intent.putExtra("U_ID", Integer.parseInt(this.comment.uid));
        adapter.context.startActivity(intent);
    }
}
