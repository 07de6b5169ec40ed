/*
 * Lets the user change their password by entering the current and a new one. A shared text watcher
 * colors the done button orange only when both fields hold text and gray otherwise. Clicking done
 * checks the input and posts messages to the handler instead of acting directly. The handler shows
 * toasts for TOAST messages and, for CHANGE_PASSWORD, runs UserApi.changePassword on a background
 * task. When that task ends it posts a TOAST with the outcome and closes the screen on success.
 */
package com.android.ignite.ui.activity.profile;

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
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;

/**
 * @desc 修改密码
 * 
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Message whose obj is the String to show as a toast.
     */
    private static final int TOAST = 100;
    /**
     * Message whose obj is a String array holding the current password at index 0 and the new one
     * at 1.
     */
    private static final int CHANGE_PASSWORD = 200;
    EditText originalPasswordView;
    EditText password1View;
    TextView doneView;

    /**
     * 初始化资源id
     */
    private void findView() {
        findViewById(R.id.cancel).setOnClickListener(this);
        // Kept as a field because the text watcher recolors it.
        doneView = (TextView) findViewById(R.id.doneChange);
        doneView.setOnClickListener(this);
        originalPasswordView = (EditText) findViewById(R.id.original_password);
        password1View = (EditText) findViewById(R.id.password1);
        // One watcher is shared by both fields and always reads both, whichever one changed.
        TextWatcher tWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The color only hints at readiness; clicks on done are always handled and checked
                // again in onClick.
                String originalPasswordString = originalPasswordView
                        .getEditableText().toString();
                if (TextUtils.isEmpty(originalPasswordString)) {
                    int color = getResources().getColor(
                            R.color.change_mobile_bt_gray);
                    doneView.setBackgroundColor(color);
                    return;
                }
                String passwordString = password1View.getEditableText()
                        .toString();
                if (TextUtils.isEmpty(passwordString)) {
                    int color = getResources().getColor(
                            R.color.change_mobile_bt_gray);
                    doneView.setBackgroundColor(color);
                } else {
                    int color = getResources().getColor(R.color.orange);
                    doneView.setBackgroundColor(color);
                }
            }
        };
        // No color is set until the first edit, so until then the button keeps the background from
        // the layout.
        originalPasswordView.addTextChangedListener(tWatcher);
        password1View.addTextChangedListener(tWatcher);
        ((TextView) findViewById(R.id.setting_title)).setText(getString(R.string.change_password));
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile_change_password);
        findView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.doneChange) {
            // Checks run in order: current password empty, new password empty, new password
            // shorter than 6 chars; only input passing all three reaches the change request.
            String originalPassword = originalPasswordView.getEditableText()
                    .toString();
            if (TextUtils.isEmpty(originalPassword)) {
                handler.obtainMessage(TOAST, "输入原密码").sendToTarget();
                return;
            }
            final String password1 = password1View.getEditableText().toString();
            if (TextUtils.isEmpty(password1)) {
                // Fills the please_input format with the new_password label.
                String text = getString(R.string.please_input, getString(R.string.new_password));
                Message msg = handler.obtainMessage(TOAST, text);
                msg.sendToTarget();
            } else if (password1.length() < 6) {
                String text = getString(R.string.password_format);
                handler.obtainMessage(TOAST, text).sendToTarget();
            } else {
                handler.obtainMessage(CHANGE_PASSWORD,
                        new String[] { originalPassword, password1 })
                        .sendToTarget();
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages,
     * including those posted from the background task, are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result;
            if (msg.what == TOAST) {
                result = (String) (msg.obj);
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == CHANGE_PASSWORD) {
                String originPassword = ((String[]) (msg.obj))[0];
                String passwordString = ((String[]) (msg.obj))[1];
                // The network call runs off the main thread; its parameters arrive in the same
                // order as the array.
                new AsyncTask<String, Void, Result>() {
                    @Override
                    protected Result doInBackground(String... params) {
                        // The success path sets no fields, so what onPostExecute sees then is
                        // whatever a new Result holds.
                        Result result = new Result();

                        try {
                            // The return value is not used; the change counts as done when no
                            // exception is thrown.
                            UserApi.changePassword(params[0],
                                    params[1]);
                        } catch (Exception e) {
                            result.setSuccess(false);

                            // An IOException shows the generic network message. Any other
                            // exception's message is mapped through
                            // TextViewUtil.getString.
                            if (e instanceof IOException) {
                                // A network failure shows the generic net_exception text.
                                result.setResult(ChangePasswordActivity.this
                                        .getString(R.string.net_exception));
                            } else {
                                result.setResult(TextViewUtil.getString(
                                        getBaseContext(), e.getMessage()));
                            }
                            // The failure is also printed, after the message for the user is
                            // stored.
                            e.printStackTrace();
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(Result result) {
                        super.onPostExecute(result);
                        String text;
                        // On success the screen is closed first and the success toast is then
                        // posted through the same handler.
                        if (result.isSuccess()) {
                            text = getString(R.string.argument_success, getString(R.string.change_password));
                            finish();
                        } else {
                            // On failure the text stored by doInBackground is shown and the screen
                            // stays open for another try.
                            text = (String) result.getResult();
                        }
                        handler.obtainMessage(TOAST, text).sendToTarget();
                    }
                }.execute(originPassword, passwordString);
            }
        }
    };
}
