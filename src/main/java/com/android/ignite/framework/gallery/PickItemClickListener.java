/*
 * Confirms the grid selection. When the activity has a selected position, the adapter item there
 * is returned as the OK result under "FILE", the launching intent's "EXTRA" string is echoed back,
 * and the activity finishes; with no selection the click does nothing.
 */
package com.android.ignite.framework.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

/**
 * Click listener that returns the path of the selected image as the activity result
 */
class PickItemClickListener implements View.OnClickListener {
    final GridViewActivity activity;
    
    PickItemClickListener(GridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedPosition != GridView.INVALID_POSITION) {
            String path = (String) activity.gridView.getAdapter().getItem(
                    activity.selectedPosition);

            Intent data = new Intent();
            data.putExtra("FILE", path);
            data.putExtra(
                    "EXTRA",
                    activity.getIntent().getStringExtra(
                            "EXTRA"));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
