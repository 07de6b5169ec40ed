/*
 * No-button listener for FragmentHandler alerts. It closes the dialog and, for a non-zero code,
 * posts that code with its payload to the activity's baseHandler.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;

final class FragmentNegativeListener implements DialogInterface.OnClickListener {
    final FragmentHandler handler;
    final int what;
    final Object payload;
    FragmentNegativeListener(FragmentHandler handler, int what, Object payload) {
        this.handler = handler;
        this.what = what;
        this.payload = payload;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Zero is the "no follow-up" code, so the button then only closes the dialog.
        if(what != 0) {
            handler.activity.baseHandler.obtainMessage(what, payload).sendToTarget();
        }
    }
}
