// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: text of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
