// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: single sign-on through the
// Weibo app. No Weibo app is installed: authorize() says so on the screen, hands the listener an error and starts nothing, so
// no sign-in succeeds by itself. authorizeCallBack() passes on an answer as the SDK does.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** No Weibo app: the screen says so (posted to the main thread: callers may call this off it). */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "未安装微博", Toast.LENGTH_SHORT).show();
            }
        });
        // When the app is missing, the Weibo SDK instead falls back to a web sign-in page.
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
    }

    /** The Weibo app's answer to the sign-in it was asked for: its extras carry the token values. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        // requestCode goes unchecked; the SDK ignores answers to other request codes.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
