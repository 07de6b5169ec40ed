/*
 * Shows the checkout screen for booking a course: the user can change the quantity, switch an
 * event, a coupon and the account balance on or off, and pick WeChat or Alipay, after which the
 * screen creates the order and hands it to the chosen payment SDK. The starting price data arrives
 * in the intent as a serializable PreCheckEntity.Entity. Each quantity change or switch toggle
 * posts the current choices to trade/appoint/precheck, replaces entity with the response, and
 * reruns initData and initViews. The buy button packs the choices into a JSONObject and sends it
 * through baseHandler as CREATE_APPOINT. handleMessage then creates the order off the main thread
 * and dispatches WEIXIN_PAY or ALIPAY_PAY, and Alipay results return on aliPayHandler, which opens
 * CourseDetailActivity and finishes this screen.
 */
package com.android.ignite.ui.activity.course;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.api.AppointApi;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.course.PayResult;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.model.entity.course.PreCheckEntity;
import com.android.ignite.ui.customView.SwitchView;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.alipay.sdk.app.a_2;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 课程购买界面
 */
public class PurchaseActivity extends BaseActivity {

	/**
	 * Intent extra keys: DATE, SHOP_NAME and COURSE_NAME carry display strings, CLASS_ID and
	 * COURSE_ID carry ints, and EVENT_ICONS carries a serializable Event_icons.
	 */
	public static final String DATE = "DATE";

	public static final String SHOP_NAME = "SHOP_NAME";

	public static final String COURSE_NAME = "COURSE_NAME";

	public static final String CLASS_ID = "CLASS_ID";

	public static final String COURSE_ID = "COURSE_ID";

	public static final String EVENT_ICONS = "EVENT_ICONS";

	/**
	 * Sent as pay_method when an order is created, and compared again in onPostExecute to choose
	 * between WEIXIN_PAY and ALIPAY_PAY.
	 */
	private static final String PAY_METHOD_WEIXIN = "weixin";

	private static final String PAY_METHOD_ALIPAY = "alipay";

	private static final int TYPE_MEMBER = 1;

	private static final int TYPE_COURSE = 2;

	/**
	 * Message codes handled in handleMessage: CREATE_APPOINT starts order creation, and the other
	 * two launch the matching payment.
	 */
	public static final int WEIXIN_PAY = 2580;

	public static final int ALIPAY_PAY = 2590;

	public static final int CREATE_APPOINT = 1580;

	/**
	 * Current payment method; it starts as WeChat and changes only in selectWeixin and
	 * selectAlipay.
	 */
	String pay_method = PAY_METHOD_WEIXIN;

	/**
	 * Order type sent to createOrder; purchaseCourse sets it to TYPE_COURSE on every initViews, so
	 * the TYPE_MEMBER start value is replaced before any order can be placed.
	 */
	private int type = TYPE_MEMBER;

	/**
	 * Copied from entity.type; it only decides whether ptIconView is shown.
	 */
	private int course_type = TYPE_MEMBER;

	/**
	 * 0 means no coupon; initData overwrites it only when a response contains a coupon, so a later
	 * precheck without one keeps the previous id.
	 */
	private int coupon_id = 0;;

	private String coupon_price = null;

	private String course_price;

	/**
	 * Latest precheck data: first taken from the DATA intent extra, then replaced by each
	 * successful precheck response.
	 */
	PreCheckEntity.Entity entity;

	/**
	 * Switch states for coupon, event and balance; when a switch is off, preCheck sends -1 for
	 * that field and onClick leaves the key out of the order JSON.
	 */
	boolean useCoupon = true;

	/**
	 * Quantity, never below 1; the plus button raises it before its precheck, and a failed
	 * precheck started by plus lowers it again.
	 */
	int buyNum = 1;

	private int course_id;

	private int class_id;

	/**
	 * Set from entity.event in initEventView and kept as is when a later response has no event.
	 */
	private int event_id;

	public String date;

	private ShopAndCourseListEntity.Event_icons event_icons;

	private double spare_money;

	boolean useEvent = true;

	private TextView couponTv;

	private View noCouponView;

	private SwitchView couponSwitchView;

	private SwitchView eventSwitchView;

	private SwitchView accountSwitchView;

	private View accountEmptyDescView;

	private TextView accountView;

	private TextView coursePriceView;

	private TextView courseNameView;

	private ImageView ptIconView;

	private TextView shopNameView;

	private TextView ptDateView;

	private View promoLayoutView;

	private View promolineView;

	private TextView promoTitleView;

