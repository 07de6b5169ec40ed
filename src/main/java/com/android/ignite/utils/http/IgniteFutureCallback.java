/*
 * Turns the JsonResponseHandler callbacks into a single onResult call: a parsed reply becomes a
 * RequestFuture of its code and data, and an exception or HTTP failure becomes one with status -1
 * and no result, after the base class has handled it.
 */
package com.android.ignite.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonResponseHandler that hands every outcome to one method, onResult, as a RequestFuture
 * (see there for status and result). Failures are first handled as JsonResponseHandler does
 * (message toast, login on 403, data_error toast).
 */
public abstract class IgniteFutureCallback<T> extends JsonResponseHandler {

    public abstract void onResult(RequestFuture<T> requestFuture);

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        // optInt gives 0 when "code" is missing; the cast to T is unchecked, so a data value of
        // another type (JSONObject, JSONArray, String, number) fails only where the caller uses
        // the result.
        onResult(new RequestFuture<T>(json.optInt("code"), (T) json.opt("data")));
    }

    @Override
    public void onException(String content) {
        super.onException(content);
        onResult(new RequestFuture<T>(-1, null));
    }

    @Override
    public void onFailure(int code) {
        super.onFailure(code);
        onResult(new RequestFuture<T>(-1, null));
    }
}
