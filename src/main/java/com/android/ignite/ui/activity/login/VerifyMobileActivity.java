/*
 * Runs a screen where the user enters a mobile number, an SMS captcha and a new password, then
 * resets the password and returns to login. Text watchers keep the code button and the next button
 * enabled only while the input looks complete. Clicks are posted to a Handler whose message codes
 * drive validation, two AsyncTasks and a one-second countdown on the code button. The protected
 * hooks getLayout, getExtra, doAction, getSuccessToast, doSuccess and isCompleteInput let a
 * subclass reuse the flow for another action. The null checks on password1View let a layout leave
 * out the password field.
 */
package com.android.ignite.ui.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.server.login.LoginServer;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.server.register.RegisterServer;

import java.io.IOException;

public class VerifyMobileActivity extends BaseActivity {

    public static final String CAPTCHA = "CAPTCHA";
    public static final String MOBILE = "MOBILE";

    private EditText password1View;
    private EditText codeView;
    private EditText mobileEt;
    private TextView next;

    /**
     * The code button starts grey and disabled until the mobile watcher sees a plausible number.
     * nextEnable runs once here to set the initial state before the listeners are attached.
     */
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(getLayout());

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

        mobileEt = (EditText) findViewById(R.id.mobile);
        codeView = (EditText) findViewById(R.id.code);
        password1View = (EditText) findViewById(R.id.password1);
        // fetchCodeView is a protected field declared further down, next to the handler that also
        // uses it.
        fetchCodeView = (TextView) findViewById(R.id.code_get);
        fetchCodeView.setOnClickListener(this);
        next = (TextView) findViewById(R.id.next);

