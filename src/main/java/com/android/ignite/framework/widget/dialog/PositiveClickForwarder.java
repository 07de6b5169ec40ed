/*
 * Forwards a click on the positive button to a DialogInterface listener, passing the dialog and
 * R.id.yes as the which value instead of a BUTTON_POSITIVE constant.
 */
package com.android.ignite.framework.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.android.ignite.R;

class PositiveClickForwarder implements View.OnClickListener {

    final CustomAlertDialog dialog;
    final DialogInterface.OnClickListener listener;

    PositiveClickForwarder(CustomAlertDialog dialog,
            DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(dialog, R.id.yes);

    }

}
