/*
 * Binds a Coupon into a list row: its name, an optional course-type badge, the amount, an optional
 * minimum-spend line, the usage-limit and expiry text, and a status stamp. onFinishInflate must
 * run before set, because set writes to the views looked up there. The status value drives both
 * the stamp image and the text colors. Expired and used coupons are drawn grayed out with a stamp,
 * and any other status is drawn in the highlight colors with no stamp.
 */
package com.android.ignite.ui.view.appoint;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.appoint.Coupon;

/**
 * 领取优惠券列表项
 */
public class CouponReceiveView extends RelativeLayout {
    private TextView moneyTv;
    private TextView rmbTv;
    private TextView conditionTv;
    private TextView nameView;
    private TextView descView;

    private TextView courseTypeView;
    private ImageView iconView;

    public CouponReceiveView(Context context) {
        super(context);
    }

    public CouponReceiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponReceiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            rmbTv = (TextView) findViewById(R.id.rmbTv);
            moneyTv = (TextView) findViewById(R.id.moneyTv);
            conditionTv = (TextView) findViewById(R.id.conditionTv);
            nameView = (TextView) findViewById(R.id.status);
            courseTypeView = (TextView) findViewById(R.id.type);
            descView = (TextView) findViewById(R.id.desc);
            iconView = (ImageView) findViewById(R.id.icon);
        }
    }

    public void set(Coupon coupon) {
        int status = coupon.status;

        nameView.setText(coupon.name);
        // class_type 1 and 2 both show the badge with the same background but different labels.
        // Any other value removes the badge from the layout with GONE.
        if(coupon.class_type == 1){
            courseTypeView.setVisibility(VISIBLE);
            courseTypeView.setBackgroundColor(Color.parseColor("#25b6ed"));
            courseTypeView.setText("通课");
        }else if(coupon.class_type == 2){
            courseTypeView.setVisibility(VISIBLE);
            courseTypeView.setBackgroundColor(Color.parseColor("#25b6ed"));
            courseTypeView.setText("私教");
        }else{
            courseTypeView.setVisibility(GONE);
        }

        // Trailing zeros after the decimal point are stripped from the price text: 20.0 becomes
        // "20", while 19.5 keeps its decimal.
        String price = ("" + coupon.price).replaceAll("\\.0+$", "");
        moneyTv.setText("" + price);
        String valid_to = coupon.valid_to;
        if (!TextUtils.isEmpty(valid_to)) {
            // Everything from the first space onward is dropped, so a timestamp keeps only its
            // date part. An empty value leaves just the prefix added below.
            valid_to = valid_to.replaceAll(" .+$", "");
        }
        valid_to = "有效期至" + valid_to;

        // With no use limits, the description is a single bullet line for validity. Otherwise the
        // limits come first and the validity goes on a second line.
        if (TextUtils.isEmpty(coupon.use_limits)) {
            descView.setText( "·" + valid_to);

        } else {
            descView.setText(coupon.use_limits + "\n·" + valid_to);
        }

        // Status -1 selects the expired stamp and 0 the used stamp; any other value hides the
        // stamp.
        if (status == -1) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.coupon_expire);
        } else if (status == 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.coupon_used);
        } else {
            iconView.setVisibility(GONE);
        }
        // The same two statuses gray all four texts. Any other status gives the amount and
        // currency the highlight color and the condition and name normal gray, so a recycled row
        // never keeps its old colors.
        if(status == -1||status==0) {
            int gray = getResources().getColor(R.color.light_gray);
            moneyTv.setTextColor(gray);
            rmbTv.setTextColor(gray);
            conditionTv.setTextColor(gray);
            nameView.setTextColor(gray);
        }else{
            int highColor = getResources().getColor(R.color.coupon_money_color);
            int grayColor = getResources().getColor(R.color.normal_gray);
            moneyTv.setTextColor(highColor);
            rmbTv.setTextColor(highColor);
            conditionTv.setTextColor(grayColor);
            nameView.setTextColor(grayColor);
        }
        // A min_amount of 0 hides the condition line; otherwise a value such as 100 gives
        // "满100使用".
        if (coupon.min_amount == 0) {
            conditionTv.setVisibility(GONE);
        } else {
            conditionTv.setVisibility(VISIBLE);
            conditionTv.setText("满" + coupon.min_amount + "使用");
        }
    }

    public void set(Object o) {
        set((Coupon) o);
    }
}
