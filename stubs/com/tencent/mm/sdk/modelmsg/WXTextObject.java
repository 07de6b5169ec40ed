// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: text content of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
