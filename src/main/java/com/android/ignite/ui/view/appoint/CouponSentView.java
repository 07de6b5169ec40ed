/*
 * Shows one sent-coupon record as its update date and, when the layout has one, a remaining-count
 * line. set keeps the record so get can return it later. set relies on onFinishInflate having
 * found the child views first.
 */
package com.android.ignite.ui.view.appoint;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.appoint.CouponSent;

/**
 * 赠送优惠券
 */
public class CouponSentView extends RelativeLayout {
    private CouponSent couponSent;
    private TextView dateView;
    private TextView remainsView;

    public CouponSentView(Context context) {
        super(context);
    }

    public CouponSentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponSentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CouponSent get() {
        return couponSent;
    }

    public void set(CouponSent couponSent) {
        this.couponSent = couponSent;
        String udpated_time = couponSent.getUpdated_time();
        if(!TextUtils.isEmpty(udpated_time)){
            // Drops everything from the first space, so a date-time string shows only the date.
            udpated_time = udpated_time.replaceAll(" .*$","");
        }
        dateView.setText(udpated_time);
        // remainsView is null when the inflated layout has no view with that id, and then this
        // line is skipped.
        if (remainsView != null) {
            // The remains count is inserted as the argument of the coupon_remain format string.
            String result = getResources().getString(R.string.coupon_remain, couponSent.getRemains());
            remainsView.setText(result);
        }
    }

    public void set(Object o) {
        set((CouponSent) o);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            dateView = (TextView) findViewById(R.id.date);
            remainsView = (TextView) findViewById(R.id.remains);
        }
    }

}