	private TextView alipayBuyIconView;

	private TextView wechatIconView;

	private TextView appoint_and_buy_view;

	private TextView needPayAmountView;

	private TextView allbuyNumView;

	ImageButton minusView;

	private TextView numView;

	private ImageButton plusView;

	private TextView totalPayView;

	private ImageView zheView;

	private ImageView songView;

	private ImageView jianView;

	private ImageView cuView;

	/**
	 * Greys out and disables the buy button while leaving its listener attached; enabledAppoint
	 * restores the colour and the enabled state.
	 */
	private void disabledAppoint() {
		appoint_and_buy_view.setEnabled(false);
		appoint_and_buy_view.setBackgroundColor(getResources().getColor(
				R.color.light_gray));
	}

	/**
	 * Drops an all-zero fraction from the default double text: 12.0 becomes "12.0" and then "12",
	 * while 12.5 stays "12.5".
	 */
	private String double2String(double d) {
		return (d + "").replaceAll("\\.0+$", "");
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_purchase);

		// The DATA extra is required, since initData and initViews read entity fields directly.
		entity = (PreCheckEntity.Entity) getIntent().getSerializableExtra(
				"DATA");
		course_id = getIntent().getIntExtra(COURSE_ID, 0);
		class_id = getIntent().getIntExtra(CLASS_ID, 0);
		date = getIntent().getStringExtra(DATE);
		event_icons = (ShopAndCourseListEntity.Event_icons) getIntent()
				.getSerializableExtra(EVENT_ICONS);
		// findViews must run first because initData and initViews write into those views, and
		// initData fills the price fields that initViews reads.
		findViews();
		initData();
		initViews();
		// selectWeixin sets the initial highlight, and enabledAppoint is where the buy button gets
		// its click listener.
		selectWeixin();
		enabledAppoint();
		initEventIcons();
	}

	/**
	 * Used at start-up and again after a failed order or a missing WeChat app, undoing
	 * disabledAppoint.
	 */
	final void enabledAppoint() {
		int orangeColor = getResources().getColor(R.color.orange);
		appoint_and_buy_view.setBackgroundColor(orangeColor);
		appoint_and_buy_view.setOnClickListener(this);
		appoint_and_buy_view.setEnabled(true);
	}

	private void findViews() {
		// These three route to this activity's onClick; appoint_and_buy is wired up later in
		// enabledAppoint.
		findViewById(R.id.discard).setOnClickListener(this);
		findViewById(R.id.alipay_layout).setOnClickListener(this);
		findViewById(R.id.wechat_layout).setOnClickListener(this);

		noCouponView = findViewById(R.id.no_coupon);
		couponTv = (TextView) findViewById(R.id.couponTv);

		couponSwitchView = (SwitchView) findViewById(R.id.coupon_switch);
		// All three switches start on, matching the true defaults of useCoupon, useSpareMoney and
		// useEvent.
		couponSwitchView.setIsOnState(true);
		accountEmptyDescView = findViewById(R.id.account_empty);
		accountSwitchView = (SwitchView) findViewById(R.id.switchview_account);
		accountSwitchView.setIsOnState(true);
		accountView = (TextView) findViewById(R.id.account);
		coursePriceView = (TextView) findViewById(R.id.course_price);
		courseNameView = (TextView) findViewById(R.id.course_name);
		ptIconView = (ImageView) findViewById(R.id.pt_icon);
		shopNameView = (TextView) findViewById(R.id.shop_name);
		ptDateView = (TextView) findViewById(R.id.pt_date);

		promoLayoutView = findViewById(R.id.promo_layout);
		promolineView = findViewById(R.id.promo_line);
		promoTitleView = (TextView) findViewById(R.id.promoTv);
		eventSwitchView = (SwitchView) findViewById(R.id.promo_switch);
		eventSwitchView.setIsOnState(true);

		alipayBuyIconView = (TextView) findViewById(R.id.alipay_buy);
		wechatIconView = (TextView) findViewById(R.id.wechat_buy);

		appoint_and_buy_view = (TextView) findViewById(R.id.appoint_and_buy);

		needPayAmountView = (TextView) findViewById(R.id.need_pay_amount);

		allbuyNumView = (TextView) findViewById(R.id.all_num);
		numView = (TextView) findViewById(R.id.num);

		minusView = (ImageButton) findViewById(R.id.minus);
		totalPayView = (TextView) findViewById(R.id.total);
		minusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Already at 1: nothing changes and no precheck is sent.
				if (buyNum <= 1) {
					buyNum = 1;
					return;
				}
				buyNum--;
				if (buyNum <= 1) {
					buyNum = 1;
				}
				// After a step such as 2 -> 1 the minus icon turns disabled; this precheck passes
				// false, so a failure does not undo the decrement.
				if (buyNum == 1) {
					minusView.setImageResource(R.drawable.minus_disabled);
				}
				preCheck();
			}
		});
		plusView = (ImageButton) findViewById(R.id.plus);
		plusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count goes up first so the precheck asks for the new quantity;
				// preCheck(true) lowers it again if the request fails, e.g. 3 -> 4 and back to 3.
				buyNum++;
				minusView.setImageResource(R.drawable.minus_available);
				preCheck(true);
			}
		});

		zheView = (ImageView) findViewById(R.id.zheImg);
		songView = (ImageView) findViewById(R.id.songImg);
		jianView = (ImageView) findViewById(R.id.jianImg);
		cuView = (ImageView) findViewById(R.id.cuImg);
	}

	/**
	 * Shows buyNum in both the total count and the stepper; it runs from initViews and after every
	 * precheck finishes, whether or not it succeeded.
	 */
	final void initBuyNumView() {
		allbuyNumView.setText(buyNum + "");
		numView.setText(buyNum + "");
	}

	private void initCouponView() {
		// Without a coupon the switch is hidden but useCoupon keeps its value, so preCheck still
		// sends coupon_id 0 rather than -1.
		if (coupon_id == 0) {
			noCouponView.setVisibility(View.VISIBLE);
			couponSwitchView.setVisibility(View.GONE);
			couponTv.setVisibility(View.GONE);
		} else {
			noCouponView.setVisibility(View.GONE);
			couponSwitchView.setVisibility(View.VISIBLE);
			couponTv.setVisibility(View.VISIBLE);
			String couponAmountDesc = getString(R.string.coupon_amount_argument,
					coupon_price);
			couponTv.setText(couponAmountDesc);
			// Toggling reruns the precheck, with the coupon id sent or replaced by -1.
			couponSwitchView.setSwitchCallback(new SwitchView.SwitchCallback() {

				@Override
				public void onSwitch(boolean isOnState) {
					useCoupon = isOnState;
					preCheck();
				}
			});
		}
	}
	
	/**
	 * Copies the price fields out of entity; it runs before initViews both at start-up and after
	 * each successful precheck.
	 */
	final void initData(){
		if (entity.coupon != null) {
			coupon_id = entity.coupon.id;
			coupon_price = entity.coupon.price;
		}
		course_price = entity.price;
		course_type = entity.type;
		spare_money = entity.spare_money;
	}

	private void initEventIcons() {
		// Without the extra, the four icons keep whatever visibility the layout gives them.
		if (event_icons != null) {
			if (event_icons.zhe) {
				zheView.setVisibility(View.VISIBLE);
			} else {
				zheView.setVisibility(View.GONE);
			}
			if (event_icons.song) {
				songView.setVisibility(View.VISIBLE);
			} else {
				songView.setVisibility(View.GONE);
			}
			if (event_icons.jian) {
				jianView.setVisibility(View.VISIBLE);
			} else {
				jianView.setVisibility(View.GONE);
			}
			if (event_icons.cu) {
				cuView.setVisibility(View.VISIBLE);
			} else {
				cuView.setVisibility(View.GONE);
			}
		}
	}

	private void initEventView() {
		if (entity.event != null) {
			event_id = entity.event.id;
		}
		// When the response has no event but event_id is already non-zero, neither branch runs and
		// the promo row stays as it was.
		if (event_id == 0) {
			promoLayoutView.setVisibility(View.GONE);
			promolineView.setVisibility(View.GONE);
		} else if (entity.event != null) {
			promoLayoutView.setVisibility(View.VISIBLE);
			promolineView.setVisibility(View.VISIBLE);
			promoTitleView.setText(entity.event.title);
		}
		// The switch callback is attached even when the promo row is hidden.
		eventSwitchView.setSwitchCallback(new SwitchView.SwitchCallback() {

			@Override
			public void onSwitch(boolean isOnState) {
				useEvent = isOnState;
				preCheck();
			}
		});
	}

	private void initPurchaseView() {
		coursePriceView.setText(course_price + "元");
		// Name, shop and date are read from the intent each time, so after a precheck only the
		// price and the course icon can change here.
		String courseName = getIntent().getStringExtra(COURSE_NAME);
		if (!TextUtils.isEmpty(courseName)) {
			courseNameView.setText(courseName);
		}
		if (course_type == TYPE_COURSE) {
			ptIconView.setVisibility(View.VISIBLE);
		} else {
			ptIconView.setVisibility(View.GONE);
		}
		String shopName = getIntent().getStringExtra(SHOP_NAME);
		// An empty shop name hides the row; a non-empty one only sets the text and does not make
		// the row visible again.
		if (TextUtils.isEmpty(shopName)) {
			shopNameView.setVisibility(View.GONE);
		} else {
			shopNameView.setText(shopName);
		}
		String date = getIntent().getStringExtra(DATE);
		ptDateView.setText(date);
	}

	private void initSpareMoneyView() {
		String accountNumberDesc = getString(R.string.account_num_argument,
				double2String(spare_money));
		accountView.setText(accountNumberDesc);
		accountSwitchView.setSwitchCallback(new SwitchView.SwitchCallback() {

			@Override
			public void onSwitch(boolean isOnState) {
				useSpareMoney = isOnState;
				preCheck();
			}
		});
		// A zero or negative balance hides the switch, but useSpareMoney keeps its value, so
		// preCheck still sends the balance.
		if (spare_money <= 0) {
			accountEmptyDescView.setVisibility(View.VISIBLE);
			accountSwitchView.setVisibility(View.GONE);
			accountView.setVisibility(View.GONE);
		} else {
			accountEmptyDescView.setVisibility(View.GONE);
			accountSwitchView.setVisibility(View.VISIBLE);
			accountView.setVisibility(View.VISIBLE);
		}
	}

	final void initViews() {
		// total_price is shown as the server gives it; quantity and discounts are not calculated
		// locally.
		totalPayView.setText(getString(R.string.rmb_argument, entity.total_price));
		initPurchaseView();
		// Sets the order type and shows the server's need_pay amount.
		purchaseCourse();
		initEventView();
		initCouponView();
		initSpareMoneyView();
		initBuyNumView();
		// Reselecting the current method refreshes its highlight against the new need_pay.
		if (PAY_METHOD_WEIXIN.equals(pay_method)) {
			selectWeixin();
		} else if (PAY_METHOD_ALIPAY.equals(pay_method)) {
			selectAlipay();
		}
	}

	final void preCheck() {
		preCheck(false);
	}
	
	/**
	 * Shows a progress dialog and posts the current choices to the precheck endpoint; on success
	 * the response replaces entity and the screen is rebuilt from it.
	 */
	final void preCheck(final boolean checkBuyNum) {
		showDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("course_id", course_id + "");
		params.put("class_id", class_id + "");
		params.put("quantity", buyNum + "");
		if (useEvent) {
			params.put("event_id", event_id + "");
		} else {
			params.put("event_id", "-1");
		}
		if (useCoupon) {
			params.put("coupon_id", coupon_id + "");
		} else {
			params.put("coupon_id", "-1");
		}
		if (useSpareMoney) {
			params.put("use_spare_money", spare_money + "");
		} else {
			params.put("use_spare_money", "-1");
		}
		SignedHttpClient.requestPost("trade/appoint/precheck", params,new JsonResponseHandler() {
					// Becomes true only once the response has been parsed into entity; a parse
					// error leaves it false.
					private boolean success;
					@Override
					public void onFinish() {
						super.onFinish();
						dismissDialog();
						// A failed request started by the plus button undoes that increment, never
						// going below 1.
						if(!success && checkBuyNum){
							buyNum--;
							if(buyNum <= 1){
								buyNum = 1;
							}
						}
						initBuyNumView();
					}
					@Override
					public void onSuccess(String content) {
						try {
							Gson gson = IgniteApplication.getGson();
							PreCheckEntity entityWrapper = gson.fromJson(content, PreCheckEntity.class);
							entity = entityWrapper.data;
							success = true;
							initData();
							initViews();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PurchaseActivity.this, R.string.data_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private void purchaseCourse() {
		type = TYPE_COURSE;
		String realPayDesc = getString(R.string.rmb_argument, entity.need_pay);
		needPayAmountView.setText(realPayDesc);
	}

	private void selectAlipay() {
		pay_method = PAY_METHOD_ALIPAY;
		// need_pay is a numeric string; the pressed background shows only when something is left
		// to pay, so "0" keeps both buttons normal.
		if (entity != null && Double.parseDouble(entity.need_pay) > 0) {
			alipayBuyIconView.setBackgroundResource(R.drawable.buy_press);
		}else {
			alipayBuyIconView.setBackgroundResource(R.drawable.buy_normal);
		}
		wechatIconView.setBackgroundResource(R.drawable.buy_normal);
	}

	private void selectWeixin() {
		pay_method = PAY_METHOD_WEIXIN;
		if (entity != null && Double.parseDouble(entity.need_pay) > 0) {
			wechatIconView.setBackgroundResource(R.drawable.buy_press);
		}else {
			wechatIconView.setBackgroundResource(R.drawable.buy_normal);
		}
		alipayBuyIconView.setBackgroundResource(R.drawable.buy_normal);
	}

	@Override
	protected void doPause() {
		super.doPause();
		baseHandler.sendEmptyMessage(2223);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		final int what = msg.what;
		// Here msg.obj is the order_info JSONObject built in the CREATE_APPOINT task.
		if (what == WEIXIN_PAY) {
			IWXAPI api = WXAPIFactory.createWXAPI(getBaseContext(),
	                "YOUR_WECHAT_APP_ID", false);
			// Without WeChat installed, the dialog's confirm button re-enables the buy button so
			// the user can try again.
			if (!api.isWXAppInstalled()) {
				dismissDialog();
				new CustomAlertDialog(PurchaseActivity.this, CustomAlertDialog.DialogStyle.CONFIRM).setMessage(
						"您尚未安装微信").setNeutralButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								enabledAppoint();
							}
						}).show();
				return;
			}else {
				JSONObject data = (JSONObject) msg.obj;
				PayReq payReq = new PayReq();
				payReq.appId = data.optString("appid");
				payReq.partnerId = data.optString("partnerid");
				payReq.prepayId = data.optString("prepayid");
				payReq.packageValue = data.optString("package");
				payReq.nonceStr = data.optString("noncestr");
				payReq.timeStamp = data.optString("timestamp");
				payReq.sign = data.optString("sign");
				// extData carries the whole order_info, including course_id, class_id, appoint_id,
				// order_id and FORWARD_TYPE, which were added during order creation.
				payReq.extData = data.toString();
				api.sendReq(payReq);
			}
		} else if (what == ALIPAY_PAY) {
			// aliPay reads aliPayOrderInfo from the field, not from msg.obj.
			aliPay();
		} else if (what == CREATE_APPOINT) {
			// obj comes from onClick with switched-off keys absent, so optInt reads coupon_id and
			// event_id as 0 and optDouble reads spare_money as NaN.
			final JSONObject obj = (JSONObject) msg.obj;
			new AsyncTask<Void, Void, Result>() {
				private boolean needPay = false;
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						// These locals shadow the fields, so the order uses the values captured
						// when the button was clicked.
						int course_id = obj.optInt("course_id");
						int class_id = obj.optInt("class_id");
						int type = obj.optInt("type");
						int coupon_id = obj.optInt("coupon_id");
						double spare_money = obj.optDouble("spare_money");
						String pay_method = obj.optString("pay_method");
						String comment = obj.optString("comment");
						int event_id = obj.optInt("event_id");
						JSONObject response = AppointApi.createOrder(course_id,
								class_id, type, coupon_id, pay_method, comment, spare_money,
								buyNum, event_id);
						int appoint_id = response.optInt("id");
						order_id = response.optInt("order_id");
						int status = response.optInt("status");
						if (status == 0) {// 待支付
							needPay = true;
							// Alipay gets order_info as a string kept in a field, while WeChat
							// gets it as an object returned in the Result.
							if (pay_method.equals(PAY_METHOD_ALIPAY)) {
								aliPayOrderInfo = response
										.optString("order_info");
							} else {
								JSONObject order_info = response
										.optJSONObject("order_info");
								order_info.put("course_id", course_id);
								order_info.put("class_id", class_id);
								order_info.put("appoint_id", appoint_id);
								order_info.put("order_id", order_id);
								order_info.put("FORWARD_TYPE", 1520);
								result.setResult(order_info);
							}
						} else {
							// Nothing to pay: the detail screen opens on the main thread through
							// baseHandler.post with IS_SUCCESS and IS_SHOW true, and onPostExecute
							// then does nothing more.
							needPay = false;
							baseHandler.post(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(getBaseContext(),
											CourseDetailActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("IS_SUCCESS", true);
									intent.putExtra("IS_SHOW", true);
									startActivity(intent);
								}
							});
						}
					} catch (Exception e) {
						// Any exception becomes a failed Result whose message is chosen by the
						// exception type.
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else if (e instanceof APPException) {
							result.setResult(e.getMessage());
						} else {
							result.setResult(getString(R.string.data_error));
						}
						ErrorLogger.log(e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// Only an order that still needs payment goes on to a payment message; the
					// no-payment case was already handled in doInBackground.
					if (result.isSuccess()) {
						if (needPay) {
							int msg = WEIXIN_PAY;
							// This reads the pay_method stored in obj, so it follows the method
							// the order was placed with.
							String pay_method = obj.optString("pay_method");
							if (PAY_METHOD_WEIXIN.equals(pay_method)) {
								msg = WEIXIN_PAY;
							} else if (PAY_METHOD_ALIPAY.equals(pay_method)) {
								msg = ALIPAY_PAY;
							}
							baseHandler.obtainMessage(msg,
									result.getResult()).sendToTarget();
						} 
					} else {
						// On failure the dialog closes, the button is re-enabled, and the error
						// text goes to baseHandler as message 3333.
						dismissDialog();
						enabledAppoint();
						String message = (String) result.getResult();
						baseHandler.obtainMessage(3333,
								message).sendToTarget();
					}
				}

			}.execute();
		}
	}

	/**
	 * Written by the CREATE_APPOINT background task before onPostExecute posts ALIPAY_PAY, so it
	 * is set by the time aliPay reads it.
	 */
	String aliPayOrderInfo;

	@SuppressLint("HandlerLeak")
	Handler aliPayHandler = new Handler() {
		// This handler belongs to the thread that created the activity, so it can show toasts and
		// start activities.
		public void handleMessage(Message msg) {
			boolean success = false;
			PayResult payResult = new PayResult((String) msg.obj);
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// Only status 9000 counts as success; 8000 shows a toast and 6001 also cancels the
			// order, but every status reaches the detail screen below.
			if (TextUtils.equals(resultStatus, "9000")) {
				success = true;
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(PurchaseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
						.show();
			} else {

				if (TextUtils.equals(resultStatus, "6001")) {// 取消支付
					// Cancels by order_id in the background; a failure is recorded in the Result
					// and not shown to the user.
					new AsyncTask<Void, Void, Result>() {

						@Override
						protected Result doInBackground(Void... params) {
							Result result = new Result();
							try {
								AppointApi.cancelAppoint(order_id);
							} catch (Exception e) {
								result.setSuccess(false);
							}
							return result;
						}

					}.execute();
				} 
			} 
			// IS_SHOW is false here, unlike the no-payment path, and this screen finishes
			// afterwards.
			Intent intent = new Intent(getBaseContext(),
					CourseDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("IS_SUCCESS", success);
			intent.putExtra("IS_SHOW", false);
			startActivity(intent);
			finish();
		}
	};
	/**
	 * Order id from createOrder, written on the AsyncTask thread and later used by aliPayHandler
	 * to cancel the order on status 6001.
	 */
	int order_id;
	boolean useSpareMoney = true;

	private void aliPay() {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// The SDK call returns its result string only when it finishes, so it runs on its
				// own thread and the string is passed to aliPayHandler with what 0.
				a_2 alipay = new a_2(
						PurchaseActivity.this);
				String result = alipay.a(aliPayOrderInfo);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				aliPayHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.discard) {
			finish();
		} else if (id == R.id.appoint_and_buy) {
			baseHandler.sendEmptyMessage(1111);
			// The button is disabled right away, so a second tap can't place another order until a
			// failure path calls enabledAppoint.
			disabledAppoint();
			JSONObject obj = new JSONObject();
			try {
				// The ids are read again from the intent and the rest come from current fields;
				// each switched-off option is left out of obj.
				int course_id = getIntent().getIntExtra(COURSE_ID, 0);
				int class_id = getIntent().getIntExtra(CLASS_ID, 0);
				obj.put("course_id", course_id);
				obj.put("class_id", class_id);
				obj.put("type", type);
				obj.put("pay_method", pay_method);
				if (useCoupon) {
					obj.put("coupon_id", coupon_id);
				}
				if (useSpareMoney) {
					obj.put("spare_money", spare_money);
				}
				if (useEvent) {
					obj.put("event_id", event_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Order creation continues in the CREATE_APPOINT branch of handleMessage.
			baseHandler.obtainMessage(CREATE_APPOINT, obj).sendToTarget();
		} else if (id == R.id.alipay_layout) {
			selectAlipay();
		} else if (id == R.id.wechat_layout) {
			selectWeixin();
		}
	}
}
