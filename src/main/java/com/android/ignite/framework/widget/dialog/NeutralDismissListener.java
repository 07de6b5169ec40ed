/*
 * Dialog click listener that dismisses whichever dialog it is invoked with and ignores the button
 * value; CONFIRM installs it on the confirm button.
 */
package com.android.ignite.framework.widget.dialog;

import android.content.DialogInterface;

class NeutralDismissListener implements DialogInterface.OnClickListener {

    final CustomAlertDialog dialog;

    NeutralDismissListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int option) {
        dialogInterface.dismiss();

    }

}
