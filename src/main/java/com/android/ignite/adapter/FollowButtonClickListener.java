/*
 * Chooses between unfollowing and following the feed author, depending on the status captured when
 * the listener was built.
 */
package com.android.ignite.adapter;

import android.view.View;
import android.widget.ImageView;

class FollowButtonClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final int action;
    final ImageView imageView;

    FollowButtonClickListener(PostDetailAdapter adapter, int status, ImageView view) {
        this.adapter = adapter;
        this.action = status;
        this.imageView = view;
    }

    public void onClick(View view) {
        // Statuses 1 and 3 count as already following and lead to unfollowUser; every other status
        // leads to followUser.
        if (this.action == 1 || this.action == 3) {
            adapter.unfollowUser(this.imageView);
        } else {
            adapter.followUser(this.imageView);
        }
    }
}
