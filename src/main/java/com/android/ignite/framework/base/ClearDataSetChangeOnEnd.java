/*
 * Runnable posted after a short last page is shown; it clears dataSetChange so TouchBlockListener
 * stops consuming touches.
 */
package com.android.ignite.framework.base;

    class ClearDataSetChangeOnEnd implements Runnable {
        final LoadDataTask task;

        ClearDataSetChangeOnEnd(LoadDataTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.handler.activity.dataSetChange = false;
        }
    }
