/*
 * Dialog button listener that dismisses the dialog and then posts its code with the stored payload
 * to the activity's baseHandler, whatever that code is.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ActivityMessageHandler handler;
    final int messageWhat;
    final Object payload;

    PositiveClickListener(ActivityMessageHandler handler, int messageWhat, Object payload) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.activity.baseHandler.obtainMessage(messageWhat, payload).sendToTarget();
    }
}
