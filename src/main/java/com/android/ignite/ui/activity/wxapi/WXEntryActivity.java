/*
 * Receives WeChat login and share results and turns them into app actions through a chain of
 * handler messages. onResp posts a successful response as ACCESS_TOKEN, and handleMessage then
 * picks the login path for SendAuth responses and the share path for all others. Login exchanges
 * the code on a background AsyncTask, opens the suggested-users screen for a new user and then
 * finishes. Sharing shows a success hint and may open an activity named in the share's transaction
 * JSON. Failures and cancellations show a hint and close the activity.
 */
package com.android.ignite.ui.activity.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.server.login.LoginServer;
import com.android.ignite.server.register.WechatServer;
import com.android.ignite.ui.activity.SuggestUserActivity;
import com.android.ignite.utils.ConfigUtil;
import com.android.ignite.utils.TextViewUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 描述：微信登录与分享回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Private message codes move a response from ACCESS_TOKEN to WX_ACCESS_TOKEN or WX_SHARE, and
	 * share handling can then go on to WX_SHARE_SUCCESS.
	 */
	private static final int ACCESS_TOKEN = 11;
	private static final int WX_ACCESS_TOKEN = 22;
	private static final int WX_SHARE = 33;
	private static final int WX_SHARE_SUCCESS = 44;
	private IWXAPI api;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_entry);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Sends the intent that started this activity to the WeChat API, which calls onReq or
		// onResp on this object.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent current when the activity is reused, before the
		// new result is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {

		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int msg_id = R.string.errcode_unknown;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// A successful response goes to the handler and returns early, so the activity is not
			// finished here and the later handlers finish it.
			baseHandler.obtainMessage(ACCESS_TOKEN, resp).sendToTarget();
			return;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			msg_id = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			msg_id = R.string.errcode_deny;
			break;
		default:
			break;
		}

		// 3333: 显示提示
		baseHandler.obtainMessage(3333, getString(msg_id)).sendToTarget();

		// Any error code other than success shows a hint and closes the activity at once; an
		// unknown code uses the errcode_unknown text.
		finish();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case WX_SHARE_SUCCESS:
			String str = (String) msg.obj;
			try {
				if (!TextUtils.isEmpty(str)) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The target component is the class name taken from the share transaction,
					// inside the com.android.ignite package; when the name is empty nothing
					// starts, and the activity finishes in every case.
					ComponentName comp = new ComponentName("com.android.ignite", str);
					intent.setComponent(comp);

					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		case WX_SHARE:
			String msg_s = getString(R.string.share_success);
			baseHandler.obtainMessage(3333, msg_s).sendToTarget();

			SendMessageToWX.Resp resp = (SendMessageToWX.Resp) msg.obj;
			String transaction = resp.transaction;
			// When the transaction JSON parses, the id and the CLASS name go on to
			// WX_SHARE_SUCCESS, and the early return leaves finishing to that step.
			if (transaction != null) {
				try {
					JSONObject ext = new JSONObject(transaction);
					ext.optInt("type");
					int id = ext.optInt("id");
					String className = ext.optString("CLASS");
					baseHandler.obtainMessage(WX_SHARE_SUCCESS, id, 0, className).sendToTarget();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached when the transaction is null or is not valid JSON, so the share only shows
			// its hint and then closes.
			finish();

			break;
		case WX_ACCESS_TOKEN:
			SendAuth.Resp resp2 = (SendAuth.Resp) msg.obj;

			AsyncTask<String, Void, Result> request = new AsyncTask<String, Void, Result>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// 1111: 显示加载框
					baseHandler.sendEmptyMessage(1111);
				}

				@Override
				protected Result doInBackground(String... params) {
					String code = params[0];

					Result result = new Result();

					try {
						// Exchanges the code for an access token and then loads the user info; the
						// Result is marked failed only when one of these throws.
						WechatServer.getWechatAccessToken(code);

						LoginServer.getUserInfo();

					} catch (Exception e) {
						result.setSuccess(false);

						// Network errors show a fixed network text, and other errors turn the
						// exception message into display text through TextViewUtil.
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {

							result.setResult(
									TextViewUtil.getString(getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);

					// 2223: 关闭加载框
					baseHandler.sendEmptyMessage(2223);

					boolean isSuccess = result.isSuccess();

					if (isSuccess) {
						// Clearing the flag before starting SuggestUserActivity makes that screen
						// open only once per new user.
						if (ConfigUtil.ISNEWUSER) {
							ConfigUtil.ISNEWUSER = false;
							Intent intent = new Intent(WXEntryActivity.this,
									SuggestUserActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isThirdLogin", true);
							startActivity(intent);
						}
						// Code 2000 is handled in this switch and only finishes the activity, so a
						// successful login always closes this screen.
						baseHandler.sendEmptyMessage(2000);
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}
			};

			request.execute(resp2.code);
			break;
		case 2000:
			finish();
			break;
		case ACCESS_TOKEN:
			// Responses that are not SendAuth.Resp are treated as share responses and are cast to
			// SendMessageToWX.Resp in WX_SHARE.
			if (msg.obj instanceof SendAuth.Resp) {
				baseHandler.obtainMessage(WX_ACCESS_TOKEN, msg.obj).sendToTarget();
			} else {
				baseHandler.obtainMessage(WX_SHARE, msg.obj).sendToTarget();
			}
			break;
		}
	}
}
