/*
 * Sends errors to Android's log at error level under one fixed tag.
 */
package com.android.ignite.utils.log;

import android.util.Log;

/**
 * Writes caught exceptions (with their stack trace) and error messages to the log.
 */
public class ErrorLogger {

    private static final String TAG = "ignite";

    public static void log(Throwable e) {
        // getMessage can be null; String.valueOf turns it into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }
}
