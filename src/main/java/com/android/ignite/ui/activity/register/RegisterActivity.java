/*
 * Collects a mobile number, SMS code and password, checks them and registers a new account. Text
 * watchers turn the code and next buttons on and off as the fields change, and clicks only post
 * message codes to an inner Handler, which does the checks on the main thread. Requesting a code
 * first asks the server whether the number is taken, then starts a 60-second countdown made of
 * self-rescheduling COUNT messages while the SMS request runs in an AsyncTask. Submitting runs
 * registration and then a password-token request in the background, and opens RegisterNextActivity
 * when the result reports success.
 */
package com.android.ignite.ui.activity.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.server.login.LoginServer;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.server.register.RegisterServer;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	/**
	 * Message codes for handler: NEXT checks and submits the form, FETCH_CODE requests an SMS
	 * code, FETCH_CODE_ACTIVE restores the code button, TOASH shows msg.obj as a long toast, and
	 * COUNT drives the countdown.
	 */
	private static final int NEXT = 1000;

	private static final int FETCH_CODE = 2000;
	
	private static final int FETCH_CODE_ACTIVE = 4000;
	
	private static final int TOASH = 3000;
	
	private static final int COUNT = 5000;
	
	/**
	 * Length of the resend countdown in seconds, passed as arg2 of the first COUNT message.
	 */
	private static final int FETCH_CODE_DELAY = 60;
	private EditText codeView;
	private EditText mobileEt;
	private CheckBox clauseBox;
	private TextView nextView;
	private TextView codeGetView;
	private EditText password1View;
	/**
	 * The code button starts gray and disabled because the mobile field is empty. nextEnable runs
	 * once after the views are found so the next button matches the initial contents. setEvents
	 * must come after codeView and password1View are assigned because it attaches watchers to
	 * them.
	 */
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register); 
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		TextView clause2 = (TextView) findViewById(R.id.clause2);
		String clause_string = getString(R.string.clause2);
		// Wraps the agreement label in a font tag so it renders in the accent color; tapping it
		// opens the agreement page through onClick.
		Spanned fromHtml = Html.fromHtml("<font color='#FF5A00'>"+clause_string+"</font>");
		clause2.setText(fromHtml);
		clause2.setOnClickListener(this);
		clauseBox = (CheckBox) findViewById(R.id.clause);
		// Pre-checked; NEXT refuses to submit while it is unchecked.
		clauseBox.setChecked(true);
		
		codeGetView = (TextView) findViewById(R.id.code_get);
		codeGetView.setOnClickListener(this);
		mobileEt = (EditText) findViewById(R.id.mobile);
		int color = getResources().getColor(R.color.text_hint_color);
		codeGetView.setTextColor(color);
		codeGetView.setEnabled(false);
		mobileEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String text = mobileEt.getText().toString().trim();
				// Enabled only for exactly 11 characters after trimming that start with "1". For
				// example, "13800000000" enables the button, while "23800000000" or a 10-digit
				// number keeps it disabled.
				if(TextUtils.isEmpty(text) || text.length()!=11 || !text.startsWith("1")){
					int color = getResources().getColor(R.color.text_hint_color);
					codeGetView.setTextColor(color);
					codeGetView.setEnabled(false);
				}else{
					int color = getResources().getColor(R.color.orange);
					codeGetView.setTextColor(color);
					codeGetView.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		password1View = (EditText) findViewById(R.id.password1);
		codeView = (EditText) findViewById(R.id.code);
		nextView = (TextView) findViewById(R.id.next);
		nextEnable();
		setEvents();
	}

	/**
	 * Enables the next button only when the mobile, the code and, if the layout has one, the
	 * password are all non-empty after trimming; otherwise it is gray and disabled. This tests
	 * presence only; formats are checked when NEXT is handled.
	 */
	private void nextEnable() {
		String mobile = mobileEt.getText().toString().trim();
		String codeStr = codeView.getText().toString().trim();
		if(password1View!=null){
			String passwordFirst = password1View.getText().toString().trim();
			if(TextUtils.isEmpty(mobile)||TextUtils.isEmpty(codeStr)||TextUtils.isEmpty(passwordFirst)){
				nextView.setBackgroundResource(R.color.change_mobile_bt_gray);
				nextView.setEnabled(false);
			}else{
				nextView.setBackgroundResource(R.color.orange);
				nextView.setEnabled(true);
			}
		}else{
			if(TextUtils.isEmpty(mobile)||TextUtils.isEmpty(codeStr)){
				nextView.setBackgroundResource(R.color.change_mobile_bt_gray);
				nextView.setEnabled(false);
			}else{
				nextView.setBackgroundResource(R.color.orange);
				nextView.setEnabled(true);
			}
		}
	}
	
	/**
	 * Adds watchers so every edit re-evaluates the next button; the mobile watcher also repeats
	 * the code-button rule.
	 */
	private void setEvents(){
		mobileEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String text = mobileEt.getText().toString().trim();
				if(TextUtils.isEmpty(text) || text.length()!=11 || !text.startsWith("1")){
					int color = getResources().getColor(R.color.text_hint_color);
					codeGetView.setTextColor(color);
					codeGetView.setEnabled(false);
				}else{
					int color = getResources().getColor(R.color.orange);
					codeGetView.setTextColor(color);
					codeGetView.setEnabled(true);
				}
				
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
		
		if(password1View!=null){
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
	
	/**
	 * Runs on the main thread and reads the fields' current text when each message is handled, not
	 * when the button was clicked.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String mobile_text = getString(R.string.mobile);
			if (what == NEXT) {
				String mobile = mobileEt.getText().toString();
				// Checks run in order: empty mobile, not 11 digits, empty code, empty password,
				// password shorter than 6, agreement unchecked. The first failure posts a toast
				// and nothing is submitted.
				if (TextUtils.isEmpty(mobile)) {
					String text = getString(R.string.please_input, mobile_text);
					handler.obtainMessage(TOASH, text).sendToTarget();
				} else if (!mobile.matches("\\d{11}")){ // 中国手机号
					String text = getString(R.string.mobile_format);
					handler.obtainMessage(TOASH, text).sendToTarget();
				} else {
					
					String code = codeView.getText().toString();
					if(TextUtils.isEmpty(code)){
						String code_text = getString(R.string.code);
						String text = getString(R.string.please_input, code_text);
						handler.obtainMessage(TOASH, text).sendToTarget();
					}else {
						String password1 = password1View.getText().toString();
						if(TextUtils.isEmpty(password1)){
							String password_text = getString(R.string.password);
							String text = getString(R.string.please_input, password_text);
							handler.obtainMessage(TOASH, text).sendToTarget();
						}else if (password1.length()<6) {
							String text = getString(R.string.password_format);
							handler.obtainMessage(TOASH, text).sendToTarget();
						}else if(!clauseBox.isChecked()){
							String text = getString(R.string.clause_choice, getString(R.string.clause));
							handler.obtainMessage(TOASH, text).sendToTarget();
						}else{
					        
                            // Shows the progress dialog before the background work; onPostExecute
                            // dismisses it on both outcomes.
                            baseHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
                            
                            // The execute arguments mobile, password1, code arrive as params 0, 1,
                            // 2. The token request is reached only if register returns without
                            // throwing.
                            new AsyncTask<String, Void, Result>() {

                                @Override
                                protected Result doInBackground(String... params) {
                                    Result result = new Result();
                                    try{
                                        String mobileNo = params[0];
                                        String password = params[1];
                                        String captcha = params[2];
                                        //注册
                                        RegisterServer.register(mobileNo, password, captcha);
                                        //注册成功之后获取token
                                        LoginServer.getPasswordToken(mobileNo, password);

                                    }catch(Exception e){
                                        // Any exception marks failure. An IOException becomes the
                                        // localized network message, and any other exception
                                        // passes its own message through as the toast text.
                                        result.setSuccess(false);
                                        if(e instanceof IOException){
                                            String message_text = getString(R.string.net_exception);
                                            result.setResult(message_text);
                                        }else{
                                            result.setResult(e.getMessage());
                                        }
                                        e.printStackTrace();
                                    }
                                    return result;
                                }
                                @Override
                                protected void onPostExecute(Result result) {
                                    // Dismissed before branching so the dialog does not stay over
                                    // the next screen or the error toast.
                                    baseHandler.sendEmptyMessage(DIALOG_DISMISS);
                                    if(result.isSuccess()){
                                        Intent intent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
                                        startActivity(intent);
                                    }else{
                                        String message_text = (String)result.getResult();
                                        handler.obtainMessage(TOASH, message_text).sendToTarget();
                                    }
                                    
                                };
                            }.execute(mobile,password1,code);
						}
					}
				}
			}else if(what == FETCH_CODE){
				String mobile = mobileEt.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					String text = getString(R.string.please_input, mobile_text);
					handler.obtainMessage(TOASH, text).sendToTarget();
				} else if (!mobile.matches("\\d{11}")){ // 中国手机号
					String text = getString(R.string.mobile_format);
					handler.obtainMessage(TOASH, text).sendToTarget();
				} else {
					// The code flow continues only when user/mobile_exist answers with msg "ok"
					// and data false.
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("mobile", mobile);
					MyAsyncHttpClient.get("user/mobile_exist", params, new BaseAHRHandler() {
						@Override
						public void onSuccess(String data) {
							JSONObject jo = null;
							try{
								jo = new JSONObject(data);
								String msg = jo.optString("msg");
								// Any other msg ends silently and leaves the button clickable.
								if(!msg.equals("ok"))return;
								boolean isExist  = jo.optBoolean("data");
								if(isExist){
									Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
								}else{
									// Removing the listener blocks repeated requests during the
									// countdown; FETCH_CODE_ACTIVE re-attaches it.
									codeGetView.setOnClickListener(null);
									// Starts the countdown at 0 of 60, so the button shows "60 s"
									// at once.
									handler.obtainMessage(COUNT, 0, FETCH_CODE_DELAY, codeGetView).sendToTarget();
									new AsyncTask<String, Void, Result>() {
		
										@Override
										protected Result doInBackground(String... params) {
											Result result = new Result();
											try{
												RegisterServer.fetchSmsCaptcha(params[0]);
											}catch(Exception e){
												result.setSuccess(false);
												if(e instanceof IOException){
													String message_text = getString(R.string.net_exception);
													result.setResult(message_text);
												}else{
													result.setResult(e.getMessage());
												}
												e.printStackTrace();
											}
											return result;
										}
										@Override
										protected void onPostExecute(Result result) {
											// On failure, pending COUNT messages are removed to
											// stop the countdown before the button is restored and
											// the error shown. On success nothing happens and the
											// countdown keeps running.
											if(!result.isSuccess()){
												handler.removeMessages(COUNT);
												handler.sendEmptyMessage(FETCH_CODE_ACTIVE);
												handler.obtainMessage(TOASH, (String)result.getResult()).sendToTarget();
											}
											
										};
									}.execute(mobile);
								}
							}catch(JSONException e){
								
							}
						}
						@Override
						public void onFailure(int code) {
							// On HTTP failure a generic data-error toast appears and the button
							// state is left as it was.
							Toast.makeText(RegisterActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else if(what == FETCH_CODE_ACTIVE){
				// Restores the orange color, the original label and the click listener removed at
				// the start of the countdown.
				codeGetView.setTextColor(getResources().getColor(R.color.orange));
				codeGetView.setText(R.string.code_get);
				codeGetView.setOnClickListener(RegisterActivity.this);
			}else if(what == TOASH){
				String text = (String)msg.obj;
				Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_LONG).show();
			}else if(what == COUNT){
				// arg1 is the seconds elapsed and arg2 the limit. Trace: count 0 shows "60 s" and
				// reschedules count 1 after 1000 ms; count 59 shows "1 s"; count 60 posts
				// FETCH_CODE_ACTIVE. That makes about 60 seconds in all.
				int count = msg.arg1;
				int limit = msg.arg2;
				TextView textView = (TextView)msg.obj;
				if(count>=limit){
					handler.sendEmptyMessage(FETCH_CODE_ACTIVE);
				}else{
					//update the textview
					String message_text = (limit - count) + " s";
					textView.setText(message_text);
					Message msgInner = handler.obtainMessage(COUNT, count+1 , limit, textView);
					handler.sendMessageDelayed(msgInner, 1000);
				}
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		// super.onClick lets BaseActivity handle its own views before dispatching by id.
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.cancel) {
			finish();
		} else if(id == R.id.next){
			handler.sendEmptyMessage(NEXT);
		} else if(id == R.id.code_get){
			handler.sendEmptyMessage(FETCH_CODE);
		} else if(id == R.id.clause2){
			Intent intent = new Intent(this, WebViewActivity.class);
			// The title extra is shown by the web view screen.
			intent.putExtra("TITLE", "用户协议");
			startActivity(intent);
		}
	}
}
