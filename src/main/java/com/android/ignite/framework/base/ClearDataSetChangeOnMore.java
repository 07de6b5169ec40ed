/*
 * Runnable posted after a full page is shown; it resets dataSetChange, the flag TouchBlockListener
 * returns from onTouch.
 */
package com.android.ignite.framework.base;

    class ClearDataSetChangeOnMore implements Runnable {
        final LoadDataTask task;

        ClearDataSetChangeOnMore(LoadDataTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.handler.activity.dataSetChange = false;
        }
    }
