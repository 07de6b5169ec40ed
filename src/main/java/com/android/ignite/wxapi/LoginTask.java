/*
 * Runs the WeChat login for WXEntryActivity off the main thread and sends all UI work through
 * activity.baseHandler. onPreExecute asks for a dialog. doInBackground trades the auth code for a
 * login and refreshes the account profile. onPostExecute dismisses the dialog and reports back.
 * Success posts message 2000, which WXEntryActivity handles by finishing. Failure posts a TOAST
 * message carrying the error text.
 */
package com.android.ignite.wxapi;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.ignite.R;
import com.android.ignite.account.AccountApi;
import com.android.ignite.login.WeixinLoginApi;
import com.android.ignite.ui.activity.SuggestUserActivity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;

class LoginTask extends AsyncTask<String, Void, com.android.ignite.model.bo.register.Result> {

    final WXEntryActivity activity;

    LoginTask(WXEntryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected com.android.ignite.model.bo.register.Result doInBackground(String... params) {
        return loginWithCode(params);
    }

    @Override
    protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
        handleLoginResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog shown here is dismissed in handleLoginResult, on both success and failure.
        activity.baseHandler.sendEmptyMessage(WXEntryActivity.DIALOG_SHOW);
    }

    /**
     * The auth code must be the first parameter; an empty array throws before the try block is
     * reached. The Result is only marked unsuccessful in the catch. An IOException from the login
     * or the profile refresh becomes the net_exception string, and any other exception becomes
     * text built from its message.
     */
    protected com.android.ignite.model.bo.register.Result loginWithCode(String... params) {
        String code = params[0];
        com.android.ignite.model.bo.register.Result result = new com.android.ignite.model.bo.register.Result();
        try {
            WeixinLoginApi.loginWithWeixinCode(code);
            AccountApi.refreshProfile();
        } catch (Exception e) {
            result.setSuccess(false);
            if (e instanceof IOException) {
                result.setResult(activity.getString(R.string.net_exception));
            } else {
                result.setResult(TextViewUtil.getString(activity.getBaseContext(),
                        e.getMessage()));
            }
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread through onPostExecute, so it may start activities and post UI
     * messages directly.
     */
    protected void handleLoginResult(com.android.ignite.model.bo.register.Result result) {
        super.onPostExecute(result);

        activity.baseHandler.sendEmptyMessage(WXEntryActivity.DIALOG_DISMISS);
        if (result.isSuccess()) {
            // If offline mode was on, it is switched off and SuggestUserActivity is opened with
            // isThirdLogin set. Message 2000 then finishes this activity.
            if (AppUtils.offlineMode) {
                AppUtils.offlineMode = false;
                Intent intent = new Intent(activity, SuggestUserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isThirdLogin", true);
                activity.startActivity(intent);
            }
            activity.baseHandler.sendEmptyMessage(2000);
        } else {
            // The message here is the string that loginWithCode stored when it caught the
            // exception.
            String show = (String) result.getResult();
            activity.baseHandler.obtainMessage(WXEntryActivity.TOAST, show).sendToTarget();
        }
    }

}
