// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: makes marker images.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Like the SDK, keeps its own copy, so the caller may recycle its bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
