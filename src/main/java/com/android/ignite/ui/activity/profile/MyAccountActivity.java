/*
 * Builds the account screen, which shows a masked mobile number, the balance, coupon counts and
 * the VIP end date, and sends each tap to another screen. Most work runs through baseHandler
 * messages. doResume posts GET_BALANCE, whose background task fetches the current user, stores
 * four fields and then redraws the balance and coupon views. The task retries every two seconds on
 * failure. The send-packet tap posts either SHARE_COUPON, which fetches coupon data and opens the
 * share screen, or an alert that carries APPOINT. onNewIntent posts 1010 to show a payment-result
 * toast.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.api.CouponApi;
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.AccountDetailActivity;
import com.android.ignite.ui.activity.RechargeActivity;
import com.android.ignite.ui.activity.appoint.CouponShareActivity;
import com.android.ignite.ui.activity.appoint.CouponsReceiveListActivity;
import com.android.ignite.ui.activity.appoint.CouponsSentListActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.login.BindMobileActivity;
import com.android.ignite.ui.activity.login.ChangeMobileActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;

import java.io.IOException;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity
{
	private TextView mobileView;
	private TextView redCouponNum;
	private TextView noSendPacket;
	private TextView receviePacketView;
	private View barView;
	private TextView vipEndView;
	private View memberLayoutView;
	private View mobileLayoutView;

	private TextView spareMoneyView;
	private View cancelView;

	/**
	 * Message codes for baseHandler. They must stay distinct from each other and from the other
	 * codes used here (1010, TOAST, ALERT_DIALOG).
	 */
	private final static int APPOINT = 44405;
	private final static int SHARE_COUPON = 31305;
	@Override
	protected void doCreate(Bundle bundle)
	{
		setContentView(R.layout.activity_account);
		// init must run after setContentView, because it looks up views in that layout, and before
		// any render method that writes to those views.
		init();
	}

	/**
	 * These fields are filled only by the GET_BALANCE result and are read by the render methods
	 * and onClick. Until the first fetch succeeds, valid_coupon is 0, so a send-packet tap shows
	 * the no-coupon dialog.
	 */
	String vip_until = null;
	int valid_coupon, receive_coupon;
	double spare_money;

	private final static int GET_BALANCE = 21305;

	@Override
	protected void doResume()
	{
		super.doResume();
		// Posting on every resume re-reads the balance and counts each time the screen returns to
		// the foreground, not just when it is created.
		baseHandler.sendEmptyMessage(GET_BALANCE);
	}

	@Override
	protected void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == APPOINT)
		{
			Intent intent = new Intent(getBaseContext(), CourseListActivity.class);
			// The query always has city_id, and lng and lat are appended only when GPS info
			// exists, giving city_id=X&lng=Y&lat=Z.
			String params = "city_id=" + UserSession.getCityId();
			GPSInfo gpsInfo = UserSession.getGpsInfo();
			if (gpsInfo != null)
			{
				params += "&lng=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
			}
			intent.putExtra("query_param", params);
			startActivity(intent);
		}
		else if (msg.what == 1010)
		{
			String strFromLoginSuc = "";
			int resultImg;
			// msg.obj must be a non-null Boolean; onNewIntent supplies it.
			final boolean isSuccess = (Boolean) msg.obj;
			if (isSuccess)
			{
				resultImg = R.drawable.appoint_yes;
				strFromLoginSuc = getString(R.string.pay_success);
			}
			else
			{
				resultImg = R.drawable.appoint_no;
				strFromLoginSuc = getString(R.string.pay_fail);
			}
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_appoint_restult, (ViewGroup) findViewById(R.id.root));
			TextView button = (TextView) layout.findViewById(R.id.button);
			TextView desc = (TextView) layout.findViewById(R.id.desc);
			button.setBackgroundResource(resultImg);
			desc.setText(strFromLoginSuc);
			// The toast uses the inflated icon-and-text layout as its custom view, centred on
			// screen.
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
		else if (msg.what == SHARE_COUPON)
		{
			new AsyncTask<Void, Void, Result>()
			{
				@Override
				protected Result doInBackground(Void... params)
				{
					Result result = new Result();
					try
					{
						// Runs off the main thread. Any exception turns the Result into a failure
						// carrying a display string: IOException maps to net_exception, and other
						// exceptions pass their message through TextViewUtil.getString.
						JSONObject jsonObject = CouponApi.getCouponData();
						result.setResult(jsonObject);
					}
					catch (Exception e)
					{
						result.setSuccess(false);
						if (e instanceof IOException)
						{
							result.setResult(getString(R.string.net_exception));
						}
						else
						{
							String msg = e.getMessage();
							result.setResult(TextViewUtil.getString(getBaseContext(), msg));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result)
				{
					super.onPostExecute(result);
					// This is called before branching, so it runs on both success and failure.
					setProcess(false);
					if (result.isSuccess())
					{
						JSONObject jsonObject = (JSONObject) result.getResult();
						// org.json optDouble yields NaN when amount is absent.
						double amount = jsonObject.optDouble("amount");
						String link = jsonObject.optString("sharelink");
						Intent intent = new Intent(getBaseContext(), CouponShareActivity.class);
						intent.putExtra("AMOUNT", amount);
						intent.putExtra("EXTRA", jsonObject.toString());
						intent.putExtra("LINK", link);
						startActivity(intent);
					}
					else
					{
						// On failure the result holds the String set in the catch block, so this
						// cast matches.
						String msg = (String) result.getResult();
						// The error text goes to baseHandler as code TOAST with the message as obj.
						baseHandler.obtainMessage(TOAST, msg).sendToTarget();
					}
				}
			}.execute();
		}
		else if (msg.what == GET_BALANCE)
		{
			new AsyncTask<Void, Void, Result>()
			{
				@Override
				protected Result doInBackground(Void... params)
				{
					Result result = new Result();
					try
					{
						JSONObject jobject = UserApi.getCurrentUser();
						result.setResult(jobject);
					}
					catch (Exception e)
					{
						result.setSuccess(false);
						if (e instanceof IOException)
						{
							// Unlike the coupon fetch, the network error here is wrapped in the
							// operate_fail format string.
							result.setResult(getString(R.string.operate_fail,getString(R.string.net_exception)));
						}
						else
						{
							String msg = e.getMessage();
							result.setResult(TextViewUtil.getString(MyAccountActivity.this, msg));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result)
				{
					super.onPostExecute(result);
					if (result.isSuccess())
					{
						JSONObject jsonObject = (JSONObject) result.getResult();
						// optString gives an empty string when vip_until is missing, which
						// initCouponView treats as no VIP. optInt gives 0 for missing counts,
						// which hides them.
						vip_until = jsonObject.optString("vip_until");
						valid_coupon = jsonObject.optInt("envelope_count");
						receive_coupon = jsonObject.optInt("coupon_count");
						spare_money = jsonObject.optDouble("spare_money");
						initSpareMoneyView();
						initCouponView();
					}
					else
					{
						// retry after a short delay
						baseHandler.sendEmptyMessageDelayed(GET_BALANCE, 2000L);
					}
				}
			}.execute();
		}
	}

	/**
	 * Opens the bind screen for a result. onActivityResult matches BIND_MOBILE_REQUESTCODE and
	 * reads the MOBILE extra to update the label.
	 */
	private void bindMobile()
	{
		final String title = getString(R.string.bind_mobile_title);
		final String desc = getString(R.string.bind_mobile_desc);
		final String successDesc = getString(R.string.bind_mobile_success);
		Intent intent = new Intent(this, BindMobileActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("DESC", desc);
		intent.putExtra("SUCCESS_DESC", successDesc);
		startActivityForResult(intent, BindMobileActivity.BIND_MOBILE_REQUESTCODE);
	}

	/**
	 * Drops a trailing run of zeros after the decimal point from Double.toString output. 12.0
	 * becomes "12", 12.5 stays "12.5", and 1.0E7 is unchanged because it does not end in ".0".
	 */
	private String double2String(double d)
	{
		String v = d + "";
		return v.replaceAll("\\.0+$", "");
	}

	private void init()
	{
		cancelView = findViewById(R.id.cancel);
		// cancel, mobile_layout, the three packet layouts, account_num_layout and recharge_layout
		// all route to onClick. member_layout gets no listener.
		cancelView.setOnClickListener(this);
		mobileLayoutView = findViewById(R.id.mobile_layout);
		mobileLayoutView.setOnClickListener(this);
		memberLayoutView = findViewById(R.id.member_layout);
		findViewById(R.id.send_packet_layout).setOnClickListener(this);
		findViewById(R.id.sent_packet_layout).setOnClickListener(this);
		findViewById(R.id.receive_packet_layout).setOnClickListener(this);
		mobileView = (TextView) findViewById(R.id.mobile);

		User user = UserSession.getUser();
		if (user != null)
		{
			String mMobile = user.getMobile();
			if (!TextUtils.isEmpty(mMobile))
				mobileView.setText(mMobile.replaceAll("(?<=\\d{3})\\d{4}(?=\\d{4})", "****"));
		}

		redCouponNum = (TextView) findViewById(R.id.send_packet);
		noSendPacket = (TextView) findViewById(R.id.no_send_packet);
		receviePacketView = (TextView) findViewById(R.id.recevie_packet);
		vipEndView = (TextView) findViewById(R.id.vip_end);
		barView = findViewById(R.id.bar);
		findViewById(R.id.account_num_layout).setOnClickListener(this);
		spareMoneyView = (TextView) findViewById(R.id.account_num);
		findViewById(R.id.recharge_layout).setOnClickListener(this);
	}

	final void initSpareMoneyView()
	{
		// With spare_money 50.0, money is "50" before it is placed into the rmb_argument format.
		String money = double2String(spare_money);
		money = getString(R.string.rmb_argument,money);
		spareMoneyView.setText(money);
	}

	/**
	 * Reads the fields set by GET_BALANCE. member_layout and bar are only ever made visible here,
	 * never hidden again, so a later empty vip_until leaves them shown.
	 */
	final void initCouponView()
	{
		if (valid_coupon > 0)
		{
			redCouponNum.setVisibility(View.VISIBLE);
			noSendPacket.setVisibility(View.INVISIBLE);
			String text = getString(R.string.send_packet_num, valid_coupon);
			redCouponNum.setText(text);
		}
		else
		{
			redCouponNum.setVisibility(View.INVISIBLE);
			noSendPacket.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(vip_until))
		{
			vipEndView.setText(R.string.buy_vip);
		}
		else
		{
			// Cuts everything from the first space, keeping only the date part of a "date time"
			// value. It also overwrites the field, so later calls see the shortened value.
			vip_until = vip_until.replaceAll(" .*$", "");
			vipEndView.setText(vip_until);
			memberLayoutView.setVisibility(View.VISIBLE);
			barView.setVisibility(View.VISIBLE);
		}

		if (receive_coupon > 0)
		{
			// The count is passed as a String to the format resource.
			String unuse_text = getString(R.string.unuse_coupon_argumetn, receive_coupon + "");
			receviePacketView.setText(unuse_text);
			receviePacketView.setVisibility(View.VISIBLE);
		}
		else
		{
			receviePacketView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results and unknown request codes change nothing.
		if (resultCode == RESULT_CANCELED)
		{
		}
		else if (requestCode == BindMobileActivity.BIND_MOBILE_REQUESTCODE)
		{
			String mobile = data.getStringExtra("MOBILE");
			if (!TextUtils.isEmpty(mobile)) mobileView.setText(mobile);
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.cancel:
			finish();
			break;
		case R.id.mobile_layout:
			// Without a session user, both this case and recharge show a toast and return before
			// reading the mobile number.
			if (UserSession.getUser() == null)
			{
				IgniteApplication.showToast("用户信息为空，请重新登录");
				return;
			}
			String mobile = UserSession.getUser().getMobile();
			if (TextUtils.isEmpty(mobile))
			{
				bindMobile();
			}
			else
			{
				Intent intent = new Intent(this, ChangeMobileActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.account_num_layout:
			startActivity(new Intent(this, AccountDetailActivity.class));
			break;
		case R.id.recharge_layout:
			if (UserSession.getUser() == null)
			{
				IgniteApplication.showToast("用户信息为空，请重新登录");
				return;
			}
			// Recharge requires a bound mobile number; without one, the user is sent to the bind
			// flow first.
			if (TextUtils.isEmpty(UserSession.getUser().getMobile()))
				bindMobile();
			else
				startActivity(new Intent(getBaseContext(), RechargeActivity.class));
			break;
		case R.id.send_packet_layout:
			// With no coupons, an ALERT_DIALOG message carries APPOINT as arg1. The APPOINT branch
			// of handleMessage is what opens the course list.
			if (valid_coupon > 0)
				baseHandler.sendEmptyMessage(SHARE_COUPON);
			else
			{
				Object[] obj = new Object[] { getString(R.string.no_coupon_warn), null, null, getString(R.string.appointment), getString(R.string.cancel), null };
				baseHandler.obtainMessage(ALERT_DIALOG, APPOINT, 0, obj).sendToTarget();
			}
			break;
		case R.id.sent_packet_layout:
			startActivity(new Intent(this, CouponsSentListActivity.class));
			break;
		case R.id.receive_packet_layout:
			startActivity(new Intent(this, CouponsReceiveListActivity.class));
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Both extras default to true, so an intent without them shows a success toast.
		boolean isSuccess = intent.getBooleanExtra("IS_SUCCESS",true);
		boolean isShow = intent.getBooleanExtra("IS_SHOW",true);
		if (isShow)
		{
			baseHandler.obtainMessage(1010,isSuccess).sendToTarget();
		}
	}
}
