/*
 * Lets the user redeem a recharge code. The submit button reads the code field and rejects an
 * empty entry with a prompt. Otherwise it shows a loading dialog and posts the code to the
 * cash-card endpoint. A successful reply's amount is formatted into a confirmation dialog whose
 * button closes the screen, while a failed request only shows a toast.
 */
package com.android.ignite.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.SignedHttpClient;

import org.json.JSONObject;

import java.util.HashMap;

public class RechargeActivity extends BaseActivity {
    private EditText codeView;

    /**
     * Builds a confirm-style dialog with one neutral button; pressing it dismisses the dialog and
     * finishes the activity, so the screen stays open until the user acknowledges the result.
     */
    final void rechargeSuccessDialog(String successContent) {
        new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.CONFIRM).setMessage(successContent)
                .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RechargeActivity.this.finish();
                    }
                }).show();
    }

    private void submit(String cardNumber) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The entered code is sent under the "password" key of the request parameters.
        map.put("password", cardNumber);
        showLoadingDialog();
        SignedHttpClient.requestPost("trade/cashcard/use", map, new ActivityResponseHandler() {
            @Override
            public void onFailure(int errorNo) {
                showToast(R.string.recharge_fail);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The amount is read with optString, so a missing amount field yields an empty
                    // string in the message rather than an exception; a missing data object or an
                    // unparsable body is logged and no dialog appears.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    String successContent = getString(R.string.recharge_success,
                            data.optString("amount"));
                    rechargeSuccessDialog(successContent);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }

    @Override
    protected void findViews() {
        codeView = (EditText) findView(R.id.code);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.submit:
                // The text is not trimmed, so only a truly empty field is rejected and a code of
                // spaces is submitted as typed.
                String cardNumber = codeView.getEditableText().toString();
                if (TextUtils.isEmpty(cardNumber)) {
                    showToast(R.string.pls_recharge_code);
                } else {
                    submit(cardNumber);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_recharge);
        ((TextView) findView(R.id.setting_title)).setText(R.string.recharge);
    }
}
