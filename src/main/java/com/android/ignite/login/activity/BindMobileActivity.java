/*
 * Screen built on VerifyMobileActivity that either binds a phone number to the account or sets a
 * password through phone verification, chosen by the intent's TYPE extra. The intent may also
 * supply the title, description and success text. Before a code is requested, the number must be
 * exactly 11 digits and must pass a server check, and only a passing check posts message 2000 to
 * the inherited handler. doSuccess returns the number that doAction recorded, together with the
 * type, to the caller as the activity result.
 */
package com.android.ignite.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.login.server.LoginServer;
import com.android.ignite.util.Session;

import java.util.HashMap;

import org.json.JSONObject;

public class BindMobileActivity extends VerifyMobileActivity {
    public static final String MOBILE = "MOBILE";
    public static final String TITLE = "TITLE"; //标题内容
    public static final String DESC = "DESC"; //标题下面描述
    public static final String SUCCESS_DESC = "SUCCESS_DESC";//成功后显示的内容

    //绑定手机或设置密码
    public static final int TYPE_BIND_MOBILE = 100;
    public static final int TYPE__PASSWORD = 200;
    public static final int BIND_MOBILE_REQUESTCODE = 5251;
    private int type;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        // A missing TYPE extra means binding mode; the mode picks the hint here and the request
        // made in doAction.
        type = getIntent().getIntExtra("TYPE", TYPE_BIND_MOBILE);

        EditText mobile = ((EditText) findViewById(R.id.mobile));
        if (type == TYPE__PASSWORD) {
            mobile.setHint(R.string.input_bind_mobile_hint);
        } else {
            mobile.setHint(R.string.mobile_register_hint);
        }
        //在intent中获取标题 描述等内容
        TextView title = (TextView) findViewById(R.id.title);
        // The title and description keep their layout text unless the intent supplies non-empty
        // text; the description is made visible only in that case.
        String t = getIntent().getStringExtra(TITLE);
        if (!TextUtils.isEmpty(t)) {
            title.setText(t);
        }

        TextView desc = (TextView) findViewById(R.id.desc);
        String d = getIntent().getStringExtra(DESC);
        if (!TextUtils.isEmpty(d)) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(d);
        }

        ((EditText) findViewById(R.id.password1)).setHint(R.string.password_hint);
        //点击获取验证码时需要判断手机号码是否已绑定
        findViewById(R.id.code_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) findViewById(R.id.mobile);

                String mobile = tv.getText().toString().trim();
                // An empty number posts the "please input" prompt as message 3000 and stops before
                // any request.
                if (TextUtils.isEmpty(mobile)) {
                    String text = getString(R.string.please_input, getString(R.string.mobile));
                    handler.obtainMessage(3000, text).sendToTarget();
                    return;
                }
                // Requires exactly eleven digits, so "1380013800" (ten digits) or a number
                // starting with "+86" is rejected.
                if (!mobile.matches("\\d{11}")) {
                    String text = getString(R.string.mobile_format);
                    handler.obtainMessage(3000, text).sendToTarget();
                    return;
                }

                // Binding mode checks whether the number is already registered. A true "data"
                // shows a toast, and only msg "ok" with false data posts 2000. Any other msg does
                // nothing.
                if (type == TYPE_BIND_MOBILE) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("mobile", mobile);
                    MyAsyncHttpClient.get("user/mobile_exist", map, new BaseAHRHandler() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject jo = new JSONObject(content);
                                String msg = jo.optString("msg");
                                if (msg.equals("ok")) {
                                    if (jo.optBoolean("data")) {
                                        Toast.makeText(BindMobileActivity.this, "您的手机号已绑定", Toast.LENGTH_SHORT).show();
                                    } else {
                                        handler.obtainMessage(2000).sendToTarget();
                                    }
                                }
                            } catch (Exception e) {
                                // malformed response is ignored
                            }
                        }

                        @Override
                        public void onFailure(int status) {
                            // On a network failure a data_error toast is shown and message 2000 is
                            // not sent.
                            Toast.makeText(BindMobileActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("mobile", mobile);
                    // Password mode asks whether the number belongs to the current user, and
                    // is_my_mobile true posts 2000. Otherwise any pending 5000 is removed before a
                    // new one with arg1 61, arg2 60 and fetchCodeView is queued, so only one is
                    // waiting.
                    MyAsyncHttpClient.get("user/my_mobile", map, new BaseAHRHandler() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject jo = new JSONObject(content);
                                // getJSONObject throws when "data" is missing or not an object;
                                // the catch then drops the response and nothing is posted.
                                JSONObject data = jo.getJSONObject("data");
                                boolean state = data.optBoolean("is_my_mobile");
                                if (state) {
                                    handler.sendEmptyMessage(2000);
                                } else {
                                    handler.removeMessages(5000);
                                    handler.obtainMessage(5000, 61, 60, fetchCodeView).sendToTarget();
                                    Toast.makeText(BindMobileActivity.this, "手机号输入错误", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // malformed response is ignored
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Always true, so the two password entries are never compared on this screen.
     */
    @Override
    protected boolean equals(String password1, String password2) {
        return true;
    }

    @Override
    protected boolean isCompleteInput(String mobile, String codeStr, String passwordFirst, String passwordSecond) {
        return !TextUtils.isEmpty(mobile) &&
                !TextUtils.isEmpty(codeStr) &&
                !TextUtils.isEmpty(passwordFirst);
    }

    /**
     * The three params are forwarded in order. In password mode the cached user is marked as
     * having a password only if the call does not throw. In binding mode the number is saved first
     * so doSuccess can return it.
     */
    @Override
    protected void doAction(String[] params) throws Exception {
        if (type == TYPE__PASSWORD) {
            LoginServer.changePasswordByMobile(params[0], params[1], params[2]);
            Session.getUser().setHas_password(true);
        } else {
            mobile = params[0];
            LoginServer.userBindMobile(params[0], params[1], params[2]);
        }
    }

    /**
     * Assigned only in binding mode, so in password mode the result's MOBILE extra is null.
     */
    private String mobile;

    @Override
    protected void doSuccess() {
        // A non-empty SUCCESS_DESC from the intent replaces the default success text, which is
        // posted to baseHandler as message 3333.
        String message_text = getString(R.string.bind_mobile_success);
        String success_desc = getIntent().getStringExtra(SUCCESS_DESC);
        if (!TextUtils.isEmpty(success_desc)) {
            message_text = success_desc;
        }

        baseHandler.obtainMessage(3333, message_text).sendToTarget();
        Intent intent = new Intent();
        intent.putExtra(MOBILE, mobile);
        intent.putExtra("TYPE", type);

        // The session user's number changes only after a bind, not after setting a password.
        if (type != TYPE__PASSWORD) {
            Session.getUser().setMobile(mobile);
        }

        setResult(RESULT_OK, intent);
        finish();
    }
}
