/*
 * Routes every touch on the attached view into the list's mGestureDetector and reports the event
 * as consumed exactly when the detector returns true.
 */
package com.android.ignite.framework.widget;

import android.view.MotionEvent;
import android.view.View;

class HorizontalTouchListener implements View.OnTouchListener {
    final HorizontalListView listView;

    HorizontalTouchListener(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return listView.mGestureDetector.onTouchEvent(event);
    }
}
