/*
 * Relays a Qiniu upload result to an optional UploadCallback: success with the stored key when the
 * response is OK, otherwise fail.
 */
package com.android.ignite.api.feed;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

final class UploadCompletion implements UpCompletionHandler {
    final com.android.ignite.callback.UploadCallback listener;

    UploadCompletion(com.android.ignite.callback.UploadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void complete(String key, ResponseInfo info,
                         JSONObject response) {
        // If success itself throws, the exception is caught and fail is called too, so one
        // callback can receive both success and fail.
        if (info.isOK()) {
            // 图片上传成功
            try {
                if (listener != null) {
                    listener.success(key);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.fail();
                }
            }
        } else if (listener != null) {
            listener.fail();
        }
    }
}
