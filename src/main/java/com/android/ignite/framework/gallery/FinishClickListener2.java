/*
 * Click handler that closes the GridViewActivity it was built with by calling finish() on every
 * click, whichever view was tapped.
 */
package com.android.ignite.framework.gallery;

import android.view.View;

/**
 * Click listener that finishes the GridViewActivity
 */
class FinishClickListener2 implements View.OnClickListener {
    final GridViewActivity activity;
    
    FinishClickListener2(GridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
