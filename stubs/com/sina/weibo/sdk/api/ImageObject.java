// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: image content of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public final void setImageObject(Bitmap bitmap) {
        imageData = toBytes(bitmap);
    }
}
