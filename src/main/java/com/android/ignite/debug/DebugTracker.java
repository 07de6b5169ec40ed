/*
 * Logs Activity create, resume and destroy at debug level under the tag DebugTracker, naming the
 * Activity's class, through one lazily made shared instance.
 */
package com.android.ignite.debug;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 调试版本：记录Activity的生命周期（仅在非正式版本中调用）
 */
public class DebugTracker {

    private static DebugTracker instance;

    private DebugTracker() {
    }

    /**
     * Synchronized so callers on two threads cannot make two instances; the context is not kept.
     */
    public static synchronized DebugTracker getInstance(Context context) {
        if (instance == null) {
            instance = new DebugTracker();
        }
        return instance;
    }

    public void trackCreate(Activity activity) {
        Log.d("DebugTracker", "create " + activity.getClass().getName());
    }

    public void trackResume(Activity activity) {
        Log.d("DebugTracker", "resume " + activity.getClass().getName());
    }

    public void trackDestroy(Activity activity) {
        Log.d("DebugTracker", "destroy " + activity.getClass().getName());
    }
}
