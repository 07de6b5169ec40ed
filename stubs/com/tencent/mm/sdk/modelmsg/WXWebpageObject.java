// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: web page content of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
