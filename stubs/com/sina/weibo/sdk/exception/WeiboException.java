// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: why a Weibo call failed.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
