/*
 * Sets a new password for the mobile number passed in the "MOBILE" extra, using the "CAPTCHA"
 * extra from the same intent. Tapping done posts DONE to this activity's own handler. The handler
 * checks that the first field is non-empty and at least 6 characters long and that both fields
 * match, then calls LoginServer.resetPassword on a background thread. The BaseActivity busy flag
 * blocks overlapping submits, and every error is shown by posting message 3333 with its text to
 * baseHandler.
 */
package com.android.ignite.login.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.login.server.LoginServer;
import com.android.ignite.register.bo.Result;

import java.io.IOException;

public class ChangePasswordActivity extends BaseActivity {
	private static final int DONE = 2000;
	
	private String mobile;
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_password);
		
		// Kept as the first argument to resetPassword, whether or not it is shown in the name
		// field.
		mobile = this.getIntent().getStringExtra("MOBILE");
		if (!TextUtils.isEmpty(mobile)) {
			TextView eT = (TextView) this.findViewById(R.id.name);
			eT.setText(mobile);
		}
		
		this.findViewById(R.id.cancel).setOnClickListener(this);
		this.findViewById(R.id.done).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.cancel:
				this.finish();
				break;
			case R.id.done:
				handler.sendEmptyMessage(DONE);
				break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DONE) {
				// A second tap while a check or request is running is ignored, and each failed
				// check clears the flag so the user can try again.
				if (!isProcess()) {
					setProcess(true);
					TextView password1_v = (TextView) findViewById(R.id.password1);
					TextView password2_v = (TextView) findViewById(R.id.password2);
					final String password1 = password1_v.getText().toString();
					String password2 = password2_v.getText().toString();
					if (TextUtils.isEmpty(password1)) {
						setProcess(false);
						String error = getString(R.string.please_input, getString(R.string.password));
						baseHandler.obtainMessage(3333, error).sendToTarget();
					} else if (password1.length() < 6) {
						setProcess(false);
						String error = getString(R.string.password_format);
						baseHandler.obtainMessage(3333, error).sendToTarget();
					} else if (!password1.equals(password2)) {
						setProcess(false);
						String error = getString(R.string.password_diff);
						baseHandler.obtainMessage(3333, error).sendToTarget();
					} else {
						String captcha = getIntent().getStringExtra("CAPTCHA");
						new AsyncTask<String, Void, Result>() {
							@Override
							protected Result doInBackground(String... params) {
								// Only the exception path marks the result as failed, and
								// otherwise it is returned as constructed.
								Result result = new Result();
								try {
									LoginServer.resetPassword(params[0], params[1], params[2]);
								} catch (Exception e) {
									result.setSuccess(false);
									// Network errors get a fixed message, and any other
									// exception's message is passed through
									// TextViewUtil.getString.
									if (e instanceof IOException) {
										result.setResult(getString(R.string.net_exception));
									} else {
										result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
									}
									e.printStackTrace();
								}
								return result;
							}
							
							@Override
							protected void onPostExecute(Result result) {
								// The busy flag is cleared on both outcomes, and only a failure
								// posts a message.
								setProcess(false);
								if (!result.isSuccess()) {
									baseHandler.obtainMessage(3333, (String) result.getResult()).sendToTarget();
								}
							}
						}.execute(mobile, captcha, password1);
					}
				}
			}
		}
	};
}
