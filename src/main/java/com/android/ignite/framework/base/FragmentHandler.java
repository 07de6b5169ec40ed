/*
 * Message dispatcher for BaseFragmentActivity. It handles the dialog show and hide, toast and
 * alert codes. Every other code goes directly to the activity's handleMessage, with no login or
 * token logic. Alert buttons post their codes back through FragmentPositiveListener and
 * FragmentNegativeListener.
 */
package com.android.ignite.framework.base;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.utils.TextViewUtil;

class FragmentHandler extends Handler {
    final BaseFragmentActivity activity;
    FragmentHandler(BaseFragmentActivity baseActivity) {
        super();
        this.activity = baseActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == BaseFragmentActivity.DIALOG_SHOW) {
            activity.showDialog();
        } else if(msg.what == BaseFragmentActivity.DIALOG_DISMISS) {
            activity.dismissDialog();
        }else if(msg.what == BaseFragmentActivity.TOAST) {
            // obj must be a String; any other non-null type makes this cast throw.
            String toastStr = (String)msg.obj;
            toastStr = TextViewUtil.getString(activity, toastStr);
            Toast toast = Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT);
            toast.show();
        }else if(msg.what == BaseFragmentActivity.ALERT_DIALOG) {
            String msg_str = null;
            // arg1 and arg2 are the codes that the yes and no buttons post; a no code of 0 posts
            // nothing.
            final int what_positive = msg.arg1;
            int what_negative = msg.arg2;
            final Object objects;
            final Object negative_objects;
            // An array payload needs at least three elements: the message, the yes payload and the
            // no payload. Unlike the other handlers, no labels or title are read from it.
            if(msg.obj instanceof Object[]) {
                msg_str = ((Object[])msg.obj)[0].toString();
                objects = ((Object[])msg.obj)[1];
                negative_objects = ((Object[])msg.obj)[2];
            }else {
                msg_str = (String)msg.obj;
                objects = null;
                negative_objects = null;
            }
            // The button labels are always the yes and no resources, and no custom title is set.
            new CustomAlertDialog(activity, CustomAlertDialog.DialogStyle.ALERT)
                    .setMessage(msg_str)
                    .setPositiveButton(R.string.yes, new FragmentPositiveListener(this, what_positive, objects))
                    .setNegativeButton(R.string.no, new FragmentNegativeListener(this, what_negative, negative_objects))
                    .show();
        }else {
            // Exceptions from the subclass handler are not caught here, unlike in ActivityHandler
            // and ListActivityHandler.
            activity.handleMessage(msg);
        }
    }

}
