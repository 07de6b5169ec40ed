/*
 * Stores and reads string values in one private SharedPreferences file named ran. Every method
 * ignores its context argument and uses the application context from IgniteApplication, so callers
 * may pass null, as Session does. Writes commit synchronously unless the asynchronous flag asks
 * for apply. A JSON object is stored as one string entry per top-level key.
 */
package com.android.ignite.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.android.ignite.IgniteApplication;

import java.util.Iterator;

import org.json.JSONObject;

public class PrefUtils {
	public final static String IS_DEV = "IS_DEV";
	public final static String GPS_INFO = "GPS_INFO";
	
	public static void saveToPrefs(Context context, String key, String value) {
		// The two-argument form always writes synchronously.
		saveToPrefs(IgniteApplication.getInstance().getContext(), key, value, false);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void saveToPrefs(Context context, String key, String value, boolean asynchronously) {
		SharedPreferences prefs = IgniteApplication.getInstance().getContext().getSharedPreferences("ran", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        if (asynchronously){
            try {
                editor.apply();
            } catch (Throwable e) {
                // If apply throws, the value is still saved with commit before the error is
                // printed.
                editor.commit();
                e.printStackTrace();
            }
        } else {
        	editor.commit();
        }
    }

    /**
     * 将json对象保存到PrefUtils中
     * @param jsonObject
     */
    public static void saveToPrefs(Context context, JSONObject jsonObject) {
        SharedPreferences prefs = IgniteApplication.getInstance().getContext().getSharedPreferences("ran", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // optString gives the string form of numbers, nested objects and arrays, so
            // getFromPrefs reads each key back as a string.
            String value = jsonObject.optString(key);
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static String getFromPrefs(Context context, String key, String defValue) {
        SharedPreferences sharedPrefs = IgniteApplication.getInstance().getContext().getSharedPreferences("ran", Context.MODE_PRIVATE);
        try {
            // getString throws ClassCastException if the key holds a non-string value, and that
            // case falls back to defValue.
            return sharedPrefs.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
    
    public static void removeFromPrefs(Context context, String key) {
		SharedPreferences prefs = IgniteApplication.getInstance().getContext().getSharedPreferences("ran", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
