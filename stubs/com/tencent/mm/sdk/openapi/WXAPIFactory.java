// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: makes the IWXAPI handle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * Both overloads ignore appId and checkSignature.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context);
    }
}
