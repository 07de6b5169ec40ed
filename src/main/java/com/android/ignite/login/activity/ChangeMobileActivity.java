/*
 * A VerifyMobileActivity variant that replaces the account's phone number, with its own layout and
 * success text. getExtra requires the old number: when it is empty, it posts the old_mobile_hint
 * text as message 3333 and returns null. doAction reads the old number, new number and code
 * directly from their fields instead of from params, and passes them to
 * LoginServer.userChangeMobile.
 */
package com.android.ignite.login.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.login.server.LoginServer;

public class ChangeMobileActivity extends VerifyMobileActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_change_mobile;
    }

    @Override
    protected String getSuccessToast() {
        return getString(R.string.change_mobile_success);
    }

    @Override
    protected String getExtra() {
        TextView tv = (TextView) findViewById(R.id.old_mobile);
        String old_mobile = tv.getText().toString();
        if (TextUtils.isEmpty(old_mobile)) {
            String text = getString(R.string.old_mobile_hint);
            baseHandler.obtainMessage(3333, text).sendToTarget();
            return null;
        }
        return old_mobile;
    }

    @Override
    protected void doAction(String[] params) throws Exception {
        String old_mobile = ((EditText) findViewById(R.id.old_mobile)).getEditableText().toString();
        String mobile = ((EditText) findViewById(R.id.mobile)).getEditableText().toString();
        String code = ((EditText) findViewById(R.id.code)).getEditableText().toString();
        LoginServer.userChangeMobile(mobile, code, old_mobile);
    }
}
