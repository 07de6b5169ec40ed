/*
 * Runs the login screen, which offers username and password login and sign-in through QQ, WeChat
 * and Weibo. Button clicks in onClick post message codes to baseHandler, and handleMessage handles
 * each code. It does network work in AsyncTasks and posts further codes such as the token
 * exchanges, FORWORD_PAGE, REGISTER_NEXT, TOAST and the dialog show and dismiss codes back onto
 * the same handler. Third-party sign-in runs in two stages: an SDK callback builds a Token and
 * posts GET_QQ_TOKEN or GET_WEIBO_TOKEN, and that task exchanges the token and then calls
 * downloadUserInfo to fill the Session user. State is shared between calls: the static api is set
 * in doCreate, and mSsoHandler is created by WEIBO_LOGIN and later read by onActivityResult.
 */
package com.android.ignite.ui.activity.login;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.server.login.LoginServer;
import com.android.ignite.ui.activity.register.RegisterActivity;
import com.android.ignite.ui.activity.register.RegisterNextActivity;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.server.register.QQServer;
import com.android.ignite.server.register.WeiboServer;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.Session;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Preference key for the last username typed; LOGIN saves it whenever the username is
	 * non-empty, before the password is even checked.
	 */
	private final static String USERNAME = "USERNAME";

	private static final int	LOGIN			= 1000;				// 登录

	/**
	 * Posted after every successful login path; its handler opens the activity named by the
	 * "CLASS" intent extra, if any, and always finishes this screen.
	 */
	public static final int		FORWORD_PAGE	= 2000;				// forward
																	// page
	private static final int	REGISTER_NEXT	= 2002;

	private final static int	EXIT_SYSTEM		= 2003;				// 退出系统

	private final static int	QQ_LOGIN		= 2004;				// QQ登录

	private final static int	WECHAT_LOGIN	= 2005;				// 微信登录

	private final static int	WEIBO_LOGIN		= 2006;				// 新浪微博登录

	/**
	 * Carries a Token in msg.obj, built by AuthListener from a valid Weibo session.
	 */
	private final static int	GET_WEIBO_TOKEN	= 2007;

	/**
	 * Carries a Token in msg.obj, built by the QQ listener from the login response JSON.
	 */
	private static final int	GET_QQ_TOKEN	= 3004;

	private EditText			userName;

	private EditText			password;

	private TextView			login;

	/**
	 * Created fresh each time WEIBO_LOGIN runs, together with mSsoHandler.
	 */
	private AuthInfo			mAuthInfo;

	/**
	 * Null until a Weibo login has started; onActivityResult forwards the SSO result only when
	 * this is non-null.
	 */
	private SsoHandler			mSsoHandler;

	/**
	 * Set by AuthListener.onComplete from the bundle the Weibo SDK returns.
	 */
	private Oauth2AccessToken	weiboAccessToken;

	/**
	 * Static and reassigned on every doCreate; WECHAT_LOGIN and onNewIntent both use it, so they
	 * depend on doCreate having run first.
	 */
	private static IWXAPI		api;

	/**
	 * Compared with requestCode in onActivityResult to route the Weibo SSO result to mSsoHandler.
	 */
	public static final int		WEIBO_REQUESTCODE	= 32973;
	/**
	 * Set in doCreate and cleared in onDestroy, so it is non-null only while a login screen is
	 * alive.
	 */
	public static LoginActivity	loginActivityInstance;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);

		// Clears any current user on entering login; the success paths below read
		// Session.getUser() again and rely on login having refilled it.
		Session.setUser(null);
		Config.putCache("my_tribe_refresh", true);

		loginActivityInstance = this;
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);

		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);

		// If the WeChat app is missing, the weixin button is hidden so WECHAT_LOGIN cannot be
		// posted; registerApp runs only when the app is installed.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		if (!api.isWXAppInstalled()) {
			findViewById(R.id.weixin).setVisibility(View.GONE);
		} else {
			api.registerApp("WECHAT_APP_ID");
		}

		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (TextView) findViewById(R.id.login);

		// Runs once before the watchers are attached so the button starts in the right state:
		// empty fields give a gray, disabled button.
		nextEnable();
		setEvents();
	}

	/**
	 * Enables login only when both trimmed fields are non-empty; for example, username "abc" with
	 * password "   " trims to "", so the button stays gray and disabled.
	 */
	private void nextEnable() {

		String mobile = userName.getText().toString().trim();
		String pass = password.getText().toString().trim();
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(pass)) {
			login.setBackgroundResource(R.color.change_mobile_bt_gray);
			login.setEnabled(false);
		} else {
			login.setBackgroundColor(getResources().getColor(R.color.orange));
			login.setEnabled(true);
		}
	}

	private void setEvents() {

		// Both watchers re-run nextEnable on every edit, so the button follows the current
		// contents of both fields.
		userName.addTextChangedListener(new TextWatcher() {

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

		password.addTextChangedListener(new TextWatcher() {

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

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		if (what == GET_QQ_TOKEN) {
			new AsyncTask<Token, Void, com.android.ignite.model.bo.register.Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				protected com.android.ignite.model.bo.register.Result doInBackground(Token... params) {
					com.android.ignite.model.bo.register.Result op = new com.android.ignite.model.bo.register.Result();
					try {
						// The return value is not used; any exception marks the Result failed,
						// with IOException mapped to the net_exception string and any other
						// exception's message passed through TextViewUtil.getString.
						QQServer.getQQAccessToken(params[0]);
					} catch (Exception e) {
						op.setSuccess(false);
						if (e instanceof IOException) {
							op.setResult(getString(R.string.net_exception));
						} else {
							op.setResult(TextViewUtil.getString(LoginActivity.this.getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return op;
				}

				@Override
				protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					// downloadUserInfo only starts an asynchronous request, and FORWORD_PAGE is
					// posted at once without waiting for it, so the Session user may be filled
					// after this screen has finished.
					if (result.isSuccess()) {
						downloadUserInfo();
						baseHandler.sendEmptyMessage(FORWORD_PAGE);
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
					}
				}
			}.execute((Token) msg.obj);
		} else if (what == GET_WEIBO_TOKEN) {
			final Token token = (Token) msg.obj;
			new AsyncTask<Token, Void, com.android.ignite.model.bo.register.Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				protected com.android.ignite.model.bo.register.Result doInBackground(Token... params) {
					com.android.ignite.model.bo.register.Result op = new com.android.ignite.model.bo.register.Result();
					try {
						// Same error mapping as the QQ exchange: IOException becomes
						// net_exception, and other exceptions use their message.
						WeiboServer.getWeiboAccessToken(params[0]);
					} catch (Exception e) {
						op.setSuccess(false);
						if (e instanceof IOException) {
							op.setResult(getString(R.string.net_exception));
						} else {
							op.setResult(TextViewUtil.getString(LoginActivity.this.getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return op;
				}

				@Override
				protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if (result.isSuccess()) {
						downloadUserInfo();
						baseHandler.sendEmptyMessage(FORWORD_PAGE);
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
					}
				}
			}.execute(token);
		}
		else if (what == LOGIN) {
			// These checks use the untrimmed text, while nextEnable enables the button only for
			// text that is non-blank after trimming.
			TextView usernameView = (TextView) findViewById(R.id.username);
			TextView passwordView = (TextView) findViewById(R.id.password);

			String username = usernameView.getText().toString();
			if (TextUtils.isEmpty(username)) {
				String text = getString(R.string.please_input,
						getString(R.string.username_hint));
				baseHandler.obtainMessage(TOAST, text).sendToTarget();
			} else {
				// Saved before the password check, so a failed or rejected attempt still remembers
				// the username.
				PrefUtils.saveToPrefs(this, USERNAME, username);
				final String password = passwordView.getText().toString();
				if (TextUtils.isEmpty(password)) {
					String text = getString(R.string.input_password);
					baseHandler.obtainMessage(TOAST, text).sendToTarget();
				} else {
					// Paired with dismissDialog in onPostExecute, which runs whether the login
					// succeeded or failed.
					showDialog();
					new AsyncTask<String, Void, com.android.ignite.model.bo.register.Result>() {
						@Override
						protected com.android.ignite.model.bo.register.Result doInBackground(String... params) {
							String username = params[0];
							String password = params[1];
							com.android.ignite.model.bo.register.Result op = new com.android.ignite.model.bo.register.Result();
							try {
								// The password token is fetched before the user info;
								// onPostExecute then reads both the token and the user back from
								// Session.
								LoginServer.getPasswordToken(username, password);
								LoginServer.getUserInfo();
							} catch (Exception e) {
								op.setSuccess(false);
								if (e instanceof IOException) {
									op.setResult(getString(R.string.net_exception));
								} else {
									op.setResult(TextViewUtil.getString(LoginActivity.this.getBaseContext(),
											e.getMessage()));
								}
								e.printStackTrace();
							}
							return op;
						}

						@Override
						protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
							super.onPostExecute(result);
							dismissDialog();
							if (result.isSuccess()) {
								Token token = Session.getToken();
								// Token fields and the user's toString() are written to
								// preferences only when Session holds a token; the routing below
								// runs either way.
								if (token != null) {
									PrefUtils.saveToPrefs(LoginActivity.this.getBaseContext(), "access_token", token.getAccess_token());
									PrefUtils.saveToPrefs(LoginActivity.this.getBaseContext(), "expires_at", token.getExpires_at());
									PrefUtils.saveToPrefs(LoginActivity.this.getBaseContext(), "refresh_token", token.getRefresh_token());
									PrefUtils.saveToPrefs(LoginActivity.this.getBaseContext(), "secret_key", token.getSecret_key());
									PrefUtils.saveToPrefs(LoginActivity.this.getBaseContext(), "USER", Session.getUser().toString());
								}
								boolean neck_name_is_empty = TextUtils.isEmpty(Session.getName());
								String avatar = Session.getUser().getAvatar();
								boolean avatar_is_empty = TextUtils.isEmpty(avatar);
								// A missing nickname or avatar sends the user to
								// RegisterNextActivity without finishing this screen; for example,
								// nickname "Ann" with avatar "" still goes to REGISTER_NEXT.
								if (neck_name_is_empty || avatar_is_empty) {
									baseHandler.sendEmptyMessage(REGISTER_NEXT);
								} else {
									baseHandler.sendEmptyMessage(FORWORD_PAGE);
								}
							} else {
								String msg_text = (String) result.getResult();
								baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
							}
						}
					}.execute(username, password);
				}
			}
		} else if (what == FORWORD_PAGE) {
			// CLASS is a class name inside the package "com.android.ignite", started with
			// CLEAR_TOP; a failure to start it is caught and logged, and the screen finishes
			// anyway, returning to whatever started it.
			String class_name = getIntent().getStringExtra("CLASS");
			if (!TextUtils.isEmpty(class_name)) {
				try {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setComponent(new ComponentName("com.android.ignite", class_name));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		} else if (what == REGISTER_NEXT) {
			Intent intent = new Intent(this, RegisterNextActivity.class);
			startActivity(intent);
		} else if (what == EXIT_SYSTEM) {
			// The dialog has only a positive button, which dismisses the dialog and closes this
			// activity.
			new CustomAlertDialog(this, CustomAlertDialog.DialogStyle.ALERT).setCustomTitle(R.string.exit_title)
					.setMessage(R.string.exit_msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
		} else if (what == QQ_LOGIN) {
			// The Result here records only failures in creating the SDK instance or starting
			// login; the token arrives later in the listener's onComplete, and the progress dialog
			// is dismissed as soon as the login has been started.
			new AsyncTask<Integer, Void, com.android.ignite.model.bo.register.Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				protected com.android.ignite.model.bo.register.Result doInBackground(Integer... params) {
					final com.android.ignite.model.bo.register.Result op = new com.android.ignite.model.bo.register.Result();
					try {
						IUiListener listener = new IUiListener() {
							@Override
							public void onError(UiError e) {
							}

							@Override
							public void onComplete(Object response) {
								try {
									// optString and optLong return "" or 0 for missing keys, so a
									// Token can be posted with empty fields; if the JSON cannot be
									// parsed, the error is logged and no message is posted.
									JSONObject json = new JSONObject(response.toString());
									String access_token = json.optString("access_token");
									long expires_in = json.optLong("expires_in");
									String openid = json.optString("openid");
									Token token = new Token();
									token.setAccess_token(access_token);
									token.setExpires_in(expires_in);
									token.setOpenid(openid);
									baseHandler.obtainMessage(GET_QQ_TOKEN, token).sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onCancel() {
							}
						};

						Tencent mTencent = Tencent.createInstance(getString(R.string.qq_app_id), LoginActivity.this);
						mTencent.login(LoginActivity.this, "get_user_info", listener);

					} catch (Exception e) {
						op.setSuccess(false);
						if (e instanceof IOException) {
							op.setResult(getString(R.string.net_exception));
						} else {
							op.setResult(TextViewUtil.getString(LoginActivity.this.getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return op;
				}

				@Override
				protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if (!result.isSuccess()) {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
					}
				}
			}.execute();
		} else if (what == WECHAT_LOGIN) {
			// onPreExecute hands the current intent to api so any pending WeChat callback is
			// delivered; doInBackground then sends the authorization request, and a Result with no
			// failure finishes this screen.
			new AsyncTask<Integer, Void, com.android.ignite.model.bo.register.Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					api.handleIntent(getIntent(), LoginActivity.this);
				}

				protected com.android.ignite.model.bo.register.Result doInBackground(Integer... params) {
					final com.android.ignite.model.bo.register.Result op = new com.android.ignite.model.bo.register.Result();
					try {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "none";
						api.sendReq(req);
					} catch (Exception e) {
						op.setSuccess(false);
						if (e instanceof IOException) {
							op.setResult(getString(R.string.net_exception));
						} else {
							op.setResult(TextViewUtil.getString(LoginActivity.this.getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return op;
				}

				@Override
				protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						finish();
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
					}
				}
			}.execute();
		} else if (what == WEIBO_LOGIN) {
			// The SSO handler must exist before authorize is called, and the Weibo result comes
			// back through onActivityResult with WEIBO_REQUESTCODE, which forwards it to the same
			// mSsoHandler.
			new AsyncTask<Integer, Void, com.android.ignite.model.bo.register.Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					baseHandler.sendEmptyMessage(DIALOG_SHOW);

					mAuthInfo = new AuthInfo(LoginActivity.this, "WEIBO_APP_KEY",
							"https://api.weibo.com/oauth2/default.html",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
				}

				protected com.android.ignite.model.bo.register.Result doInBackground(Integer... params) {
					com.android.ignite.model.bo.register.Result op = new com.android.ignite.model.bo.register.Result();
					try {
						// AuthListener receives the outcome; only its onComplete with a valid
						// session continues the flow by posting GET_WEIBO_TOKEN.
						mSsoHandler.authorize(new AuthListener());
					} catch (Exception e) {
						op.setSuccess(false);
						if (e instanceof IOException) {
							op.setResult(getString(R.string.net_exception));
						} else {
							op.setResult(TextViewUtil.getString(LoginActivity.this.getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return op;
				}

				@Override
				protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if (!result.isSuccess()) {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
					}
				}
			}.execute();
		}
	}

	/**
	 * Login and the three social buttons post message codes instead of acting directly, so all
	 * login work goes through handleMessage; forget_password opens VerifyMobileActivity with
	 * "from" set to "login".
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		if (id == R.id.cancel) {
			finish();
		} else if (id == R.id.register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		} else if (id == R.id.login) {
			baseHandler.sendEmptyMessage(LOGIN);
		} else if (id == R.id.forget_password) {
			Intent intent = new Intent(this, VerifyMobileActivity.class);
			intent.putExtra("from", "login");
			startActivity(intent);
		} else if (id == R.id.qq) {
			baseHandler.sendEmptyMessage(QQ_LOGIN);
		} else if (id == R.id.weixin) {
			baseHandler.sendEmptyMessage(WECHAT_LOGIN);
		} else if (id == R.id.weibo) {
			baseHandler.sendEmptyMessage(WEIBO_LOGIN);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("========================");
		System.out.println("req:" + req);
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets later getIntent() calls see the newest one, for example
		// FORWORD_PAGE reading "CLASS" and WECHAT_LOGIN's handleIntent.
		setIntent(intent);
		// Passing the intent to api delivers WeChat requests and responses to onReq and onResp of
		// this activity.
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return before routing, so mSsoHandler never receives a cancelled Weibo
		// SSO result.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (requestCode == WEIBO_REQUESTCODE) {
			// 新浪微博 sso 回调
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginActivityInstance = null;
	}

	/**
	 * Turns a Weibo authorization bundle into a Token holding the access token, expiry time and
	 * refresh token, and posts it as GET_WEIBO_TOKEN; an invalid session, a cancel or an exception
	 * posts nothing.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboAccessToken.isSessionValid()) {
				Token token = new Token();
				token.setAccess_token(weiboAccessToken.getToken());
				// The absolute expiry time from the SDK is stored through setExpires_in.
				token.setExpires_in(weiboAccessToken.getExpiresTime());
				token.setRefresh_token(weiboAccessToken.getRefreshToken());
				baseHandler.obtainMessage(GET_WEIBO_TOKEN, token).sendToTarget();

			} else {
				String code = values.getString("code");
				String message = "weibosdk_demo_toast_auth_failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Requests the relative path "user/" plus the session uid and copies fields from the
	 * response's "data" object onto the existing Session user in place; missing keys give "" or 0,
	 * and optDouble gives NaN for a missing weight_current.
	 */
	private void downloadUserInfo() {
		String url = "user/" + Session.getUid();
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					JSONObject caroolInfo = obj.getJSONObject("data");
					// Any exception here, including a null Session user or a missing "data"
					// object, is caught and logged, which can leave the user partly updated.
					User user = Session.getUser();
					user.setAvatar(caroolInfo.optString("avatar"));
					user.setMobile(caroolInfo.optString("mobile"));
					user.setMobile_verified(caroolInfo.optInt("mobile_verified"));
					user.setNickname(caroolInfo.optString("nickname"));
					user.setBirthday(caroolInfo.optString("birthday"));
					user.setSex(caroolInfo.optInt("sex"));
					user.setLocation(caroolInfo.optString("location"));
					// A JSON null height is stored as 0; for example, {"data":{"height":null}}
					// sets height to 0 rather than NaN.
					user.setHeight(caroolInfo.isNull("height") ? 0 : caroolInfo.optDouble("height"));
					user.setWeight_current(caroolInfo.optDouble("weight_current"));
					user.setSource(caroolInfo.optString("source"));
					user.setZodiac(caroolInfo.optString("zodiac"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