        int color = getResources().getColor(R.color.text_hint_color);
        fetchCodeView.setTextColor(color);
        fetchCodeView.setEnabled(false);
        nextEnable();
        setEvents();
    }

    /**
     * With a password field present, all three trimmed fields must be non-empty. Without one, only
     * mobile and code are checked. The button colour follows the enabled state in every branch.
     */
    private void nextEnable() {
        String mobile = mobileEt.getText().toString().trim();
        String codeStr = codeView.getText().toString().trim();
        if (password1View != null) {
            String passwordFirst = password1View.getText().toString().trim();
            if (isCompleteInput(mobile, codeStr, passwordFirst, null)) {
                next.setBackgroundResource(R.color.orange);
                next.setEnabled(true);
            } else {
                next.setBackgroundResource(R.color.change_mobile_bt_gray);
                next.setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(codeStr)) {
                next.setBackgroundResource(R.color.orange);
                next.setEnabled(true);
            } else {
                next.setBackgroundResource(R.color.change_mobile_bt_gray);
                next.setEnabled(false);
            }
        }


    }

    /**
     * passwordSecond is ignored. Values arrive trimmed, so a field holding only spaces counts as
     * empty.
     */
    protected boolean isCompleteInput(String mobile, String codeStr, String passwordFirst, String passwordSecond) {
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(codeStr) && !TextUtils.isEmpty(passwordFirst)) {
            return true;
        }

        return false;
    }

    protected int getLayout() {
        return R.layout.activity_verify_mobile;
    }

    private void setEvents() {

        mobileEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = mobileEt.getText().toString().trim();
                // Only length and a leading "1" are checked, not that every character is a digit.
                // FETCH_CODE later applies the stricter \d{11} test, so a string such as
                // "1abcdefghij" enables the button but is then refused with the format toast.
                if (!TextUtils.isEmpty(text) && text.length() == 11 && text.startsWith("1")) {
                    int color = getResources().getColor(R.color.orange);
                    fetchCodeView.setTextColor(color);
                    fetchCodeView.setEnabled(true);
                } else {
                    int color = getResources().getColor(R.color.text_hint_color);
                    fetchCodeView.setTextColor(color);
                    fetchCodeView.setEnabled(false);
                }
                // The mobile field also counts toward the next button, so its state is refreshed
                // on every change.
                nextEnable();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nextEnable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same guard as in nextEnable, so layouts without a password field get no watcher.
        if (password1View != null) {
            password1View.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    nextEnable();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.next) {
            // Clicks only post a message. Validation and the background work then run from
            // handleMessage on the main thread.
            handler.sendEmptyMessage(DONE);
        } else if (id == R.id.code_get) {
            handler.sendEmptyMessage(FETCH_CODE);
        }
    }

    /**
     * DONE, FETCH_CODE, TOASH, FETCH_CODE_ACTIVE and COUNT are message codes. FETCH_CODE_DELAY is
     * instead the countdown length in seconds, passed as arg2 of COUNT.
     */
    public static final int DONE = 1000;
    public static final int FETCH_CODE = 2000;
    public static final int TOASH = 3000;
    public static final int FETCH_CODE_ACTIVE = 4000;
    public static final int FETCH_CODE_DELAY = 60;
    public static final int COUNT = 5000;
    protected TextView fetchCodeView;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text;
            int what = msg.what;
            if (what == DONE) {
                // This text is not trimmed, unlike FETCH_CODE's, so a trailing space makes \d{11}
                // fail and shows the format toast.
                final String mobile = mobileEt.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    text = getString(R.string.please_input, getString(R.string.mobile));
                    handler.obtainMessage(TOASH, text).sendToTarget();
                } else if (!mobile.matches("\\d{11}")) {
                    text = getString(R.string.mobile_format);
                    handler.obtainMessage(TOASH, text).sendToTarget();
                } else {

                    String code = codeView.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        text = getString(R.string.please_input, getString(R.string.code));
                        handler.obtainMessage(TOASH, text).sendToTarget();
                    } else {

                        // getExtra shows its own toast and returns null for a bad password, so
                        // nothing else happens in that case.
                        String password1 = getExtra();
                        if (password1 != null) {
                            // The progress dialog shown here is dismissed in onPostExecute whether
                            // the task succeeds or fails.
                            baseHandler.obtainMessage(DIALOG_SHOW).sendToTarget();

                            new AsyncTask<String, Void, Result>() {

                                @Override
                                protected Result doInBackground(String... params) {
                                    // success is only ever set to false below, so a run with no
                                    // exception relies on Result's initial state to count as
                                    // success.
                                    Result result = new Result();
                                    try {
                                        doAction(params);
                                    } catch (Exception e) {
                                        result.setSuccess(false);
                                        // IOException maps to the generic network message. Any
                                        // other exception's message is passed through
                                        // TextViewUtil.getString before it is shown.
                                        if (e instanceof IOException) {
                                            String msg = getString(R.string.net_exception);
                                            result.setResult(msg);
                                        } else {
                                            String msg = e.getMessage();
                                            msg = TextViewUtil.getString(getBaseContext(), msg);
                                            result.setResult(msg);
                                        }
                                        e.printStackTrace();
                                    }

                                    return result;
                                }

                                protected void onPostExecute(Result result) {
                                    baseHandler.sendEmptyMessage(DIALOG_DISMISS);
                                    if (result.isSuccess()) {
                                        doSuccess();
                                    } else {
                                        String msg = (String) result.getResult();
                                        baseHandler.obtainMessage(TOAST, msg).sendToTarget();
                                    }
                                }
                            }.execute(mobile, code, password1);

                        }
                    }
                }

            } else if (what == FETCH_CODE) {
                final String mobile = mobileEt.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    text = getString(R.string.please_input, getString(R.string.mobile));
                    handler.obtainMessage(TOASH, text).sendToTarget();
                } else if (!mobile.matches("\\d{11}")) {
                    text = getString(R.string.mobile_format);
                    handler.obtainMessage(TOASH, text).sendToTarget();
                } else {

                    // Dropping queued FETCH_CODE messages and removing the click listener stop
                    // repeat taps while a request and its countdown are running. The countdown
                    // starts at 0 of 60.
                    handler.removeMessages(FETCH_CODE);
                    fetchCodeView.setOnClickListener(null);
                    handler.obtainMessage(COUNT, 0, FETCH_CODE_DELAY, fetchCodeView).sendToTarget();

                    new AsyncTask<String, Void, Result>() {

                        @Override
                        protected Result doInBackground(String... params) {
                            Result result = new Result();
                            try {
                                RegisterServer.fetchSmsCaptcha(params[0]);
                            } catch (Exception e) {
                                result.setSuccess(false);
                                if (e instanceof IOException) {
                                    result.setResult(getString(R.string.net_exception));
                                } else {
                                    result.setResult(e.getMessage());
                                }
                                e.printStackTrace();
                            }

                            return result;
                        }

                        protected void onPostExecute(Result result) {
                            // On failure the countdown is cancelled and the button is reactivated
                            // at once. On success the countdown keeps running until it re-enables
                            // the button.
                            if (!result.isSuccess()) {
                                handler.removeMessages(COUNT);
                                handler.sendEmptyMessage(FETCH_CODE_ACTIVE);
                                String _msg = (String) result.getResult();
                                handler.obtainMessage(TOASH, _msg).sendToTarget();
                            }
                        }
                    }.execute(mobile);
                }
            } else if (what == FETCH_CODE_ACTIVE) {

                // Restores the label, colour and click listener that FETCH_CODE removed.
                int color = getResources().getColor(R.color.orange);
                fetchCodeView.setTextColor(color);
                fetchCodeView.setText(R.string.code_get);
                fetchCodeView.setOnClickListener(VerifyMobileActivity.this);
            } else if (what == TOASH) {
                text = (String) msg.obj;
                Toast.makeText(VerifyMobileActivity.this, text, Toast.LENGTH_LONG).show();
            } else if (what == COUNT) {

                // With arg1=0 and arg2=60, this shows "60 s" and reposts arg1=1 after 1000 ms, and
                // so on down to arg1=59, which shows "1 s". arg1=60 then triggers
                // FETCH_CODE_ACTIVE, roughly 60 seconds after the tap.
                int i = msg.arg1;
                int count = msg.arg2;
                TextView tv = (TextView) msg.obj;
                if (i >= count) {
                    handler.sendEmptyMessage(FETCH_CODE_ACTIVE);
                } else {
                    tv.setText((FETCH_CODE_DELAY - i) + " s");
                    Message _msg = handler.obtainMessage(COUNT, i + 1, count, tv);
                    handler.sendMessageDelayed(_msg, 1000);
                }
            }
        }
    };

    protected void doSuccess() {
        String msg = getSuccessToast();
        baseHandler.obtainMessage(TOAST, msg).sendToTarget();
        // The CLASS extra passes FragmentMainActivity's name to LoginActivity. The clear-task
        // flags remove this screen and everything below it, so Back cannot return here.
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        intent.putExtra("CLASS", FragmentMainActivity.class.getCanonicalName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Subclasses override this to change the toast that doSuccess shows.
     */
    protected String getSuccessToast() {
        return getString(R.string.reset_password_success);
    }

    protected void doAction(String... params) throws Exception {
        // Expects params in the order mobile, captcha, password, as passed to execute in the DONE
        // branch.
        LoginServer.resetPassword(params[0], params[1], params[2]);
    }

    protected String getExtra() {

        // Not trimmed, so spaces count toward the length. For example, "12345" has length 5 and
        // gets the format toast and null, while "123456" is returned.
        String password1 = password1View.getText().toString();
        if (TextUtils.isEmpty(password1)) {
            String password = getString(R.string.password);
            String msg = getString(R.string.please_input, password);
            baseHandler.obtainMessage(TOAST, msg).sendToTarget();
            return null;
        } else if (password1.length() < 6) {
            String msg = getString(R.string.password_format);
            baseHandler.obtainMessage(TOAST, msg).sendToTarget();
            return null;
        } else {
            return password1;
        }


    }

    protected boolean equals(String password1, String password2) {
        return true;
    }


}
// 文件结束
