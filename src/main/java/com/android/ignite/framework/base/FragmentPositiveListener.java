/*
 * Yes-button listener for FragmentHandler alerts. It closes the dialog and always posts the stored
 * code and payload to the activity's baseHandler.
 */
package com.android.ignite.framework.base;

import android.content.DialogInterface;

final class FragmentPositiveListener implements DialogInterface.OnClickListener {
    final FragmentHandler handler;
    final int what;
    final Object payload;
    FragmentPositiveListener(FragmentHandler handler, int what, Object payload) {
        this.handler = handler;
        this.what = what;
        this.payload = payload;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Posted even when the code is 0. Such a message reaches FragmentHandler's else branch and
        // then handleMessage.
        handler.activity.baseHandler.obtainMessage(what, payload).sendToTarget();
    }
}
