/*
 * Adapts a view click into a DialogInterface click. It passes the dialog and the stored button id
 * as the which argument, so listeners receive a view id rather than a BUTTON_ constant.
 */
package com.android.ignite.framework.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

class ButtonClickForwarder implements View.OnClickListener {

    final CustomAlertDialog dialog;
    final DialogInterface.OnClickListener listener;
    final int id;

    ButtonClickForwarder(CustomAlertDialog dialog,
            DialogInterface.OnClickListener listener, int buttonId) {
        this.dialog = dialog;
        this.listener = listener;
        this.id = buttonId;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(dialog, id);

    }

}
