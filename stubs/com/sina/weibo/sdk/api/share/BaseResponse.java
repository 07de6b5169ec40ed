// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: an answer from Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
}
