/*
 * Applies the server's follow state after a follow request succeeds. It writes the state into the
 * adapter's feed user, sets the matching icon and pushes the feed back through setFeed.
 */
package com.android.ignite.adapter;

import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.http.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class FollowStatusCallback extends JsonResponseHandler {
    final PostDetailAdapter adapter;
    final ImageView imageView;

    FollowStatusCallback(PostDetailAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.imageView = view;
    }

    public void onSuccess(String response) throws JSONException {
        // Reads data.follow_status; optInt gives 0 when the key is absent.
        adapter.feed.user.follow_status = new JSONObject(response).optJSONObject("data").optInt("follow_status");
        switch (adapter.feed.user.follow_status) {
            // Any value other than 1 or 3 is stored as 0 with the add-follow icon; for example, 2
            // becomes 0.
            default:
                adapter.feed.user.follow_status = 0;
                this.imageView.setImageResource(R.drawable.add_round_follow);
                break;
            case 1:
                adapter.feed.user.follow_status = 1;
                this.imageView.setImageResource(R.drawable.followed_round);
                break;
            case 3:
                adapter.feed.user.follow_status = 3;
                this.imageView.setImageResource(R.drawable.round_follow);
                break;
        }
        // Setting the updated feed back lets the adapter redraw with the new status.
        adapter.setFeed(adapter.feed);
    }
}
