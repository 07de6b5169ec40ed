// Small working replacement for com.base.android.lib.net.NetworkUtils (a class of an unknown
// library, reached by an IDE auto-import), which cannot be had: asks Android's
// ConnectivityManager whether a network is connected.
package com.base.android.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
