/*
 * Reports whether the device has an active network that is available, and treats no active network
 * as offline.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkStatues {

    /**
     * 验证网络是否连接
     */
    public static boolean isAccessNetwork(Context c) {
        boolean isAccess = true;
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no default network is up, which is why null is
        // checked before isAvailable.
        if (null == netWorkInfo || !netWorkInfo.isAvailable()) {
            isAccess = false;
        }
        return isAccess;
    }

}
