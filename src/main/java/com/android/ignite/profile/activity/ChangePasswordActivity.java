/*
 * Lets the user change their password through two text fields and a done button. A shared watcher
 * tints the done button orange only when both fields have text, and gray otherwise. Clicking done
 * validates the input and posts either a toast message or a change request to one Handler. The
 * handler shows toasts directly, and for a change request runs UserServer.changeUserPassword in an
 * AsyncTask. The task's Result comes back as a toast and, on success, closes the screen.
 */
package com.android.ignite.profile.activity;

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
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.register.bo.Result;
import com.android.ignite.user.server.UserServer;

import java.io.IOException;

public class ChangePasswordActivity extends BaseActivity {


    /**
     * Handler message code for a password change; its obj is a two-element String array, old
     * password first and new password second.
     */
    private static final int CHANGE_PASSWORD = 200;

    /**
     * Handler message code for showing a toast; its obj is the text to display.
     */
    private static final int TOAST = 100;
    private EditText originalPasswordView;
    private EditText password1View;

    private View  doneView;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile_change_password);
        findView();
    }

    private void findView(){
        findViewById(R.id.cancel).setOnClickListener(this);
        doneView = findViewById(R.id.done);
        doneView.setOnClickListener(this);

        originalPasswordView = (EditText) findViewById(R.id.original_password);
        password1View = (EditText) findViewById(R.id.password1);

        // One watcher instance is attached to both fields, so editing either field re-evaluates
        // the state of both.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The old password is checked first; if it is empty the button goes gray whatever
                // the new field holds.
                String originalPassword = originalPasswordView.getEditableText().toString();
                if(TextUtils.isEmpty(originalPassword)) {
                    int color = getResources().getColor(R.color.change_mobile_bt_gray);
                    doneView.setBackgroundColor(color);
                    return;
                }

                String password1 = password1View.getEditableText().toString();
                if(TextUtils.isEmpty(password1)) {
                    int color = getResources().getColor(R.color.change_mobile_bt_gray);
                    doneView.setBackgroundColor(color);
                }else{
                    int color = getResources().getColor(R.color.orange);
                    doneView.setBackgroundColor(color);
                }
            }
        };

        originalPasswordView.addTextChangedListener(watcher);
        password1View.addTextChangedListener(watcher);

        TextView tv_changepass = (TextView) findViewById(R.id.setting_title);
        tv_changepass.setText(getString(R.string.change_password));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if(id == R.id.cancel){
            finish();
        }else if(id == R.id.done){
            // Checks run in order: empty old password, then empty new password, then a new
            // password under 6 characters. For example, "abc12" (5 characters) gets the format
            // message, while "abc123" is sent on.
            String original_password = originalPasswordView.getEditableText().toString();
            if(TextUtils.isEmpty(original_password)){
                String text = "输入原密码";
                handler.obtainMessage(TOAST, text).sendToTarget();
            }else{
                String password1 = password1View.getEditableText().toString();
                if(TextUtils.isEmpty(password1)){
                    String text = getString(R.string.please_input, getString(R.string.new_password));
                    handler.obtainMessage(TOAST, text).sendToTarget();
                }else{
                    if(password1.length() < 6){
                        String text = getString(R.string.password_format);
                        handler.obtainMessage(TOAST, text).sendToTarget();
                    }else {
                        // Both passwords travel together in one array so the handler can hand them
                        // to the background task in order.
                        handler.obtainMessage(CHANGE_PASSWORD,new String[]{original_password, password1}).sendToTarget();
                    }
                }
            }
        }
    }
    /**
     * Created without a Looper argument during the activity's construction, so it is bound to the
     * thread that constructs the activity; toasts and the task launch run there.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if(what == TOAST){
                String text = (String) msg.obj;
                Toast.makeText(ChangePasswordActivity.this.getBaseContext(), text, Toast.LENGTH_SHORT).show();
            }else if(what == CHANGE_PASSWORD){
                // Unpacks the array built in onClick: index 0 is the old password and index 1 is
                // the new one.
                final String original_password = ((String[]) msg.obj)[0];
                final String password = ((String[]) msg.obj)[1];
                new AsyncTask<String, Void, Result>() {

                    @Override
                    protected Result doInBackground(String... params) {
                        // Only the catch branch changes this Result. On a normal return it goes
                        // back as constructed, so success depends on Result's initial state.
                        Result result = new Result();
                        try {
                            String original_password = params[0];
                            String password = params[1];
                            UserServer.changeUserPassword(original_password, password);
                        } catch (Exception e) {
                            result.setSuccess(false);
                            // An IOException maps to the generic network-error string. Any other
                            // exception has its message looked up through TextViewUtil.
                            if(e instanceof IOException){
                                String message_text = ChangePasswordActivity.this.getString(R.string.net_exception);
                                result.setResult(message_text);
                            }else {
                                String message_text = TextViewUtil.getString(ChangePasswordActivity.this.getBaseContext(),e.getMessage());
                                result.setResult(message_text);
                            }
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Result result) {
                        super.onPostExecute(result);
                        String text;
                        if(result.isSuccess()){
                            text = getString(R.string.argument_success, getString(R.string.change_password));
                            // On success the screen is finished, yet the confirmation text is
                            // still posted through the handler below.
                            finish();
                        }else{
                            text = (String) result.getResult();
                        }
                        handler.obtainMessage(TOAST, text).sendToTarget();
                    }
                }.execute(original_password, password);
            }
        }
    };

}
