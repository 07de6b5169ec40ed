/*
 * Handles the upload-key response in the upload chain. On success it reads token and file_key from
 * data, records them in the listener's obj map and starts the Qiniu upload through
 * FeedService.uploadToQiniu. Every error path calls listener.fail when a listener is set.
 */
package com.android.ignite.api.feed;

import com.qiniu.android.storage.UploadOptions;
import com.android.ignite.utils.http.JsonResponseHandler;

import java.util.HashMap;

import org.json.JSONObject;

final class UploadTokenHandler extends JsonResponseHandler {
    final com.android.ignite.callback.UploadCallback listener;
    final String filePath;
    final UploadOptions options;

    UploadTokenHandler(com.android.ignite.callback.UploadCallback listener, String filePath, UploadOptions options) {
        this.listener = listener;
        this.filePath = filePath;
        this.options = options;
    }

    @Override
    public void onException(String err) {
        super.onException(err);
        if (listener != null)
            listener.fail();
    }

    @Override
    public void onFailure(int error) {
        if (listener != null)
            listener.fail();
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            json = json.getJSONObject("data");
            String token = json.optString("token");
            String file_key = json.optString("file_key");
            if (listener != null) {
                // If obj is empty, a new map is made. If obj is already a HashMap, such as the
                // request map set by uploadFile, the keys are added to it. Any other obj type is
                // left alone.
                if (listener.obj == null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("token", token);
                    map.put("file_key", file_key);
                    listener.obj = map;
                } else if (listener.obj instanceof HashMap) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) listener.obj;
                    map.put("token", token);
                    map.put("file_key", file_key);
                }
            }
            // optString gives empty strings for a missing token or file_key, and the upload is
            // still attempted with them.
            FeedService.uploadToQiniu(filePath, file_key, token, listener, options);
        } catch (Exception e) {
            if (listener != null)
                listener.fail();
        }
    }
}
