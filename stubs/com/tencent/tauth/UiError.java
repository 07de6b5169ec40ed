// Stand-in for the QQ connect SDK (com.tencent.tauth), which cannot be had: why a QQ call failed.
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
