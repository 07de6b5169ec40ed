/*
 * Bridges adapter notifications to HorizontalListView by writing its package-visible flags and
 * calling its helpers, then requests both a redraw and a new layout pass.
 */
package com.android.ignite.framework.widget;

import android.database.DataSetObserver;

class HorizontalDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    /**
     * Called when the adapter's data changes
     */
    @Override
    public void onChanged() {
        listView.mDataChanged = true;
        listView.mHasNotifiedRunningLowOnData = false;
        listView.unpressTouchedChild();

        listView.invalidate();
        listView.requestLayout();
    }

    /**
     * Called when the adapter's data is invalidated
     */
    @Override
    public void onInvalidated() {
        listView.mHasNotifiedRunningLowOnData = false;
        listView.unpressTouchedChild();
        listView.reset();

        listView.invalidate();
        listView.requestLayout();
    }
}
