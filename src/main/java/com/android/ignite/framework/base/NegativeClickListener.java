/*
 * Dialog button listener that dismisses the dialog and posts its code with the stored payload to
 * the activity's baseHandler, except when the code is 0, where the button only closes.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ActivityMessageHandler handler;
    final int messageWhat;
    final Object payload;

    NegativeClickListener(ActivityMessageHandler handler, int messageWhat, Object payload) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (messageWhat != 0)
            handler.activity.baseHandler.obtainMessage(messageWhat, payload).sendToTarget();
    }
}
