/*
 * Wraps one shared Gson instance, which Gson allows to be used from several threads, for parsing
 * JSON into a class and writing objects as JSON.
 */
package com.android.ignite.utils;

import com.google.gson.Gson;

/**
 * JSON to and from objects with Gson. fromJson throws JsonSyntaxException on malformed text.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
