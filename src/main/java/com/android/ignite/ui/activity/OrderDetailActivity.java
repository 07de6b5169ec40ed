/*
 * Shows one booked class order. initDatas reads the booking id, class type, coach flag and class
 * name from the launching Intent, then getOrderInfo fetches the payment record with a signed GET.
 * The success handler fills the views, passing amount strings through SubstringText to drop a
 * ".00" tail, and hides any discount, coupon, fund or payment row whose amount is zero. initDatas
 * uses views bound in findViews, so findViews must run first. The parsed record is kept in
 * payData, which the jump button needs before it can open the booking detail screen.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.OrderInfoEntity;
import com.android.ignite.ui.activity.appoint.AppointDetailActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.SignedHttpClient;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Null until a response has been parsed; it is assigned last in onSuccess, and onClick ignores
     * the jump tap while it is still null.
     */
    OrderInfoEntity.PaymentInfo payData;
    private Intent intent;
    /**
     * Intent extra keys read by initDatas. CLASS_NAME must be present, because its value is
     * trimmed without a null check and a missing extra throws NullPointerException.
     */
    public static final String TEACHER_NAME = "TEACH";
    public static final String APPOINTID = "ID";
    public static final String CLASS_TYPE = "TYPE";
    public static final String CLASS_NAME = "NAME";
    public static final String IS_COACH = "ISCOACH";

    TextView mShopName;
    TextView mClassTime;
    TextView mAppointmentCode;
    TextView mAppointNumber;
    TextView mOrderFrom;
    TextView mOrderTo;
    TextView mPrice;
    TextView mQuantity;
    TextView mTotalAmount;
    TextView mDiscount;
    TextView mCoupanOrder;
    TextView mFundAmount;
    TextView mWxOrder;
    TextView mPayAmount;
    TextView mOrderStatus;
    private TextView tv_class_name;
    private ImageView iv_class_type;
    /**
     * Defaults to 0 when the APPOINTID extra is missing, and is sent as the "id" request
     * parameter.
     */
    private int intentAppointID;
    TextView tv_pay_type;
    private TextView tv_is_cocah;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_order_detail);
    }


    @Override
    protected void findViews() {
        tv_class_name = (TextView) findView(R.id.class_name);
        iv_class_type = (ImageView) findView(R.id.class_type_image);
        mShopName = (TextView) findView(R.id.tv_shop_name);
        mClassTime = (TextView) findView(R.id.tv_class_time);
        mAppointmentCode = (TextView) findView(R.id.tv_appointment_code);
        mAppointNumber = (TextView) findView(R.id.tv_appointment_number);
        mOrderFrom = (TextView) findView(R.id.tv_order_time_from);
        mOrderTo = (TextView) findView(R.id.tv_order_tome_to);
        mOrderStatus = (TextView) findView(R.id.order_status);
        mPrice = (TextView) findView(R.id.tv_price);
        mQuantity = (TextView) findView(R.id.tv_quantity);
        mTotalAmount = (TextView) findView(R.id.tv_total_amount);
        mDiscount = (TextView) findView(R.id.tv_event_discount_amount);
        mCoupanOrder = (TextView) findView(R.id.tv_coupan);
        mFundAmount = (TextView) findView(R.id.tv_fund_amount);
        mWxOrder = (TextView) findView(R.id.tv_wx_order);
        mPayAmount = (TextView) findView(R.id.pay_amount);
        tv_pay_type = (TextView) findView(R.id.pay_type);
        tv_is_cocah = (TextView) findView(R.id.tv_is_cocah);


    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.jumpCourseDetail).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        ((TextView) findView(R.id.setting_title)).setText("订单详情");
        intent = getIntent();
        intentAppointID = intent.getIntExtra(APPOINTID, 0);

        int intExtra = intent.getIntExtra(CLASS_TYPE, 0);
        // Only class type 2 shows the type image; any other value, including the default 0 for a
        // missing extra, hides it.
        if (intExtra == 2) {
            iv_class_type.setVisibility(View.VISIBLE);

        } else {
            iv_class_type.setVisibility(View.GONE);

        }

        // For a coach (IS_COACH == 1) the label changes and the name comes from the TEACHER_NAME
        // extra; flag 1 stops the response handler from overwriting that name with shop_name. Any
        // other value uses flag 2, which fills the field from the response.
        if (intent.getIntExtra(IS_COACH, 0) == 1) {
            tv_is_cocah.setText("教练名称：");
            String stringExtra1 = intent.getStringExtra(TEACHER_NAME);
            mShopName.setText(stringExtra1);
            getOrderInfo(1);
        } else {
            getOrderInfo(2);
        }

        showProgressDialog("");

        tv_class_name.setText(intent.getStringExtra(CLASS_NAME).trim());
    }

    /**
     * flag is 1 for a coach order and 2 otherwise; only the shop-name step depends on it.
     */
    private void getOrderInfo(final int flag) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", intentAppointID);
        Log.i("data", ApiUrls.getApiBaseUrl() + "trade/appoint/payment");
        SignedHttpClient.requestGetWithParamsDefault("trade/appoint/payment", param,
                new ActivityResponseHandler() {
                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Log.i("data", error.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Every later step dereferences orderInfoEntity.data, so a response
                        // without a data object throws inside this callback.
                        OrderInfoEntity orderInfoEntity = gson.fromJson(response,
                                OrderInfoEntity.class);

                        // 是否为教练
                        if (flag == 2) {
                            mShopName.setText(orderInfoEntity.data.shop_name);
                        }
                        // 课程时间
                        mClassTime.setText(getMonthDayDate(orderInfoEntity.data.class_start)
                                + "  " + formateDateHM(orderInfoEntity.data.class_start)
                                + "  -  "
                                + formateDateHM(orderInfoEntity.data.class_end));

                        // 订单编号
                        mAppointmentCode.setText(orderInfoEntity.data.appointment_code);

                        // 预约码
                        mAppointNumber.setText(orderInfoEntity.data.appointment_number + "");

                        // 提交时间 支付时间
                        String appoint_time = orderInfoEntity.data.appoint_time;
                        String created_time = orderInfoEntity.data.created_time;
                        mOrderFrom.setText(created_time);
                        mOrderTo.setText(appoint_time);
                        // use_status values 0 to 3 each map to a string resource; any other value
                        // leaves the layout's default status text.
                        if (orderInfoEntity.data.use_status == 2) {
                            mOrderStatus.setText(R.string.course_end);
                        } else if (orderInfoEntity.data.use_status == 3) {
                            mOrderStatus.setText(R.string.course_cancel);
                        } else if (orderInfoEntity.data.use_status == 0) {
                            mOrderStatus.setText(R.string.appoint_used);
                        } else if (orderInfoEntity.data.use_status == 1) {
                            mOrderStatus.setText(R.string.course_appoint);
                        }

                        // SubstringText drops a ".00" tail, so "45.00" shows as "45元", while
                        // "45.50" is shown unchanged.
                        mPrice.setText(SubstringText(orderInfoEntity.data.price) + "元");
                        mQuantity.setText(orderInfoEntity.data.quantity + "人");
                        String total_amount = orderInfoEntity.data.total_amount;
                        // The exact "0" is handled before SubstringText, which reads the last two
                        // characters and would throw StringIndexOutOfBoundsException on a
                        // one-character string.
                        if ("0".equals(total_amount)) {
                            mTotalAmount.setText("0" + "元");
                        } else {
                            mTotalAmount.setText(SubstringText(orderInfoEntity.data.total_amount) + "元");
                        }

                        // The row is hidden for the exact "0" and also for "0.00", which
                        // SubstringText reduces to "0". Any other amount is shown as a negative
                        // figure.
                        if ("0".equals(orderInfoEntity.data.event_discount_amount)) {
                            findView(R.id.discount_view).setVisibility(View.GONE);
                        } else {
                            String s3 = SubstringText(orderInfoEntity.data.event_discount_amount);
                            if ("0".equals(s3)) {
                                findView(R.id.discount_view).setVisibility(View.GONE);
                            } else {
                                mDiscount.setText("-" + s3 + "元");
                            }
                        }

                        if ("0".equals(orderInfoEntity.data.coupon_amount)) {
                            findView(R.id.coupan_view).setVisibility(View.GONE);
                        } else {
                            String s2 = SubstringText(orderInfoEntity.data.coupon_amount);
                            if ("0".equals(s2)) {
                                findView(R.id.coupan_view).setVisibility(View.GONE);
                            } else {
                                mCoupanOrder.setText("-" + s2 + "元");
                            }
                        }


                        // Same two-step zero test as the discount and coupon rows, but the fund
                        // amount is shown without a minus sign.
                        if ("0".equals(orderInfoEntity.data.fund_amount)) {
                            findView(R.id.fund_view).setVisibility(View.GONE);
                        } else {
                            String s1 = SubstringText(orderInfoEntity.data.fund_amount);
                            if ("0".equals(s1)) {
                                findView(R.id.fund_view).setVisibility(View.GONE);
                            } else {
                                mFundAmount.setText(s1 + "元");
                            }
                        }

                        // Pay methods other than "weixin" and "alipay" keep the layout's default
                        // label.
                        if ("weixin".equals(orderInfoEntity.data.pay_method)) {
                            tv_pay_type.setText("微信支付：");
                        } else if ("alipay".equals(orderInfoEntity.data.pay_method)) {
                            tv_pay_type.setText("支付宝支付：");
                        }
                        String pay_amount = orderInfoEntity.data.pay_amount;
                        String fund_amount1 = orderInfoEntity.data.fund_amount;
                        // A "0.00" payment hides the row but, having no else branch, still sets
                        // the text and computes the total below.
                        if ("0".equals(pay_amount)) {
                            findView(R.id.pay_type_view).setVisibility(View.GONE);
                        } else {
                            String s = SubstringText(pay_amount);
                            if ("0".equals(s)) {
                                findView(R.id.pay_type_view).setVisibility(View.GONE);
                            }
                            mWxOrder.setText(s + "元");

                            // endsWith also copes with short amounts such as "0"
                            if (pay_amount.endsWith(".00") && fund_amount1.endsWith(".00")) {
                                // Both amounts end in ".00", so SubstringText leaves whole
                                // numbers: "30.00" and "5.00" give 30 + 5 = 35, shown as "35元".
                                int i1 = Integer.parseInt(SubstringText(pay_amount));
                                int i2 = Integer.parseInt(SubstringText(fund_amount1));
                                int i3 = i1 + i2;
                                mPayAmount.setText(i3 + "元");
                            } else {
                                // Any fractional part falls back to decimal addition: "30.50" and
                                // "5.00" give "35.5元".
                                BigDecimal v1 = new BigDecimal(pay_amount);
                                BigDecimal v2 = new BigDecimal(fund_amount1);
                                BigDecimal v3 = v1.add(v2);
                                // stripTrailingZeros alone can give exponent form: "30.00" plus
                                // "0" is 30.00, which strips to 3E+1. toPlainString prints that as
                                // "30".
                                mPayAmount.setText(v3.stripTrailingZeros().toPlainString() + "元");
                            }
                        }
                        payData = orderInfoEntity.data;
                    }
                });
    }


    /**
     * Removes the last three characters when the last two are "00", assuming a two-decimal amount,
     * so "12.00" becomes "12" and "12.50" is returned as is. The input needs at least two
     * characters, which is why callers test for "0" first.
     */
    public String SubstringText(String string) {
        String s = string.substring(string.length() - 2, string.length());
        if ("00".equals(s)) {
            return string.substring(0, string.length() - 3);
        }

        return string;
    }

    /**
     * The argument is seconds since the epoch. It is widened to long before multiplying by 1000,
     * because an int product would overflow for any value above about 2.1 million seconds.
     * Formatting uses the device's default time zone, so 3600 gives "01:00" under UTC.
     */
    final String formateDateHM(int hour_minute) {
        SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
        long hour_minute_long = (long) hour_minute * 1000L;
        String hms = dateformat.format(hour_minute_long);
        return hms;
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as formateDateHM, formatted as month and
     * day.
     */
    final String getMonthDayDate(int hour_minute) {
        SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日");
        long hour_minute_long = (long) hour_minute * 1000L;
        String hms = dateformat.format(hour_minute_long);
        return hms;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.jumpCourseDetail:
                if (payData == null) {
                    break;
                }
                intent = new Intent(this, AppointDetailActivity.class);
                // Passes the payment record's id under "ID", the same literal as APPOINTID.
                intent.putExtra("ID", payData.id);
                startActivity(intent);
                break;
        }
    }

}
