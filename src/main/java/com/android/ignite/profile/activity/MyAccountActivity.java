/*
 * Shows the account page: the masked mobile number, balance, VIP end date and coupon counts, with
 * entries that lead to related screens. Every doResume posts GET_BALANCE. Its handler runs an
 * AsyncTask that calls UserServer.getUserBalance, stores four fields and refreshes the views
 * through initSpareMoneyView and initCouponView, retrying every 2 s on failure. The send-coupon
 * entry either posts SHARE_COUPON, which fetches an envelope and opens CouponShareActivity, or
 * posts message 4443 with a prompt. onNewIntent turns a payment result into a custom toast through
 * message 1010.
 */
package com.android.ignite.profile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.AccountDetailActivity;
import com.android.ignite.activity.RechargeActivity;
import com.android.ignite.appoint.activity.CouponShareActivity;
import com.android.ignite.appoint.activity.CouponsReceiveListActivity;
import com.android.ignite.appoint.activity.CouponsSentListActivity;
import com.android.ignite.appoint.server.CouponServer;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.course.activity.CourseListActivity;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.login.activity.BindMobileActivity;
import com.android.ignite.login.activity.ChangeMobileActivity;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.Session;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 我的账户页
 * 
 */

public class MyAccountActivity extends BaseActivity {
	
	/**
	 * Handling APPOINT opens CourseListActivity with a query built from the city and, when known,
	 * the GPS position.
	 */
	private static final int APPOINT = 44405;
	private static final int GET_BALANCE = 21305;//从服务器获取当前用户的余额
	private static final int SHARE_COUPON = 31305;
	
	/**
	 * The four values below are filled only by a successful GET_BALANCE response and read by the
	 * view-setup methods.
	 */
	private double spare_money;
	private String vip_until = null;
	/**
	 * When greater than zero, the send entry shares a coupon; otherwise it posts the appointment
	 * prompt.
	 */
	private int valid_coupon;//可用的发出去的余额优惠券
	private int receive_coupon;
	
	private TextView vipEndView; //会员到期时间
	private TextView mobileView;//手机号展示
	private TextView spareMoneyView;//账户余额
	private TextView redCouponNum;//本月红包个数
	private TextView receviePacketView;
	private TextView noSendPacket;//是否有红包可发
	
