/*
 * Holds the GridViewActivity it was made for and finishes it on any click of the view it is set
 * on.
 */
package com.android.ignite.framework.gallery;

import android.view.View;

/**
 * Cancel button of the single-pick grid: closes it without a result.
 */
class DiscardClickListener implements View.OnClickListener {
    final GridViewActivity activity;

    DiscardClickListener(GridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        activity.finish();
    }
}
