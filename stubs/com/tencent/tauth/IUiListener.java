// Stand-in for the QQ connect SDK (com.tencent.tauth), which cannot be had: hears how a QQ call ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