	private View memberLayoutView;//会员相关信息展示
	private View cancelView;//返回区域
	private View mobileLayoutView;//绑定手机号区域
	private View barView; 
	
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account);
		init();
	}


	private void init() {
		cancelView = findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		
		mobileLayoutView = findViewById(R.id.mobile_layout);
		mobileLayoutView.setOnClickListener(this);
		memberLayoutView = findViewById(R.id.member_layout);
		
		findViewById(R.id.send_packet_layout).setOnClickListener(this);
		findViewById(R.id.sent_packet_layout).setOnClickListener(this);//已发礼物
		findViewById(R.id.receive_packet_layout).setOnClickListener(this);
		
		mobileView = (TextView) findViewById(R.id.mobile);
		//设置手机号码展示，中间四位隐藏
		User user = Session.getUser();
		if(user != null){
			String mobile = user.getMobile();
			if(!TextUtils.isEmpty(mobile)){
				// The lookbehind needs three digits before and the lookahead four after, so
				// "13812345678" shows as "138****5678". A number too short to match is shown
				// unchanged.
				mobileView.setText(mobile.replaceAll("(?<=\\d{3})\\d{4}(?=\\d{4})", "****"));
			}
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
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Both extras default to true, so an intent without them shows the success toast.
		boolean isSuccess = intent.getBooleanExtra("IS_SUCCESS", true);
		boolean isShow = intent.getBooleanExtra("IS_SHOW", true);
		if(isShow){
			baseHandler.obtainMessage(1010, Boolean.valueOf(isSuccess)).sendToTarget();
		}
	}
	
	@Override
	protected void doResume() {
		super.doResume();
		// Runs on every resume, so the figures refresh after returning from recharge or coupon
		// screens.
		baseHandler.sendEmptyMessage(GET_BALANCE);//从服务器上获取数据
	}
	
	private void initCouponView(){
		if(valid_coupon > 0){
			redCouponNum.setVisibility(View.VISIBLE);
			noSendPacket.setVisibility(View.INVISIBLE);
			
			String send_packet_txt = getString(R.string.send_packet_num, valid_coupon); 
			redCouponNum.setText(send_packet_txt);
		}else {
			redCouponNum.setVisibility(View.INVISIBLE);
			noSendPacket.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(vip_until)){//开通VIP会员
			vipEndView.setText(R.string.buy_vip);
		}else {
			// Keeps only the text before the first space, e.g. "X Y" becomes "X". The member
			// layout is shown once a date exists and is not hidden again here.
			vip_until = vip_until.replaceAll(" .*$", "");
			vipEndView.setText(vip_until);
			memberLayoutView.setVisibility(View.VISIBLE);
			barView.setVisibility(View.VISIBLE);
		}
		
		if(receive_coupon > 0){
			receviePacketView.setText(getString(R.string.unuse_coupon_argumetn, receive_coupon +""));
			receviePacketView.setVisibility(View.VISIBLE);
		}else{
			receviePacketView.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		final int what = msg.what;
		if (what == APPOINT){
			Intent i = new Intent(getBaseContext(), CourseListActivity.class);
			// For example "city_id=3" becomes "city_id=3&lng=…&lat=…" when a GPS fix is stored.
			String param = "city_id=" + Session.getCity_id();		
			GPSInfo gpsInfo = Session.getGpsInfo();
			if(gpsInfo != null){
				param += "&lng=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
			}
			
			i.putExtra("query_param", param);
			startActivity(i);
		} else if(what == 1010){
			boolean isSuccess = (Boolean) msg.obj;
			int drawableResId;
			String appointResultDesc;

			if(isSuccess){
				drawableResId = R.drawable.appoint_yes;
				appointResultDesc = getString(R.string.pay_success);
			} else {
				drawableResId = R.drawable.appoint_no;
				appointResultDesc = getString(R.string.pay_fail);
			}
			
			LayoutInflater inflater = getLayoutInflater();
			View toastRoot = inflater.inflate(R.layout.activity_appoint_restult, (ViewGroup) findViewById(R.id.root));
			TextView buttonView = (TextView) toastRoot.findViewById(R.id.button);
			TextView descView = (TextView) toastRoot.findViewById(R.id.desc);
			
			buttonView.setBackgroundResource(drawableResId);
			descView.setText(appointResultDesc);
			
			Toast toast = new Toast(getApplicationContext());
			// Gravity 17 is Gravity.CENTER, so the result toast appears in the middle of the
			// screen.
			toast.setGravity(17, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastRoot);
			toast.show();
		}else if(what == SHARE_COUPON){
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();

					try {
						// An IOException becomes the net_exception text. Any other exception's
						// message is passed through TextViewUtil.getString, and the text goes to
						// onPostExecute as the result.
						result.setResult(CouponServer.getTradeEnvelopeGet());
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message = TextViewUtil.getString(getBaseContext(), e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					setProcess(false);
					if (result.isSuccess()) {
						JSONObject obj = (JSONObject) result.getResult();
						double amount = obj.optDouble("amount");
						String link = obj.optString("sharelink");

						Intent i = new Intent(getBaseContext(), CouponShareActivity.class);
						i.putExtra("AMOUNT", amount);
						i.putExtra("EXTRA", obj.toString());
						i.putExtra("LINK", link);
						startActivity(i);
					} else {
						String message = (String) result.getResult();
						// The failure text is posted as message 3333.
						baseHandler.obtainMessage(3333, message).sendToTarget();
					}
				}
				}.execute();
		}else if(what == GET_BALANCE){
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>(){

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						// The error text differs from the coupon task: network failures are
						// wrapped in operate_fail.
						result.setResult(UserServer.getUserBalance());
					} catch (Exception e) {
						result.setSuccess(false);
						if(e instanceof IOException){
							String message = getString(
									R.string.operate_fail,
									getString(R.string.net_exception));
							result.setResult(message);
						}else{
							String message = TextViewUtil.getString(MyAccountActivity.this, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if(result.isSuccess()){
						JSONObject balanceObject = (JSONObject) result.getResult();
						vip_until = balanceObject.optString("vip_until");
						valid_coupon = balanceObject.optInt("envelope_count");
						receive_coupon = balanceObject.optInt("coupon_count");
						spare_money = balanceObject.optDouble("spare_money");
						
						initSpareMoneyView();//设置余额展示
						initCouponView();
					}else{//2秒后重新获取
						// Failure reschedules GET_BALANCE after 2000 ms, and each retry starts a
						// new task, repeating until a call succeeds.
						baseHandler.sendEmptyMessageDelayed(GET_BALANCE, 2000);
					}
				}
				
			}.execute();
		}
	}
	
	private String double2String(double db) {
		// The string form of the double loses only a trailing ".0…", e.g. 12.0 gives "12" while
		// 12.5 stays "12.5".
		String dbStr = db + "";
		return dbStr.replaceAll("\\.0+$", "");
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		Intent i = null;
		
		switch(v.getId()){
		case R.id.cancel:
			finish();
			break;
		case R.id.mobile_layout:
			// A null session user shows a toast and stops here, before getMobile would be called.
			if(Session.getUser() == null){
				IgniteApplication.showToast("用户信息为空，请重新登录");
				break;
			}
			// Both this entry and recharge first require a bound mobile, sending the user to
			// bindMobile when it is empty.
			if(TextUtils.isEmpty(Session.getUser().getMobile())){
				bindMobile();
			}else{
				i = new Intent(this, ChangeMobileActivity.class);
				startActivity(i);
			}
			break;
			
		case R.id.account_num_layout://账户详情
			i = new Intent(this,AccountDetailActivity.class);
			startActivity(i);
			break;
			
		case R.id.recharge_layout:
			if(Session.getUser() == null){
				IgniteApplication.showToast("用户信息为空，请重新登录");
				break;
			}
			String mobile = Session.getUser().getMobile();
			if(TextUtils.isEmpty(mobile)){
				bindMobile();
			}else {
				i = new Intent(getBaseContext(), RechargeActivity.class);
				startActivity(i);
			}
			break;
		case R.id.send_packet_layout://发红包
			if(valid_coupon > 0){
				baseHandler.sendEmptyMessage(SHARE_COUPON);
			}else{
				// The six-slot array has only slots 0, 3 and 4 set; the rest stay null. APPOINT
				// travels as arg1 with message 4443.
				Object[] obj = new Object[6];
				obj[0] = getString(R.string.no_coupon_warn);
				obj[3] = getString(R.string.appointment);
				obj[4] = getString(R.string.cancel);
				baseHandler.obtainMessage(4443, APPOINT, 0, obj).sendToTarget();
			}
			break;
		case R.id.sent_packet_layout://已发礼物
			i = new Intent(this, CouponsSentListActivity.class);
			startActivity(i);
			break;
		case R.id.receive_packet_layout:
			i = new Intent(this, CouponsReceiveListActivity.class);
			startActivity(i);
			break;
			default:
				break;
		}
	}
	
	private void bindMobile(){
		String title = getString(R.string.bind_mobile_title);
		String desc = getString(R.string.bind_mobile_desc);
		String success_desc = getString(R.string.bind_mobile_success);
		Intent i = new Intent(this, BindMobileActivity.class);
		i.putExtra("TITLE", title);
		i.putExtra("DESC", desc);
		i.putExtra("SUCCESS_DESC", success_desc);
		// Request code 5251 is matched in onActivityResult to show the newly bound number.
		startActivityForResult(i, 5251);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is accepted. The returned number is shown as given, without
		// the masking applied in init.
		if(resultCode != RESULT_CANCELED && requestCode == 5251){
			String mobile = data.getStringExtra("MOBILE");
			if(!TextUtils.isEmpty(mobile)){
				mobileView.setText(mobile);
			}
		}
	}

	//设置余额详情
	private void initSpareMoneyView(){
		// The balance goes through double2String before formatting into rmb_argument, so whole
		// amounts show without decimals.
		String spareMoneyStr = getString(R.string.rmb_argument, double2String(spare_money));
		spareMoneyView.setText(spareMoneyStr);
	}
}
