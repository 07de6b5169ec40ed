/*
 * Request callback: success gets the result string, fail is an optional no-op, and obj holds extra
 * data.
 */
package com.android.ignite.activity;

public abstract class OnComplete {
    public Object obj = null;

    /**
     * @description 请求成功之后调用
     */
    public abstract void success(String string);

    /**
     * @description 请求失败时使用该回调函数
     */
    public void fail() {}

}
