/*
 * Closes the dialog it is attached to and does nothing else.
 */
package com.android.ignite.adapter;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final PostDetailAdapter adapter;

    DismissDialogListener(PostDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
