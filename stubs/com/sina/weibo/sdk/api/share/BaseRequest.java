// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: a request sent to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
