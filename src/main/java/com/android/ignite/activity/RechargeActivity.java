/*
 * Redeems a cash card: the entered code is checked for being non-empty and posted as "password" to
 * "trade/cashcard/use". On success the amount from the response's data object goes into a confirm
 * dialog whose button closes the screen; on failure a toast is shown.
 */
package com.android.ignite.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.util.log.LogManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值
 */

public class RechargeActivity extends BaseActivity {

    private EditText codeView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.submit) {
            String code = codeView.getEditableText().toString();
            // An empty code shows a prompt and sends no request.
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.pls_recharge_code);
            } else {
                submit(code);
            }
        }
    }

    /**
     * 提交充值的数据
     *
     * @param password 密码
     */
    private void submit(String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("password", password);
        showLoadingDialog();
        MyAsyncHttpClient.post("trade/cashcard/use", params, new AHRHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    // If the JSON cannot be parsed or has no "data" object, the exception is only
                    // logged and no dialog appears.
                    JSONObject dataObj = new JSONObject(data).getJSONObject("data");
                    //成功提示（充值：xx元）
                    String msg = getString(R.string.recharge_success, dataObj.optString("amount"));
                    rechargeSuccessDialog(msg);
                } catch (Exception e) {
                    LogManager.LogShow(e);
                }
            }

            @Override
            public void onFailure(int code) {
                showToast(R.string.recharge_fail);
            }
        });
    }

    /**
     * The only button dismisses the dialog and then closes the activity, ending the recharge flow.
     */
    private void rechargeSuccessDialog(String msg) {
        CustomAlertDialog alertDialog
                = new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.CONFIRM);
        alertDialog
                .setMessage(msg) //充值：xx元
                .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void setLayout() {
        // The title lookup must come after setContentView, because findView searches the layout
        // set here.
        setContentView(R.layout.activity_recharge);
        ((TextView) findView(R.id.setting_title)).setText(R.string.recharge);
    }

    @Override
    protected void findViews() {
        codeView = (EditText) findView(R.id.code);
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }
}
