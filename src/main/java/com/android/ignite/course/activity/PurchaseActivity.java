/*
 * Runs a course checkout screen. It shows price, discount, balance and amount due from a server
 * precheck, lets the user change the quantity, switch the event, coupon and balance on or off, and
 * pick WeChat Pay or Alipay. Each quantity change or switch calls preCheck, whose response
 * replaces entity and reruns initData and initViews, so the figures on screen follow the latest
 * successful precheck. The buy button packs the choices into a JSON object and posts
 * CREATE_APPOINT to baseHandler. handleMessage then creates the order on a background task and
 * dispatches WEIXIN_PAY or ALIPAY_PAY, and Alipay outcomes return through aliPayHandler.
 */
package com.android.ignite.course.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.appoint.server.AppointServer;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.bo.PayResult;
import com.android.ignite.course.entity.PreCheckEntity;
import com.android.ignite.customView.SwitchView;
import com.android.ignite.customView.SwitchView.SwitchCallback;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.register.bo.Result;
import com.android.ignite.util.log.LogManager;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {

    private TextView numView;

    private ImageButton minusView;

    private ImageButton plusView;

    public static final String DATE = "DATE";

    public static final String COURSE_NAME = "COURSE_NAME";

    public static final String COURSE_ID = "COURSE_ID";

    public static final String CLASS_ID = "CLASS_ID";

    public static final String SHOP_NAME = "SHOP_NAME";

    /**
     * Message codes for handleMessage: WEIXIN_PAY and ALIPAY_PAY start the matching payment SDK,
     * and CREATE_APPOINT creates the order on the server first.
     */
    public static final int WEIXIN_PAY = 2580;

    public static final int ALIPAY_PAY = 2590; //支付宝

    public static final int CREATE_APPOINT = 1580;

    private static final String PAY_METHOD_WEIXIN = "weixin";

    private static final String PAY_METHOD_ALIPAY = "alipay";

    private TextView coursePriceView;

    private TextView courseNameView;

    private ImageView ptIconView;

    private TextView alipayBuyIconView;

    private TextView wechatIconView;

    private String course_price;

    /**
     * Decides whether the pt icon is shown; initData overwrites it from the precheck data on every
     * refresh.
     */
    private int course_type = TYPE_MEMBER;

    private TextView shopNameView;

    private TextView ptDateView;

    private TextView accountView;

    private SwitchView accountSwitchView;

    private TextView appoint_and_buy_view;

    /**
     * Precheck data passed in the "DATA" extra, replaced by each successful preCheck response.
     * initData, initViews and the selectors read it, so it must be non-null before doCreate calls
     * them.
     */
    private PreCheckEntity.Entity entity;

    private TextView totalPayView;

    private TextView needPayAmountView;

    private View accountEmptyDescView;

    private SwitchView couponSwitchView;

    private View promolineView; //优惠活动线条


    private View promoLayoutView; //优惠活动

    private SwitchView eventSwitchView;

    private TextView allbuyNumView;

    /**
     * Chosen payment method, sent as "pay_method" when the order is created; WeChat is selected by
     * default.
     */
    private String pay_method = PAY_METHOD_WEIXIN;

    private static final int TYPE_MEMBER = 1;

    private static final int TYPE_COURSE = 2;



    private int course_id;

    private int class_id;

    /**
     * Order id returned by the order-creation call; aliPayHandler uses it to ask the server to
     * cancel the order.
     */
    private int order_id;

    /**
     * Stays 0 when no event has been seen, which hides the promotion row; it is only overwritten
     * when entity.event is non-null.
     */
    private int event_id;

    public String date;

    /**
     * Sent as "type" in the order request; purchaseCourse sets it to TYPE_COURSE on every
     * initViews pass, so that is the value any order carries.
     */
    private int type = TYPE_MEMBER;

    private int coupon_id =0;

    private String coupon_price = null;

    private TextView couponTv;

    private View noCouponView;

    /**
     * The three use flags match their switches, which findViews turns on, so all three start as
     * true. preCheck sends "-1" for a switched-off option, while the buy click simply leaves the
     * key out.
     */
    private boolean useCoupon = true;

    /**
     * Quantity, kept at 1 or more by the minus handler and the rollback in preCheck.
     */
    private int buyNum = 1;

    private boolean useEvent = true;

    /**
     * Created on the main thread, so handleMessage runs there even though aliPay sends from a
     * worker thread; msg.what is ignored and msg.obj must be the raw result string from
     * PayTask.pay.
     */
    private Handler aliPayHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((String) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            payResult.getResult();// 同步返回需要验证的信息
            String resultInfo = payResult.getResultStatus();
            boolean isSuccess = false;
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                isSuccess = true;
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            } else {
                isSuccess = false;
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultInfo, "8000")) {
                    Toast.makeText(PurchaseActivity.this,
                            "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.equals(resultInfo, "6001")){
                    new AsyncTask<Void, Void, Result>() {

                        @Override
                        protected Result doInBackground(Void... params) {
                            Result result = new Result();
                            try {
                                AppointServer.tradeOrderCancel(order_id);
                            } catch (Exception e) {
                                result.setSuccess(false);
                            }
                            return result;
                        }
                    }.execute();
                }
            }
            // Every outcome, including 8000 and 6001, leads back to the course detail screen.
            // CLEAR_TOP reuses an existing instance on the stack, and IS_SUCCESS carries whether
            // the status was 9000.
            Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IS_SUCCESS", isSuccess);
            intent.putExtra("IS_SHOW", false);
            startActivity(intent);
            finish();
        };
    };

    private String aliPayOrderInfo;

    private boolean useSpareMoney = true;



    private double spare_money;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews, and findViews must run before initData and
        // initViews because they write into the views it looks up.
        setContentView(R.layout.activity_purchase);

        entity = (PreCheckEntity.Entity) getIntent().getSerializableExtra("DATA");
        course_id =getIntent().getIntExtra(COURSE_ID,0);
        class_id = getIntent().getIntExtra(CLASS_ID,0);
        date = getIntent().getStringExtra(DATE);

        findViews();
        initData();
        initViews();
        selectWeixin();
        enabledAppoint();
    }

    private void findViews() {
        findViewById(R.id.discard).setOnClickListener(this);


        findViewById(R.id.alipay_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);



        noCouponView = findViewById(R.id.no_coupon);
        couponTv = (TextView) findViewById(R.id.couponTv);
        couponSwitchView = (SwitchView) findViewById(R.id.coupon_switch);
        // Switches start on to match the default true values of useCoupon, useSpareMoney and
        // useEvent.
        couponSwitchView.setIsOnState(true);
        accountEmptyDescView = findViewById(R.id.account_empty); //  没有余额时显示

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




        allbuyNumView = (TextView) findViewById(R.id.all_num); //也是setText
        numView = (TextView) findViewById(R.id.num); //这是setText用的
        minusView = (ImageButton) findViewById(R.id.minus);
        totalPayView = (TextView) findViewById(R.id.total);

        minusView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At 1 nothing happens and no precheck is sent. From 3 a tap gives 2 and a
                // precheck; from 2 it gives 1, greys the icon and prechecks.
                if (buyNum <= 1) {
                    buyNum = 1;
                } else {
                    buyNum--;
                    if (buyNum <= 1) {
                        buyNum = 1;
                    }

                    if (buyNum == 1) {
                        minusView.setImageResource(R.drawable.minus_disabled);
                    }

                    // Called without a rollback flag, so a failed precheck leaves the lowered
                    // quantity in place.
                    preCheck();
                }
            }
        });
        plusView = (ImageButton) findViewById(R.id.plus);
        plusView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // There is no upper limit here; the server decides, and preCheck(true) undoes this
                // increment if the precheck fails.
                buyNum++;
                minusView.setImageResource(R.drawable.minus_available);

                preCheck(true);
            }
        });
    }

    /**
     * Copies precheck values into fields. The coupon is only read when present, so a later
     * response without a coupon keeps the previous coupon_id and coupon_price.
     */
    private void initData() {
        if(entity.coupon!=null) {
            coupon_id = entity.coupon.id;
            coupon_price = entity.coupon.price;
        }
        course_price = entity.price;
        course_type = entity.type;
        spare_money = entity.spare_money;
    }

    /**
     * Runs once from doCreate and again after each successful precheck, rebuilding every section
     * from the current entity and reapplying the selected payment method's highlight.
     */
    private void initViews() {
        totalPayView.setText(getString(R.string.rmb_argument, entity.total_price));
        initPurchaseView();
        purchaseCourse();
        initEventView();
        initCouponView();

        initSpareMoneyView();
        initBuyNumView();

        if (PAY_METHOD_WEIXIN.equals(pay_method)) {
            selectWeixin();
        } else if (PAY_METHOD_ALIPAY.equals(pay_method)) {
            selectAlipay();
        }
    }

    private void initBuyNumView() {
        allbuyNumView.setText(""+buyNum);
        numView.setText(""+buyNum);
    }

    private void enabledAppoint() {
        int enabledColor = getResources().getColor(R.color.orange);
        appoint_and_buy_view.setBackgroundColor(enabledColor);
        appoint_and_buy_view.setOnClickListener(this);
        appoint_and_buy_view.setEnabled(true);
    }

    private void initPurchaseView() {
        // The price is shown as sent by the server, with the yuan suffix appended.
        coursePriceView.setText(course_price + "元");

        String course_name = getIntent().getStringExtra(COURSE_NAME);
        if (!TextUtils.isEmpty(course_name)) {
            courseNameView.setText(course_name);
        }

        if (course_type == TYPE_COURSE) {
            ptIconView.setVisibility(View.VISIBLE);
        } else {
            ptIconView.setVisibility(View.GONE);
        }

        String shopName = getIntent().getStringExtra(SHOP_NAME);
        // With no shop name the row is hidden, not left blank.
        if (TextUtils.isEmpty(shopName)) {
            shopNameView.setVisibility(View.GONE);
        } else {
            shopNameView.setText(shopName);
        }

        String date = getIntent().getStringExtra(DATE);
        ptDateView.setText(date);
    }

    /**
     * Runs on baseHandler's thread for the three payment codes; other codes go to the base class
     * through super.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (what == WEIXIN_PAY) {
            final String weChatAppId = "YOUR_WECHAT_APP_ID";
            // The third argument to createWXAPI disables signature checking, and the same api
            // object does both the installation check and the request.
            IWXAPI api = WXAPIFactory.createWXAPI(getBaseContext(), weChatAppId, false);
            boolean isWXAppInstalled = api.isWXAppInstalled();
            if (!isWXAppInstalled) {
                // Without WeChat no request is sent; the progress dialog is closed and the alert's
                // button re-enables the buy button so the user can choose Alipay.
                dismissDialog();
                new CustomAlertDialog(this, CustomAlertDialog.DialogStyle.CONFIRM)
                        .setMessage("您尚未安装微信")
                        .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                enabledAppoint();
                            }
                        })
                        .show();
            } else {
                // msg.obj is the order_info JSON from CREATE_APPOINT, and its keys map one to one
                // onto PayReq fields.
                JSONObject obj = (JSONObject) msg.obj;

                PayReq request = new PayReq();
                request.appId = obj.optString("appid");
                request.partnerId = obj.optString("partnerid");
                request.prepayId = obj.optString("prepayid");
                request.packageValue = obj.optString("package");
                request.nonceStr = obj.optString("noncestr");
                request.timeStamp = obj.optString("timestamp");
                request.sign = obj.optString("sign");
                // extData carries the whole JSON, including the course, class, appoint and order
                // ids added in CREATE_APPOINT, along with the payment request.
                request.extData = obj.toString();
                api.sendReq(request);
            }
        } else if (what == ALIPAY_PAY) {
            aliPay();
        } else if (what == CREATE_APPOINT) {
            final JSONObject obj = (JSONObject) msg.obj;
            new AsyncTask<Void, Void, Result>() {

                private boolean needPay = false;



                @Override
                protected Result doInBackground(Void... params) {
                    Result result = new Result();
                    try {
                        // Values come from the object built in onClick, and keys left out there
                        // read as defaults here: optInt gives 0 for coupon_id and event_id,
                        // optDouble gives NaN for spare_money, and optString gives an empty
                        // comment.
                        int course_id = obj.optInt("course_id");
                        int class_id = obj.optInt("class_id");
                        int type = obj.optInt("type");

                        int coupon_id = obj.optInt("coupon_id");

                        double spare_money = obj.optDouble("spare_money");

                        String pay_method = obj.optString("pay_method");
                        String comment = obj.optString("comment");

                        int event_id = obj.optInt("event_id");

                        JSONObject resultObj = AppointServer.getTradeAppointCreate(course_id, class_id, type, coupon_id, pay_method, comment, spare_money, buyNum,event_id);
                        int appoint_id = resultObj.optInt("id");
                        order_id = resultObj.optInt("order_id");
                        int status = resultObj.optInt("status");
                        // Status 0 means the order still needs payment; any other status is
                        // treated as finished with nothing to pay.
                        if (status == 0) {
                            needPay = true;
                            if (pay_method.equals(PAY_METHOD_ALIPAY)) {
                                // For Alipay the order info is a string kept in a field for aliPay
                                // to read, so the Result carries no payload; for WeChat it is a
                                // JSON object returned as the Result.
                                aliPayOrderInfo = resultObj.optString("order_info");
                            } else {
                                JSONObject orderInfo = resultObj.optJSONObject("order_info");
                                orderInfo.put("course_id", course_id);
                                orderInfo.put("class_id", class_id);
                                orderInfo.put("appoint_id", appoint_id);
                                orderInfo.put("order_id", order_id);

                                int _type = 1520;

                                orderInfo.put("FORWARD_TYPE", _type);
                                result.setResult(orderInfo);
                            }
                        } else {
                            needPay = false;
                            // doInBackground runs off the main thread, so starting the detail
                            // screen is posted to baseHandler.
                            baseHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("IS_SUCCESS", true);
                                    intent.putExtra("IS_SHOW", true);
                                    startActivity(intent);
                                }
                            });
                        }
                    } catch (Exception e) {
                        result.setSuccess(false);

                        // The error is turned into user text: the network message for IOException,
                        // the exception's own message for APPException, and a generic data error
                        // otherwise.
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.net_exception));
                        } else if (e instanceof APPException) {
                            result.setResult(e.getMessage());
                        } else {
                            result.setResult(getString(R.string.data_error));
                        }
                        LogManager.LogShow(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    if (result.isSuccess()) {
                        if (needPay) {
                            // Uses the pay_method copied into obj, the method the order was placed
                            // with; if it matches neither method, WEIXIN_PAY is used.
                            String pay_method = obj.optString("pay_method");
                            int pay_what = WEIXIN_PAY;
                            if (PAY_METHOD_WEIXIN.equals(pay_method)) {
                                pay_what = WEIXIN_PAY;
                            } else if (PAY_METHOD_ALIPAY.equals(pay_method)) {
                                pay_what = ALIPAY_PAY;
                            }
                            // For WeChat, result.getResult() is the augmented order_info, which
                            // the WEIXIN_PAY branch casts to JSONObject.
                            baseHandler.obtainMessage(pay_what, result.getResult()).sendToTarget();
                        }
                    } else {
                        // On failure the dialog closes and the button is enabled again so the
                        // order can be retried.
                        dismissDialog();
                        enabledAppoint();
                        String msg = (String) result.getResult();
                        // 3333: show the error text as a toast
                        baseHandler.obtainMessage(3333, msg).sendToTarget();
                    }
                }
            }.execute();
        }
    }


    private TextView promoTitleView;

    /**
     * event_id 0 hides both the promotion row and its divider. Toggling the switch only changes
     * useEvent and reruns preCheck, which sends "-1" while the switch is off.
     */
    private void initEventView() {
        if(entity.event!=null) {
            event_id = entity.event.id;
        }

        if (event_id == 0) {
            promoLayoutView.setVisibility(View.GONE);
            promolineView.setVisibility(View.GONE);
        } else if (entity.event != null) {
            promoTitleView.setText(entity.event.title);
        }

        eventSwitchView.setSwitchCallback(new SwitchCallback() {

            @Override
            public void onSwitch(boolean isOn) {
                if (isOn) {
                    useEvent = true;
                } else {
                    useEvent = false;
                }

                preCheck();
            }
        });
    }

    private void initSpareMoneyView() {
        // double2String drops a trailing ".0", so a balance of 50.0 shows as "50".
        String account_balance_text = getString(R.string.account_num_argument, double2String(spare_money));
        accountView.setText(account_balance_text);

        accountSwitchView.setSwitchCallback(new SwitchCallback() {

            @Override
            public void onSwitch(boolean isOn) {
                if (isOn) {
                    useSpareMoney = true;
                } else {
                    useSpareMoney = false;
                }

                preCheck();
            }
        });

        // With no balance, or a negative one, the switch is hidden and an empty-balance note is
        // shown. useSpareMoney still stays true, so the balance value is sent anyway.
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

    private void initCouponView() {
        // coupon_id 0 means there is no coupon: the "no coupon" view is shown and no switch
        // callback is registered.
        if (coupon_id == 0) {
            noCouponView.setVisibility(View.VISIBLE);
            couponSwitchView.setVisibility(View.GONE);
            couponTv.setVisibility(View.GONE);
        } else {
            noCouponView.setVisibility(View.GONE);
            couponSwitchView.setVisibility(View.VISIBLE);
            couponTv.setVisibility(View.VISIBLE);

            String coupon_amount_text = getString(R.string.coupon_amount_argument, coupon_price);
            couponTv.setText(coupon_amount_text);

            couponSwitchView.setSwitchCallback(new SwitchCallback() {

                @Override
                public void onSwitch(boolean isOn) {
                    if (isOn) {
                        useCoupon = true;
                    } else {
                        useCoupon = false;
                    }

                    preCheck();
                }
            });
        }
    }

    /**
     * PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new thread and its
     * result string is passed to aliPayHandler. aliPayOrderInfo must already be set by
     * CREATE_APPOINT.
     */
    private void aliPay() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PurchaseActivity.this);
                String result = alipay.pay(aliPayOrderInfo);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void doPause() {
        super.doPause();
        baseHandler.sendEmptyMessage(2223);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.discard) {
            finish();
        } else if (id == R.id.appoint_and_buy) {
            // The button is disabled before the request is built, so further taps do nothing until
            // a failure path calls enabledAppoint again.
            baseHandler.sendEmptyMessage(1111);
            
            disabledAppoint();

            JSONObject obj = new JSONObject();
            try {
                // The ids are read from the intent again instead of from the fields, with 0 when
                // they are missing.
                int course_id = getIntent().getIntExtra(COURSE_ID, 0);
                int class_id = getIntent().getIntExtra(CLASS_ID, 0);
                obj.put("course_id", course_id);
                obj.put("class_id", class_id);
                obj.put("type", type);
                obj.put("pay_method", pay_method);

                // Switched-off options are left out of the object, so CREATE_APPOINT reads them as
                // 0 or NaN.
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
            // The message is sent even if building the JSON threw, in which case the object holds
            // only the keys added before the failure.
            baseHandler.obtainMessage(CREATE_APPOINT, obj).sendToTarget();
        } else if (id == R.id.alipay_layout) {
            selectAlipay();
        } else if (id == R.id.wechat_layout) {
            selectWeixin();
        }
    }

    private void disabledAppoint() {
        appoint_and_buy_view.setEnabled(false);
        appoint_and_buy_view.setBackgroundColor(getResources().getColor(R.color.light_gray));
    }

    private void selectWeixin() {
        pay_method = PAY_METHOD_WEIXIN;

        if (entity != null) {
            // need_pay must be a numeric string, or parseDouble throws. When nothing is due, the
            // chosen method still gets the plain background.
            if (Double.parseDouble(entity.need_pay) > 0) {
                wechatIconView.setBackgroundResource(R.drawable.buy_press);
            } else {
                wechatIconView.setBackgroundResource(R.drawable.buy_normal);
            }
        } else {
            wechatIconView.setBackgroundResource(R.drawable.buy_normal);
        }

        alipayBuyIconView.setBackgroundResource(R.drawable.buy_normal);
    }

    private void selectAlipay() {
        pay_method = PAY_METHOD_ALIPAY;

        if (entity != null) {
            if (Double.parseDouble(entity.need_pay) > 0) {
                alipayBuyIconView.setBackgroundResource(R.drawable.buy_press);
            } else {
                alipayBuyIconView.setBackgroundResource(R.drawable.buy_normal);
            }
        } else {
            alipayBuyIconView.setBackgroundResource(R.drawable.buy_normal);
        }

        wechatIconView.setBackgroundResource(R.drawable.buy_normal);
    }

    private void purchaseCourse() {
        // Every call marks the purchase as TYPE_COURSE before the amount due is shown.
        type = TYPE_COURSE;

        String need_pay_amount_text = getString(R.string.rmb_argument, entity.need_pay);
        needPayAmountView.setText(need_pay_amount_text);
    }

    private void preCheck() {
        preCheck(false);
    }

    /**
     * Sends the current quantity and switch choices to the precheck endpoint. Every value is a
     * string, and "-1" marks a switched-off event, coupon or balance. checkBuyNum is true only for
     * the plus button.
     */
    private void preCheck(final boolean checkBuyNum) {
        String url = "trade/appoint/precheck";
        // The progress dialog opened here is closed in onFinish, whether the request succeeds or
        // fails.
        showDialog();

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("course_id", "" + course_id);
        param.put("class_id", "" + class_id);
        param.put("quantity", "" + buyNum);

        if (useEvent) {
            param.put("event_id", "" + event_id);
        }else {
            param.put("event_id", "-1");
        }


        if (useCoupon) {
            param.put("coupon_id", "" + coupon_id);
        }else {
            param.put("coupon_id", "-1");
        }

        if (useSpareMoney) {
            param.put("use_spare_money", "" + spare_money);
        } else {
            param.put("use_spare_money", "-1");
        }

        MyAsyncHttpClient.post(url, param, new BaseAHRHandler() {

            private boolean success;

            @Override
            public void onSuccess(String data) {
                try {
                    Gson gson = IgniteApplication.getGson();
                    // The response's data replaces entity, and initData and initViews then redraw
                    // all prices, switches and payment icons from it.
                    entity = gson.fromJson(data, PreCheckEntity.class).data;

                    success = true;

                    initData();
                    initViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PurchaseActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();

                // roll back the increment when the precheck for a larger quantity failed
                if (!success && checkBuyNum) {
                    buyNum--;
                    if (buyNum <= 1) {
                        buyNum = 1;
                    }
                }

                // Runs in every case, so the shown count matches buyNum after any rollback.
                initBuyNumView();
            }
        });
    }

    private String double2String(double d) {
        // The regex strips a trailing dot with only zeros: 20.0 becomes "20", while 12.5 stays
        // "12.5".
        return (d + "").replaceAll("\\.0+$", "");
    }
}
