// Stand-in for the Getui push SDK (com.igexin.sdk), which cannot be had: there is no push service,
// so no receipt is sent and sendFeedbackMessage() answers false.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service: there is none, so nothing starts and no client id is ever handed out. */
    public void initialize(Context context) {
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
