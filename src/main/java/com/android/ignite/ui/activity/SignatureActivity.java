/*
 * Edits the user's signature, limited to 30 characters, with a live count of characters left.
 * initDatas copies the session user's current signature into the field and keeps it as
 * preSignature. Cancel closes at once when the text is unchanged and asks for confirmation
 * otherwise. Done runs an AsyncTask that writes the new signature onto the session user and sends
 * it with UserServer.updateUserInfo. On success the activity returns RESULT_OK, and on failure it
 * restores the old signature on the session user and shows the error.
 */
package com.android.ignite.ui.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.server.user.UserServer;
import com.android.ignite.utils.Session;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改签名
 */
public class SignatureActivity extends BaseActivity {
    private TextView numView;
    private EditText signatureView;
    /**
     * Set to "" when the user has none, so the comparison on cancel works.
     */
    private String preSignature; //原先的签名
    /**
     * Limits both the input filter and the remaining count shown in numView.
     */
    private static final int MAX_LENGTH = 30;
    public static final int CODE = 58456;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                String text = signatureView.getEditableText().toString();
                // Unchanged text closes at once; changed text asks first, and only the positive
                // button closes and discards the edit.
                if (preSignature.equals(text)) {
                    finish();
                } else {
                    final CustomAlertDialog alertDialog = new CustomAlertDialog(this, CustomAlertDialog.DialogStyle.ALERT);
                    alertDialog.setMessage(getString(R.string.edit_cancel_confirm))
                            .setCustomTitle(getString(R.string.alert_title))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    }).show();

                }

                break;
            case R.id.done:
                text = signatureView.getEditableText().toString();
                // Empty text is not sent; the toast builds its message from the signature label.
                if (TextUtils.isEmpty(text)) {
                    String signature_text = getString(R.string.signature);
                    String message_text = getString(R.string.please_input,signature_text);
                    showToast(message_text);
                } else {
                    new AsyncTask<String, Void, Result>() {
                        // Keeps the session user's signature from before the change so
                        // onPostExecute can put it back on failure.
                        private String signature;
                        @Override
                        protected void onPreExecute() {
                            dialog.show();
                        }
                        @Override
                        protected Result doInBackground(String... strings) {
                            Result result = new Result();
                            try {
                                Map<String, Boolean> update = new HashMap<String, Boolean>();
                                update.put("nickname", false);
                                // The shared session user is changed in place before the update,
                                // so the server call sends the new text, and the rest of the app
                                // sees it too unless the failure path restores it.
                                User user = Session.getUser();
                                signature = user.getSignature();
                                user.setSignature(strings[0]);
                                UserServer.updateUserInfo(user, update);
                            } catch (Exception e) {
                                // Success is set to false only here; an IOException shows the
                                // network error text, and other exceptions have their message
                                // resolved through TextViewUtil.getString.
                                result.setSuccess(false);
                                if(e instanceof IOException){
                                    String message_text = getString(R.string.net_exception);
                                    result.setResult(message_text);
                                }else{
                                    String message_text = TextViewUtil.getString(getBaseContext(), e.getMessage());
                                    result.setResult(message_text);
                                }
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Result result) {
                            dialog.dismiss();
                            super.onPostExecute(result);
                            if (result.isSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // Undoes the in-place change so the session matches what the
                                // server still has.
                                Session.getUser().setSignature(signature);
                                String msg_text = (String)result.getResult();
                                showToast(msg_text);
                            }
                        }
                    }.execute(text);
                }

                break;
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_signature);
    }

    @Override
    protected void findViews() {
        numView = (TextView) findViewById(R.id.num);
        signatureView = (EditText) findViewById(R.id.signature);
        // Caps input at 30 characters, so the remaining count runs from 30 down to 0.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_LENGTH);
        InputFilter[] filters = {lengthFilter};
        signatureView.setFilters(filters);
        signatureView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing 12 characters shows 18, that is 30 - 12.
                int remind_size = MAX_LENGTH - editable.length();
                numView.setText("" + remind_size);
            }
        });
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.done).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        preSignature = Session.getUser().getSignature();
        // A null signature becomes "" so the field stays empty and the cancel check compares
        // strings.
        if(preSignature == null){
            preSignature = "";
        }
        if (!TextUtils.isEmpty(preSignature)) {
            signatureView.setText(preSignature);
            // Puts the cursor after the loaded text.
            signatureView.setSelection(preSignature.length());
        }
    }
}
