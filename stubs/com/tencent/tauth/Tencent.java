// Stand-in for the QQ connect SDK (com.tencent.tauth), which cannot be had. No QQ app is installed: a sign-in or
// a share says so in a toast and takes the listener's error path; nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Tencent {
    /** Error code the SDK uses when the QQ app is missing. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Sign-in through the QQ app: none is installed, so the screen says so (the toast is posted to
     * the main thread: callers may call this off it) and the listener gets the error.
     */
    public int login(final Activity activity, String scope, IUiListener listener) {
        // When the QQ app is missing, the QQ connect SDK instead opens a web sign-in.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "未安装QQ", Toast.LENGTH_SHORT).show();
            }
        });
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed"));
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(activity, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(activity, listener);
    }

    private static void notInstalled(Activity activity, IUiListener listener) {
        Toast.makeText(activity, "未安装QQ", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed"));
        }
    }
}
