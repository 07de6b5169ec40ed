/*
 * Message dispatcher for BaseListActivity. It maps fixed codes to the login screen, a guarded
 * progress dialog, a toast or a two-button alert. Other codes go to the activity's handleMessage,
 * and when checkToken is on, even codes without a session token are redirected to login. It shares
 * the activity's process flag so that DIALOG_SHOW and DIALOG_DISMISS stay paired.
 */
package com.android.ignite.framework.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;

class ListActivityHandler extends Handler {
    final BaseListActivity activity;
    ListActivityHandler(BaseListActivity baseActivity) {
        super();
        this.activity = baseActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // CLEAR_TOP makes Android reuse an existing LoginActivity in the task instead of stacking
        // a new one.
        if(msg.what == BaseListActivity.LOGIN) {
            Intent intent = new Intent(activity.getBaseContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else if(msg.what == BaseListActivity.DIALOG_SHOW) {
            // A second DIALOG_SHOW before a DIALOG_DISMISS, or before onPause clears the flag, is
            // ignored.
            if(!activity.process) {
                activity.process = true;
                activity.showDialog();
            }
        } else if(msg.what == BaseListActivity.DIALOG_DISMISS) {
            // The flag is cleared even when no dialog is showing, so the next DIALOG_SHOW always
            // goes through.
            activity.process = false;
            activity.dismissDialog();
        }else if(msg.what == BaseListActivity.TOAST) {
            // obj must be a String; its text passes through TextViewUtil.getString before display.
            String toastStr = (String)msg.obj;
            toastStr = TextViewUtil.getString(activity, toastStr);
            Toast toast = Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT);
            toast.show();
        }else if(msg.what == BaseListActivity.ALERT_DIALOG){
            String msg_str = null;
            int what_positive = msg.arg1;
            int what_negative = msg.arg2;
            String title = null;
            String positive_text = null;
            String negative_text = null;
            final Object positive_objects;
            final Object negative_objects;
            // An array is read as [message, yesPayload, noPayload, yesLabel, noLabel, title], and
            // its first three elements are required.
            if(msg.obj instanceof Object[]) {
                msg_str = ((Object[])msg.obj)[0].toString();
                positive_objects = ((Object[])msg.obj)[1];
                negative_objects = ((Object[])msg.obj)[2];
                // A short array throws here, the trace is printed, and the later fields stay null.
                // For example, length 3 leaves all texts to the defaults below.
                try {
                    positive_text = ((Object[])msg.obj)[3].toString();
                    negative_text = ((Object[])msg.obj)[4].toString();
                    title = ((Object[])msg.obj)[5].toString();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }else {
                msg_str = (String)msg.obj;
                positive_objects = null;
                negative_objects = null;
            }
            // Whether the no label falls back to the no resource depends on the yes label being
            // empty. Otherwise negative_text stays as read from index 4.
            negative_text = TextUtils.isEmpty(positive_text) ? activity.getString(R.string.no) : negative_text;
            positive_text = TextUtils.isEmpty(positive_text) ? activity.getString(R.string.yes) : positive_text;
            title = TextUtils.isEmpty(title) ? activity.getString(R.string.alert_title) : title;
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity, CustomAlertDialog.DialogStyle.ALERT);
            customAlertDialog.setMessage(msg_str)
                    .setCustomTitle(title)
                    .setPositiveButton(positive_text,  new ListActivityPositiveListener(this, what_positive, positive_objects) )
                    .setNegativeButton(negative_text,  new ListActivityNegativeListener(this, what_negative, negative_objects) )
                    .show();
        }else {
            try {
                 // Example: with checkToken on and a null token, code 10102 (even) redirects to
                 // login, while 93093 (odd) still reaches the activity. Errors from subclass
                 // handling are printed and not thrown again.
                 if(activity.isCheckToken() && msg.what %2 == 0 && (UserSession.getToken() == null)) {
                    // The redirect is queued as a separate LOGIN message and is handled on a later
                    // pass of this handler.
                    activity.baseHandler.sendEmptyMessage(BaseListActivity.LOGIN);
                }else {
                    activity.handleMessage(msg);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


}
