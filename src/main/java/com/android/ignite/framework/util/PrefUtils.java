/*
 * Stores, reads and removes string values in a private SharedPreferences file named "ran", which
 * each method opens through the application context from IgniteApplication. Single-value writes
 * commit synchronously by default, or apply in the background when async is requested. A JSON
 * object can be written in bulk, with each key stored as a string. Reads return the caller's
 * default when the key is absent or reading fails.
 */
package com.android.ignite.framework.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.ignite.IgniteApplication;

import java.util.Iterator;

import org.json.JSONObject;

public class PrefUtils {
    public static final String GPS_INFO = "GPS_INFO";
    public static final String IS_DEV = "IS_DEV";
    /**
     * Delegates with async set to false, so the value is committed to disk before this method
     * returns.
     */
    public static void saveToPrefs(final Context ctx, final String key, final String value) {
        saveToPrefs(IgniteApplication.getInstance().getContext(), key, value, false);
    }

    /**
     * apply() exists from API level 9, which is what TargetApi(9) marks; if apply throws, the edit
     * is committed instead so the value is still written.
     */
    @TargetApi(9)
    public static void saveToPrefs(final Context ctx, final String key, final String value, final boolean async) {
        final SharedPreferences prefs = IgniteApplication.getInstance().getContext()
                .getSharedPreferences("ran", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        if (async) {
            try {
                editor.apply();
            } catch (Throwable e) { // fall back to commit when apply is not available
                editor.commit();
                e.printStackTrace();
            }
        } else {
            editor.commit();
        }
    }

    /**
     * Every top-level key is written as a string through optString, so a number such as 5 is
     * stored as "5". All keys go into one editor and are saved by a single commit at the end.
     */
    public static void saveToPrefs(final Context ctx, final JSONObject jsonObject) {
        final SharedPreferences prefs = IgniteApplication.getInstance().getContext()
                .getSharedPreferences("ran", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            editor.putString(key, value);
        }
        editor.commit();
    }

    /**
     * getString throws ClassCastException when the key holds a non-string value; the catch then
     * keeps defaultValue as the result.
     */
    public static String getFromPrefs(final Context ctx, final String key, final String defaultValue) {
        final SharedPreferences sharedPrefs = IgniteApplication.getInstance().getContext()
                .getSharedPreferences("ran", Context.MODE_PRIVATE);
        String result = defaultValue;
        try {
            result = sharedPrefs.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removing a key that is not stored leaves the file unchanged, though commit still runs.
     */
    public static void removeFromPrefs(final Context ctx, final String key) {
        final SharedPreferences prefs = IgniteApplication.getInstance().getContext()
                .getSharedPreferences("ran", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
