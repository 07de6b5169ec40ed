/*
 * Changes the account's mobile number: doAction ignores param, reads the old number, new number
 * and code straight from the layout's fields, and calls AccountApi.changeMobile with new number,
 * code and old number in that order.
 */
package com.android.ignite.ui.activity.login;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.account.AccountApi;

public class ChangeMobileActivity extends VerifyMobileActivity {
    @Override
    protected void doAction(String[] param) {
        String mobile = ((EditText) findViewById(R.id.old_mobile)).getEditableText().toString();
        AccountApi.changeMobile(((EditText) findViewById(R.id.mobile)).getEditableText().toString(), ((EditText) findViewById(R.id.code)).getEditableText().toString(), mobile);
    }

    @Override
    protected String getExtra() {
        String extra = ((TextView) findViewById(R.id.old_mobile)).getText().toString();
        // An empty old number posts a toast and returns null in place of the empty string.
        if (TextUtils.isEmpty(extra)) {
            String old_mobile_hint = getString(R.string.old_mobile_hint);
            baseHandler.obtainMessage(TOAST, old_mobile_hint).sendToTarget();
            extra = null;
        }
        return extra;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_change_mobile;
    }

    @Override
    protected String getSuccessToast() {
        return getString(R.string.change_mobile_success);
    }


}
