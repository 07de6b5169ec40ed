// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: web page content of a Weibo share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
