/*
 * Shows a sent coupon's amount, its update day and, when the layout has the view for it, the
 * remaining count, and keeps the bound CouponSent for get. Child views come from onFinishInflate,
 * so set must follow inflation.
 */
package com.android.ignite.appoint.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.bo.CouponSent;
import com.android.ignite.framework.widget.IView;

/**
 * 优惠券显示View
 * 
 * 
 */

public class CouponSentView extends RelativeLayout implements IView<CouponSent> {

	private TextView rmbView;
	private TextView dateView;
	private TextView remainsView;

	private CouponSent couponSent;

	public CouponSentView(Context context) {
		super(context);
	}

	public CouponSentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CouponSentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			rmbView = (TextView) this.findViewById(R.id.rmb);
			dateView = (TextView) this.findViewById(R.id.date);

			remainsView = (TextView) this.findViewById(R.id.remains);
		}
	}

	@Override
	public void set(CouponSent coupon) {
		this.couponSent = coupon;
		String amount = "" + coupon.getAmount();
		// Strips a trailing dot and zeros, e.g. 5.0 shows as 5, then formats the result through
		// the rmb_argument string.
		amount = amount.replaceAll("\\.0+$", "");
		String text = getResources().getString(R.string.rmb_argument, amount);
		rmbView.setText(text);

		String time = coupon.getUpdated_time();
		if (!TextUtils.isEmpty(time)) {
			// Cuts everything from the first space on, keeping the day part of a timestamp.
			time = time.replaceAll(" .*$", "");
		}
		dateView.setText(time);
		
		// The remains view is optional, so layouts without it can reuse this class.
		if(null != remainsView) {
			String remain_text = getResources().getString(R.string.coupon_remain,coupon.getRemains());
			remainsView.setText(remain_text);
		}
	}
	
	public CouponSent get() {
		return couponSent;
	}
}
