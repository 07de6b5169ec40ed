/*
 * Shows the details of one booked class order. It reads the appointment id, class type, coach
 * flag, teacher name and class name from the launching Intent, then fetches the payment record
 * from "trade/appoint/payment". The response callback fills the views, hides zero-amount discount,
 * coupon, fund and payment rows, and shows pay amount plus fund amount as the total paid. The
 * record is then kept in payData, which the course-detail button needs before it can open
 * AppointDetailActivity.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.activity.AppointDetailActivity;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.entity.OrderInfoEntity;
import com.android.ignite.util.URLConfig;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.http.Header;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Intent extra keys that initDatas reads; a caller that opens this screen must use these keys
     * for the appointment id, class name, class type, teacher name and coach flag.
     */
    public static final String APPOINTID = "ID";
    public static final String CLASS_NAME = "NAME";
    public static final String CLASS_TYPE = "TYPE";
    public static final String TEACHER_NAME = "TEACH";
    public static final String IS_COACH = "ISCOACH";
    /**
     * Falls back to 0 when the extra is missing; it is sent as the "id" query parameter.
     */
    private int intentAppointID;
    /**
     * First holds the launching Intent; onClick later replaces it with the outgoing Intent to
     * AppointDetailActivity.
     */
    private Intent intent;

    private TextView mShopName, mClassTime, mAppointmentCode, mAppointNumber, mOrderFrom, mOrderTo, mOrderStatus,
            mPrice, mQuantity, mTotalAmount, mDiscount, mCoupanOrder, mFundAmount, mWxOrder
            , mPayAmount, tv_class_name, tv_pay_type, tv_is_cocah;

    /**
     * Stays null until a response has been fully applied; the course-detail click does nothing
     * while it is null.
     */
    private OrderInfoEntity.PaymentInfo payData;

    private ImageView iv_class_type;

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
        // Only type 2 shows the class-type image; any other value, including the default 0 when
        // the extra is absent, hides it.
        int type = intent.getIntExtra(CLASS_TYPE, 0);
        // Depends on findViews having already assigned iv_class_type and tv_is_cocah.
        if (type == 2) {
            iv_class_type.setVisibility(View.VISIBLE);
        } else {
            iv_class_type.setVisibility(View.GONE);
        }
        final int isCoach = intent.getIntExtra(IS_COACH, 0);
        // For a coach order, the label and name come from the Intent and flag 1 stops the response
        // from overwriting them; otherwise flag 2 lets the response's shop_name fill the field.
        if (isCoach == 1) {
            tv_is_cocah.setText("教练名称：");
            String teach_name = intent.getStringExtra(TEACHER_NAME);
            mShopName.setText(teach_name);
            getOrderInfo(1);
        } else {
            getOrderInfo(2);
        }
        // The request is asynchronous, so the dialog opens after it has been sent and before any
        // result arrives.
        showProgressDialog("");

        // The class name comes only from the Intent; the response never sets it.
        String className = intent.getStringExtra(CLASS_NAME);
        tv_class_name.setText(className.trim());
    }

    /**
     * flag 2 makes the response's shop name fill mShopName; any other value leaves whatever
     * initDatas put there.
     */
    private void getOrderInfo(final int flag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", intentAppointID);
        Log.i("data", URLConfig.getBaseUrl() + "trade/appoint/payment");
        MyAsyncHttpClient.get("trade/appoint/payment", map, new AHRHandler() {
            @Override
            public void onSuccess(String data) {
                OrderInfoEntity orderInfoEntity = gson.fromJson(data, OrderInfoEntity.class);
                if (flag == 2) {
                    mShopName.setText(orderInfoEntity.data.shop_name);
                }
                // class_start and class_end are seconds and are rendered as the date followed by a
                // time range, e.g. "03月05日  09:00  -  10:00".
                mClassTime.setText(getMonthDayDate(orderInfoEntity.data.class_start) + "  " + formateDateHM(orderInfoEntity.data.class_start) + "  -  " + formateDateHM(orderInfoEntity.data.class_end));
                mAppointmentCode.setText(orderInfoEntity.data.appointment_code);
                mAppointNumber.setText(orderInfoEntity.data.appointment_number + "");
                String strAppoint = orderInfoEntity.data.appoint_time;
                String strCreate = orderInfoEntity.data.created_time;
                mOrderFrom.setText(strCreate);
                mOrderTo.setText(strAppoint);
                // use_status 2, 3, 0 and 1 each map to one status string; any other value leaves
                // the status text as it was.
                if (orderInfoEntity.data.use_status == 2) {
                    mOrderStatus.setText(R.string.course_end);
                } else if (orderInfoEntity.data.use_status == 3) {
                    mOrderStatus.setText(R.string.course_cancel);
                } else if (orderInfoEntity.data.use_status == 0) {
                    mOrderStatus.setText(R.string.appoint_used);
                } else if (orderInfoEntity.data.use_status == 1) {
                    mOrderStatus.setText(R.string.course_appoint);
                }
                // Trailing ".00" is trimmed by SubstringText, so "30.00" is shown as "30元".
                mPrice.setText(SubstringText(orderInfoEntity.data.price) + "元");
                mQuantity.setText(orderInfoEntity.data.quantity + "人");
                if ("0".equals(orderInfoEntity.data.total_amount)) {
                    mTotalAmount.setText("0元");
                } else {
                    mTotalAmount.setText(SubstringText(orderInfoEntity.data.total_amount) + "元");
                }
                // A row is hidden when its amount is exactly "0" or trims to "0" (e.g. "0.00"
                // gives "0"). Otherwise the amount is shown with a minus sign, e.g. "5.00" gives
                // "-5元". The coupon row follows the same rule, and the fund row does too but
                // without the minus sign.
                if ("0".equals(orderInfoEntity.data.event_discount_amount)) {
                    findView(R.id.discount_view).setVisibility(View.GONE);
                } else {
                    if ("0".equals(SubstringText(orderInfoEntity.data.event_discount_amount))) {
                        findView(R.id.discount_view).setVisibility(View.GONE);
                    } else {
                        mDiscount.setText("-" + SubstringText(orderInfoEntity.data.event_discount_amount) + "元");
                    }
                }
                if ("0".equals(orderInfoEntity.data.coupon_amount)) {
                    findView(R.id.coupan_view).setVisibility(View.GONE);
                } else {
                    if ("0".equals(SubstringText(orderInfoEntity.data.coupon_amount))) {
                        findView(R.id.coupan_view).setVisibility(View.GONE);
                    } else {
                        mCoupanOrder.setText("-" + SubstringText(orderInfoEntity.data.coupon_amount) + "元");
                    }
                }
                if ("0".equals(orderInfoEntity.data.fund_amount)) {
                    findView(R.id.fund_view).setVisibility(View.GONE);
                } else {
                    if ("0".equals(SubstringText(orderInfoEntity.data.fund_amount))) {
                        findView(R.id.fund_view).setVisibility(View.GONE);
                    } else {
                        mFundAmount.setText(SubstringText(orderInfoEntity.data.fund_amount) + "元");
                    }
                }
                // Any pay_method other than these two keeps the label from the layout.
                if ("weixin".equals(orderInfoEntity.data.pay_method)) {
                    tv_pay_type.setText("微信支付：");
                } else if ("alipay".equals(orderInfoEntity.data.pay_method)) {
                    tv_pay_type.setText("支付宝支付：");
                }
                String str_amount = orderInfoEntity.data.pay_amount;
                String str_fund = orderInfoEntity.data.fund_amount;
                // When pay_amount is exactly "0", neither mWxOrder nor mPayAmount is set. When it
                // is "0.00", the row is hidden but both texts are still filled below.
                if ("0".equals(str_amount)) {
                    findView(R.id.pay_type_view).setVisibility(View.GONE);
                } else {
                    if ("0".equals(SubstringText(str_amount))) {
                        findView(R.id.pay_type_view).setVisibility(View.GONE);
                    }
                    // mWxOrder shows the pay amount alone, while mPayAmount below shows pay plus
                    // fund.
                    mWxOrder.setText(SubstringText(str_amount) + "元");
                    // The pay amount must have at least three characters, and so must the fund
                    // amount unless it is exactly "0". When both end in ".00" (or the fund is "0")
                    // they are summed as whole numbers, e.g. "30.00" and "5.00" give 35. Otherwise
                    // they are summed as decimals, e.g. "30.50" and "5.00" give 35.5.
                    if (".00".equals(str_amount.substring(str_amount.length() - 3, str_amount.length()))
                            && ("0".equals(str_fund) || ".00".equals(str_fund.substring(str_fund.length() - 3, str_fund.length())))) {
                        int payAmount = Integer.parseInt(SubstringText(str_amount));
                        int fundAmount = "0".equals(str_fund) ? 0 : Integer.parseInt(SubstringText(str_fund));
                        int real_pay = payAmount + fundAmount;
                        mPayAmount.setText(real_pay + "元");
                    } else {
                        // toPlainString keeps stripped results in plain digits, e.g. "30.50" plus
                        // "9.50" is 40.00, which strips to 4E+1 but prints as "40".
                        BigDecimal payAmount = new BigDecimal(str_amount);
                        BigDecimal fundAmount = new BigDecimal(str_fund);
                        BigDecimal real_pay = payAmount.add(fundAmount);
                        mPayAmount.setText(real_pay.stripTrailingZeros().toPlainString() + "元");
                    }
                }
                // This is assigned only after every view has been filled, so an exception earlier
                // in this method leaves payData null and the course-detail button inert.
                payData = orderInfoEntity.data;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.i("data", error.toString());
            }
        });

    }

    /**
     * When the last two characters are "00", the last three are dropped on the assumption that
     * they are ".00", e.g. "30.00" becomes "30" and "0.00" becomes "0". "30.50" is returned
     * unchanged.
     */
    public String SubstringText(String money) {
        return "00".equals(money.substring(money.length() - 2, money.length())) ? money.substring(0, money.length() - 3) : money;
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
                // The payment record's id is passed under "ID", the same key as APPOINTID.
                intent = new Intent(this, AppointDetailActivity.class);
                intent.putExtra("ID", payData.id);
                startActivity(intent);
                break;
        }
    }

    private String formateDateHM(int date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The long literal makes the multiplication long, so seconds such as 1,500,000,000 turn
        // into milliseconds without int overflow. The time is formatted in the device's default
        // time zone.
        long lDate = date * 1000l;
        return sdf.format(lDate);
    }

    private String getMonthDayDate(int date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        long lDate = date * 1000l;
        return sdf.format(lDate);
    }
}
