/*
 * Positive-button click listener for ActivityHandler alerts. It closes the dialog and posts the
 * stored code and payload to the activity's baseHandler.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;

final class BaseActivityPositiveListener implements DialogInterface.OnClickListener {
    final ActivityHandler handler;
    final int what;
    final Object payload;

    BaseActivityPositiveListener(ActivityHandler handler, int what, Object payload) {
        this.handler = handler;
        this.what = what;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // There is no zero check. Code 0 is still posted and falls through to the token check;
        // since 0 is even, with checkToken on and no token it leads to LOGIN.
        handler.activity.baseHandler.obtainMessage(what, payload).sendToTarget();

    }
}
