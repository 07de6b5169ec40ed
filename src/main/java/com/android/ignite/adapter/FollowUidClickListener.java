/*
 * Opens FollowProfileActivity for the feed author, passing the feed's uid parsed to an int as
 * "U_ID".
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class FollowUidClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;

    FollowUidClickListener(PostDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, FollowProfileActivity.class);
        // A non-numeric uid string makes Integer.parseInt throw.
        intent.putExtra("U_ID", Integer.parseInt(adapter.feed.uid));
        adapter.context.startActivity(intent);
    }
}
