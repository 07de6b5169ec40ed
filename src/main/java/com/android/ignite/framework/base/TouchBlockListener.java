/*
 * Swallows every touch on its view while the activity's dataSetChange flag is set, since returning
 * true from onTouch consumes the event.
 */
package com.android.ignite.framework.base;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {
    final BaseRefreshListActivity activity;

    TouchBlockListener(BaseRefreshListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.dataSetChange;
    }
}
