/*
 * Contract for turning JSON, given as text or as a parsed object, into a model object.
 */
package com.android.ignite.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public interface IParseable {

    Object parse(String jsonString);

    Object parse(JSONObject jsonObject);
}
