// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: image content of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
