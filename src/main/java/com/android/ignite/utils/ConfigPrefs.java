/*
 * Stores and reads settings in the private "config" preference file. put chooses the typed setter
 * from the runtime class of the value and commits at once. get chooses the typed getter from the
 * runtime class of the default. A key must be read with a default of the type it was written with,
 * or SharedPreferences throws ClassCastException.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed settings in the private preference file "config". The type of the default value (or of
 * the value put) picks how a key is stored and read: Boolean, Integer, Long, Float or String.
 */
public class ConfigPrefs {

    private static final String FILE_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as its string form, so null becomes "null"
            // and the Double 1.5 becomes "1.5".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes to disk synchronously on the calling thread. Its boolean result is not
        // used.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or non-primitive default reads the key as a String. A null default yields null
        // when the key is missing.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
