/*
 * Parses a JSON string into a JSONObject and passes it on to parse(JSONObject). That method
 * returns null in this class, so a non-null result needs an override.
 */
package com.android.ignite.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsDataObject implements IParseable {
    @Override
    public Object parse(String jsonString) {
        Object object = null;
        // A null or empty string, or malformed JSON, returns null; a JSONException is printed, not
        // thrown.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                object = parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public Object parse(JSONObject jsonObject) {
        return null;
    }
}
