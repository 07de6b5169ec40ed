/*
 * Receives the WeChat Pay result and sends the user to the screen that started the payment. onResp
 * reads the payment's extData JSON, stores it and uses its FORWARD_TYPE to choose either the
 * course detail screen or the account screen. The handler messages carry success or failure in
 * arg1. A failed or cancelled payment first posts CANCEL_ORDER, which cancels the order on a
 * background task using the order_id from the same extData.
 */
package com.android.ignite.ui.activity.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.server.appoint.AppointServer;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.profile.MyAccountActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * The value in extData's FORWARD_TYPE that sends the user to CourseDetailActivity;
	 * FORWARD_MY_ACCOUNT sends the user to MyAccountActivity.
	 */
	public static final int FORWARD_TYPEAPPOINT = 1520;
	public static final int FORWARD_MY_ACCOUNT = 1620;
	public static final String FORWARD_TYPE = "FORWARD_TYPE";

	private static final int CANCEL_ORDER = 5874;
	private static final int COURSE_DETAIL = 5875;
	private static final int MY_ACCOUNT = 5877;
	private IWXAPI api;
	/**
	 * Set in onResp and read later by the CANCEL_ORDER task, so the task uses the extData of the
	 * most recent payment response.
	 */
	private String extData;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weixin);

		api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {

		case MY_ACCOUNT:
			// arg1 is 1 only on the success path, because the failure paths post with
			// obtainMessage(what, obj), which leaves arg1 at 0, so the target screen receives
			// IS_SUCCESS false.
			boolean isSuccess = msg.arg1 == 1 ? true : false;
			Intent intent = new Intent(getBaseContext(), MyAccountActivity.class);
			intent.putExtra("IS_SUCCESS", isSuccess);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			finish();
			break;

		case COURSE_DETAIL:
			try {
				boolean isSuccess2 = msg.arg1 == 1 ? true : false;
				Intent intent2 = new Intent(getBaseContext(), CourseDetailActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("IS_SUCCESS", isSuccess2);
				intent2.putExtra("IS_SHOW", true);
				startActivity(intent2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		case CANCEL_ORDER:
			AsyncTask<Void, Void, Result> request = new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params3) {
					Result result = new Result();
					try {
						// A missing order_id becomes 0 through optInt, and any exception,
						// including a failed parse or a failed cancel call, only marks the Result
						// failed, which nothing reads.
						int order_id = new JSONObject(extData).optInt("order_id");
						AppointServer.tradeOrderCancel(order_id);
					} catch (Exception e) {
						result.setSuccess(false);
					}
					return result;
				}
			};
			request.execute();
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("BaseReq:" + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		extData = ((PayResp) resp).extData;

		// This default is kept only when parsing throws; if the JSON parses without FORWARD_TYPE,
		// optInt returns 0, no branch below matches and no screen is opened.
		int forwardType = FORWARD_TYPEAPPOINT;
		try {
			forwardType = new JSONObject(extData).optInt(FORWARD_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			switch (resp.errCode) {
			case 0: // 支付成功后返回页面
				if (forwardType == FORWARD_TYPEAPPOINT) {
					baseHandler.obtainMessage(COURSE_DETAIL, 1, 0, extData).sendToTarget();
				} else if (forwardType == FORWARD_MY_ACCOUNT) {
					baseHandler.obtainMessage(MY_ACCOUNT, 1, 0, extData).sendToTarget();
				}
				break;
			case -1:
				((TextView) findViewById(R.id.text)).setText(R.string.pay_fail);

				// CANCEL_ORDER is posted before the navigation message, so the cancel task starts
				// before this activity finishes.
				baseHandler.sendEmptyMessage(CANCEL_ORDER);

				if (forwardType == FORWARD_TYPEAPPOINT) {
					// Failure and cancel send the same message as success but with arg1 left at 0,
					// which the handler reads as not successful.
					baseHandler.obtainMessage(COURSE_DETAIL, extData).sendToTarget();
				} else if (forwardType == FORWARD_MY_ACCOUNT) {
					baseHandler.obtainMessage(MY_ACCOUNT, extData).sendToTarget();
				}
				break;
			case -2:

				((TextView) findViewById(R.id.text)).setText(R.string.pay_cancel);

				baseHandler.sendEmptyMessage(CANCEL_ORDER);

				if (forwardType == FORWARD_TYPEAPPOINT) {
					baseHandler.obtainMessage(COURSE_DETAIL, extData).sendToTarget();
				} else if (forwardType == FORWARD_MY_ACCOUNT) {
					baseHandler.obtainMessage(MY_ACCOUNT, extData).sendToTarget();
				}
				break;
			default:
				break;
			}
		}
	}
}
