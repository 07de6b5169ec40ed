// Stand-in for the QQ connect SDK (com.tencent.tauth), which cannot be had: hears how a QQ call ended.
package com.tencent.tauth;

public interface IUiListener {
    void onError(UiError error);
}
