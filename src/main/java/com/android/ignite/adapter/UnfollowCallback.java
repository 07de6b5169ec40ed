/*
 * After an unfollow request succeeds, it sets the feed author's follow_status to 0, pushes the
 * feed back to the adapter and shows the add-follow icon.
 */
package com.android.ignite.adapter;

import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.http.JsonResponseHandler;

class UnfollowCallback extends JsonResponseHandler {
    final PostDetailAdapter adapter;
    final ImageView imageView;

    UnfollowCallback(PostDetailAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.imageView = view;
    }

    public void onSuccess(String response) {
        adapter.feed.user.follow_status = 0;
        // Setting the feed back lets the adapter redraw with the cleared status.
        adapter.setFeed(adapter.feed);
        this.imageView.setImageResource(R.drawable.add_round_follow);
    }
}
