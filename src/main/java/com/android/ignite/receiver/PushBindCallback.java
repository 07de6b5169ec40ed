/*
 * Receives the outcome of the device-bind request that PushReceiver posts. All three callbacks
 * have empty bodies, so success, HTTP failure and exceptions of the bind have no effect.
 */
package com.android.ignite.receiver;

import com.android.ignite.utils.http.JsonResponseHandler;

class PushBindCallback extends JsonResponseHandler {

    final PushReceiver receiver;

    PushBindCallback(PushReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(String response) {}


    @Override
    public void onFailure(int statusCode) {}


    @Override
    public void onException(String errorMsg) {}

}
