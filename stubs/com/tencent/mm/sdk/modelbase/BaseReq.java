// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk), which cannot be had: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
