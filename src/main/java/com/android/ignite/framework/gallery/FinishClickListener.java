/*
 * Closes the gallery by finishing the activity, without setting any result.
 */
package com.android.ignite.framework.gallery;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final GalleryActivity activity;

    FinishClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
