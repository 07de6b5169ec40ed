/*
 * Opens the QR capture screen for check-in from an appointment row.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.utils.Config;
import com.google.qrcodedecode.CaptureActivity;

class ScanClickListener implements View.OnClickListener {
    final AppointListAdapter adapter;

    ScanClickListener(AppointListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, CaptureActivity.class);
        // Sets the cached "refresh_appointlist" flag before the scanner starts, so the flag is
        // already set by the time the scan screen runs.
        Config.putCache("refresh_appointlist", true);
        adapter.activity.startActivity(intent);
    }
}
