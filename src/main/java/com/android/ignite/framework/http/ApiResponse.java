/*
 * Wraps a Response carrying a JSONObject body and gives that body back through two extra getters,
 * without unwrapping its data field.
 */
package com.android.ignite.framework.http;

import com.android.ignite.goebl.david.Response;

import org.json.JSONObject;

/**
 * ApiClient 的返回结果: the response with its JSON body ({code, msg, data}) also under the names
 * the newer API classes read, getData() and getResult(); both give the whole body.
 */
public class ApiResponse extends Response<JSONObject> {

    public ApiResponse(Response<JSONObject> response) {
        super(response);
    }

    public Object getData() {
        return getBody();
    }

    public Object getResult() {
        return getBody();
    }
}
