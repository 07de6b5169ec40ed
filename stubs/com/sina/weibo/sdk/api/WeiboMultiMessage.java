// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: the message a Weibo share sends.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
