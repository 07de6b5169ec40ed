/*
 * Lets the user enter a mobile number, fetch a verification code and then either bind that number
 * to the account or set a password through it, depending on the TYPE extra. doCreate adapts hints
 * and texts to the mode and wires the code button, which validates the number and checks it with
 * the server before posting message 2000 to the inherited handler. doAction stores the number and
 * calls the matching account API, and doSuccess hands that number and the mode back to the caller
 * as the result.
 */
package com.android.ignite.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.account.AccountApi;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public class BindMobileActivity extends VerifyMobileActivity {

    public static final int BIND_MOBILE_REQUESTCODE = 5251;

    public static final String MOBILE = "MOBILE";
    public static final String TITLE = "TITLE";
    public static final String DESC = "DESC";
    public static final String SUCCESS_DESC = "SUCCESS_DESC";
    /**
     * Values of the TYPE intent extra; doCreate falls back to TYPE_BIND_MOBILE when the extra is
     * absent, and any value other than TYPE__PASSWORD takes the bind branches.
     */
    public static final int TYPE_BIND_MOBILE = 100;
    public static final int TYPE__PASSWORD = 200;
    /**
     * Filled from param[0] in doAction.
     */
    private String mobile;
    /**
     * Mode read once in doCreate; the code button, doAction and doSuccess all branch on it.
     */
    int type;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        type = getIntent().getIntExtra("TYPE", TYPE_BIND_MOBILE);
        EditText mobileText = (EditText) findViewById(R.id.mobile);
        // Only the hint text differs between the two modes here.
        if (type == TYPE__PASSWORD) {
            mobileText.setHint(R.string.input_bind_mobile_hint);
        } else {
            mobileText.setHint(R.string.mobile_register_hint);
        }

        TextView titleView = (TextView) findViewById(R.id.title);
        String title = getIntent().getStringExtra(TITLE);
        // Title and description keep their layout defaults unless the caller passes non-empty
        // extras; the description view is made visible only when one is given.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }


        TextView descView = (TextView) findViewById(R.id.desc);
        String desc = getIntent().getStringExtra(DESC);
        if (!TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }

        ((EditText) findViewById(R.id.password1)).setHint(R.string.password_hint);

        findViewById(R.id.code_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read fresh on each click and trimmed, so surrounding spaces don't
                // fail the 11-digit check below.
                final String mobile = ((TextView) findViewById(R.id.mobile)).getText().toString().trim();
                Message message;

                if (TextUtils.isEmpty(mobile)) {
                    String input_mobile = getString(R.string.please_input, getString(R.string.mobile));
                    // Both validation errors go to the handler as message 3000 with the text as
                    // its object, and no request is sent.
                    message = handler.obtainMessage(3000, input_mobile);
                    message.sendToTarget();
                    return;
                } else if (!mobile.matches("\\d{11}")) {
                    String mobile_format = getString(R.string.mobile_format);
                    message = handler.obtainMessage(3000, mobile_format);
                    message.sendToTarget();
                    return;
                }
                // Bind mode first asks user/mobile_exist, and a number already registered stops
                // here with a toast.
                if (type == TYPE_BIND_MOBILE) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("mobile", mobile);
                    SignedHttpClient.requestGetWithParamsDefault("user/mobile_exist", params, new JsonResponseHandler() {
                        @Override
                        public void onFailure(int status) {
                            Toast.makeText(BindMobileActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.optString("msg");
                                // optString gives an empty string when msg is missing, so any
                                // reply other than "ok" silently ends the click.
                                if (!msg.equals("ok")) {
                                    return;
                                }
                                // optBoolean yields false when data is absent, which counts as a
                                // free number.
                                boolean mobile_exist = jsonObject.optBoolean("data");
                                if (mobile_exist) {
                                    Toast.makeText(BindMobileActivity.this, "您的手机号已绑定", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                                return;
                            }

                            // Reached only when the reply is "ok" and the number is not taken;
                            // parse errors return before this.
                            handler.obtainMessage(2000).sendToTarget();
                        }
                    });
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("mobile", mobile);
                    // The other mode asks user/my_mobile whether the number belongs to the
                    // signed-in user.
                    SignedHttpClient.requestGetWithParamsDefault("user/my_mobile", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject throws when data is missing, and the empty catch
                                // then drops the reply with no feedback.
                                JSONObject data = jsonObject.getJSONObject("data");
                                boolean exist = data.optBoolean("is_my_mobile");
                                if (!exist) {
                                    // reset the fetch-code countdown
                                    handler.removeMessages(5000);
                                    int time = 60;
                                    // Message 5000 carries arg1 61, arg2 60 and the code button
                                    // view; pending 5000 messages are removed first so only this
                                    // one stays queued.
                                    Message msg = handler.obtainMessage(5000,
                                            time + 1, time, fetchCodeView);
                                    msg.sendToTarget();
                                    Toast.makeText(BindMobileActivity.this, "手机号输入错误", Toast.LENGTH_SHORT).show();
                                }else{
                                    handler.sendEmptyMessage(2000);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void doSuccess() {
        String str = getString(R.string.bind_mobile_success);
        String success_desc = getIntent().getStringExtra(SUCCESS_DESC);
        // A non-empty SUCCESS_DESC extra replaces the default success text.
        if (!TextUtils.isEmpty(success_desc)) {
            str = success_desc;
        }
        baseHandler.obtainMessage(TOAST, str).sendToTarget();
        Intent intent = new Intent();
        // mobile stays null until doAction has run, so the result and the session user get
        // whatever number doAction last stored.
        intent.putExtra(MOBILE, mobile);
        intent.putExtra("TYPE", type);
        UserSession.getUser().setMobile(mobile);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void doAction(String[] param) {
        if (type == TYPE__PASSWORD) {
            // param[0] is the number and is kept for doSuccess; param[1] and param[2] go to the
            // API unchanged.
            mobile = param[0];
            AccountApi.changePasswordByMobile(param[0], param[1], param[2]);
            // The session user is marked as having a password as soon as changePasswordByMobile
            // returns.
            UserSession.getUser().setHas_password(true);
        } else {
            mobile = param[0];
            AccountApi.bindMobile(param[0], param[1], param[2]);
        }
    }

    @Override
    protected boolean equals(String p1, String p2) {
        // Always true, so the two password inputs are never compared.
        return true;
    }

    @Override
    protected boolean isCompleteInput(String mobile, String code, String password1, String password2) {
        // password2 is ignored, in line with equals above: only the number, code and first
        // password must be non-empty.
        return !(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password1));
    }

}
