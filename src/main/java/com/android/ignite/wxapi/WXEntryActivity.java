/*
 * Receives WeChat SDK callbacks for login and sharing and turns them into handler messages, so
 * each step runs on the activity's message loop. A successful response is posted as 11 and split
 * by type. Auth responses go to 22, which starts LoginTask with the code. Share responses go to
 * 33, which shows a success toast and may post 44 to open a screen named in the share transaction.
 * Failed responses show a reason and finish at once.
 */
package com.android.ignite.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void doCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_entry);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// obj is an activity class name inside the com.android.ignite package, taken from the
		// CLASS field of the share transaction. An empty name just finishes, and a failed launch
		// is caught so the activity still finishes.
		if (msg.what == 44) {
			final String result = (String) msg.obj;
			try {
				if (!TextUtils.isEmpty(result)) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setComponent(new ComponentName("com.android.ignite", result));
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (msg.what == 33) {
			final String shareSuccess = getString(R.string.share_success);
			baseHandler.obtainMessage(TOAST, shareSuccess).sendToTarget();
			// If the transaction is null or not valid JSON, the activity finishes below. Otherwise
			// finishing is left to message 44, which is why this branch returns early.
			SendMessageToWX.Resp resp = (SendMessageToWX.Resp) msg.obj;
			String transaction = resp.transaction;
			if (transaction != null) {
				try {
					JSONObject json = new JSONObject(transaction);
					json.optInt("type");
					int id = json.optInt("id");
					String className = json.optString("CLASS");

					baseHandler.obtainMessage(44, id, 0, className)
							.sendToTarget();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		} else if (msg.what == 22) {
			final SendAuth.Resp resp = (SendAuth.Resp) msg.obj;
			// LoginTask posts 2000 when the login succeeds, and that message finishes this
			// activity.
			new LoginTask(this).execute(resp.code);
		} else if (msg.what == 2000) {
			finish();
		} else if (msg.what == 11) {
			if (msg.obj instanceof SendAuth.Resp) {
				baseHandler.obtainMessage(22, msg.obj).sendToTarget();
			} else {
				baseHandler.obtainMessage(33, msg.obj).sendToTarget();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Responses sent to an instance that is already running go through the same callbacks as
		// the launch intent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Only ERR_OK continues into the message chain. Every other code maps to a tip string and
		// finishes the activity; for example, ERR_USER_CANCEL shows errcode_cancel.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			baseHandler.obtainMessage(11, resp).sendToTarget();
			return;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		String tips = getString(result);
		baseHandler.obtainMessage(TOAST, tips).sendToTarget();
		finish();
	}

}
