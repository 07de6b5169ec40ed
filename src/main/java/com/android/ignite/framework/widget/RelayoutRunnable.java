/*
 * Runnable that asks the given HorizontalListView for a new layout pass when it runs.
 */
package com.android.ignite.framework.widget;

class RelayoutRunnable implements Runnable {
    final HorizontalListView listView;

    RelayoutRunnable(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.requestLayout();
    }
}
