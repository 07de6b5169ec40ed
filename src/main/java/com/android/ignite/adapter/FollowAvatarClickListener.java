/*
 * Opens FollowProfileActivity for the author of the adapter's current feed.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class FollowAvatarClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;

    FollowAvatarClickListener(PostDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, FollowProfileActivity.class);
        // uid is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        intent.putExtra("U_ID", Integer.parseInt(adapter.feed.uid));
        adapter.context.startActivity(intent);
    }
}
