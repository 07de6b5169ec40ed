/*
 * Opens the comment screen for one appointment row when its rate button is tapped, passing the
 * appointment id under "APPOINT_ID".
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.AppointListEntity.AppointEntity;
import com.android.ignite.ui.activity.appoint.AppointCommentActivity;

class AppointCommentClickListener implements View.OnClickListener {
    final AppointListAdapter adapter;
    final AppointEntity entity;

    AppointCommentClickListener(AppointListAdapter adapter, AppointEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context,
                AppointCommentActivity.class);
        intent.putExtra("APPOINT_ID", entity.id);
        // Launched through the hosting activity with request code 0, so the result returns to that
        // activity's onActivityResult rather than to the adapter.
        adapter.activity.startActivityForResult(intent, 0);
    }
}
