/*
 * Opens the appointment detail screen for the tapped row, passing the appointment id under the
 * "ID" extra.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.AppointListEntity.AppointEntity;
import com.android.ignite.ui.activity.appoint.AppointDetailActivity;

class AppointDetailClickListener implements View.OnClickListener {
    final AppointListAdapter adapter;
    final AppointEntity entity;

    AppointDetailClickListener(AppointListAdapter adapter, AppointEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context,
                AppointDetailActivity.class);
        intent.putExtra("ID", entity.id);
        // Started from the adapter's context with no request code, so no result comes back to the
        // list.
        adapter.context.startActivity(intent);
    }
}
