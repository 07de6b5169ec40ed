// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: there is no map engine to
// start, so initialize() does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Does nothing, unlike the SDK, which loads its map engine here.
     */
    public static void initialize(Context context) {
    }
}
