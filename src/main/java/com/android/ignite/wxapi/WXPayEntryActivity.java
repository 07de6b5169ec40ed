/*
 * Receives WeChat pay results and sends the user on to a result screen. onResp stores the
 * response's extData and reads FORWARD_TYPE from it. For pay responses it then posts 5875 to open
 * CourseDetailActivity or 5877 to open MyAccountActivity, with arg1 set to 1 only on success. On
 * failure or cancel it also posts 5874 first, which starts OrderQueryTask to cancel the order
 * named in extData.
 */
package com.android.ignite.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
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

	private IWXAPI api;

	/**
	 * Raw extData of the latest pay response. OrderQueryTask reads it, so onResp sets it before
	 * 5874 is posted.
	 */
	String extData;

	@Override
	public void doCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_weixin);

		api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WX_APP_ID", false);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		final int what = msg.what;
		if (what == 5877) {
			// arg1 is 1 only for errCode 0. The failure and cancel paths post with
			// obtainMessage(what, obj), which leaves arg1 at 0, so IS_SUCCESS becomes false.
			boolean isSuccess = msg.arg1 == 1;
			Intent it = new Intent(getBaseContext(), MyAccountActivity.class);
			it.putExtra("IS_SUCCESS", isSuccess);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		} else if (what == 5875) {
			try {
				boolean isSuccess = msg.arg1 == 1;
				Intent it = new Intent(getBaseContext(), CourseDetailActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("IS_SUCCESS", isSuccess);
				it.putExtra("IS_SHOW", true);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (what == 5874) {
			new OrderQueryTask(this).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("BaseReq:" + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		PayResp response = (PayResp) resp;
		extData = response.extData;
		// Falls back to the course route (1520) when extData is null or not JSON. If it parses but
		// has no FORWARD_TYPE, optInt gives 0, which matches neither route below, so no screen
		// opens and nothing finishes the activity.
		int type = 1520;
		try {
			JSONObject json = new JSONObject(extData);
			type = json.optInt("FORWARD_TYPE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 5: pay response
		if (resp.getType() == 5) {
			int errCode = resp.errCode;
			if (errCode == 0) {
				if (type == 1520) {
					baseHandler.obtainMessage(5875, 1, 0, extData).sendToTarget();
				} else if (type == 1620) {
					baseHandler.obtainMessage(5877, 1, 0, extData).sendToTarget();
				}
			} else if (errCode == -1) {
				((TextView) findViewById(R.id.text)).setText(R.string.pay_fail);

				// Messages are handled in order, so the cancel task starts before 5875 or 5877
				// navigates and finishes the activity.
				baseHandler.sendEmptyMessage(5874);

				if (type == 1520) {
					baseHandler.obtainMessage(5875, extData).sendToTarget();
				} else if (type == 1620) {
					baseHandler.obtainMessage(5877, extData).sendToTarget();
				}
			} else if (errCode == -2) {
				((TextView) findViewById(R.id.text)).setText(R.string.pay_cancel);
				baseHandler.sendEmptyMessage(5874);
				if (type == 1520) {
					baseHandler.obtainMessage(5875, extData).sendToTarget();
				} else if (type == 1620) {
					baseHandler.obtainMessage(5877, extData).sendToTarget();
				}
			}
		}
	}
}
