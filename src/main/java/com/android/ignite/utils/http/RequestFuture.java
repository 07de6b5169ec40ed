/*
 * Holds the status and result that IgniteFutureCallback passes to onResult; both fields are final
 * and are set once in the constructor.
 */
package com.android.ignite.utils.http;

/**
 * 请求结果: status = the reply's code (200) when the request succeeded, -1 when it failed (HTTP
 * failure, unreadable reply or a code other than 200). result = the reply's "data" on success,
 * otherwise null.
 */
public class RequestFuture<T> {

    private final int status;

    private final T result;

    public RequestFuture(int status, T result) {
        this.status = status;
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }
}
