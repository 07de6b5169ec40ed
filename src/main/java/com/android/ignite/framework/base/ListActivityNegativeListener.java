/*
 * No-button listener for ListActivityHandler alerts. It closes the dialog and, unless the code is
 * 0, posts that code with its payload to the activity's baseHandler.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;

final class ListActivityNegativeListener implements DialogInterface.OnClickListener {
    final ListActivityHandler handler;
    final int what;
    final Object payload;

    ListActivityNegativeListener(ListActivityHandler handler, int what, Object payload) {
        this.handler = handler;
        this.what = what;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
        // Zero is the "do nothing" code, so a no button built with arg2 = 0 only closes the
        // dialog.
        if (what != 0)
            handler.activity.baseHandler.obtainMessage(what, payload).sendToTarget();
    }
}
