/*
 * Binds one Coupon to a row showing its name, amount, validity date, usage limits, a course-type
 * badge and status icons. Child views are found once in onFinishInflate and then used by set, so
 * set works only after inflation from a layout that holds every id. The status drives several
 * parts together. Status 1 shows the active packet art and a red amount. Any other status uses the
 * expired packet art and a white amount, and -1 or 0 also adds an expired or used stamp.
 */
package com.android.ignite.appoint.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.bo.Coupon;
import com.android.ignite.framework.widget.IView;

/**
 * 优惠券View
 * 
 * 
 */

public class CouponReceiveView extends RelativeLayout implements IView<Coupon> {

	private TextView rmbView;
	private TextView dateView;
	private TextView descView;
	private TextView nameView;
	private TextView courseTypeView;
	private ImageView iconView;
	private ImageView packetIconView;

	public CouponReceiveView(Context context) {
		super(context);
	}

	public CouponReceiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CouponReceiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			packetIconView = (ImageView) this.findViewById(R.id.packet_icon);
			rmbView = (TextView) this.findViewById(R.id.rmb);
			nameView = (TextView) this.findViewById(R.id.status);
			dateView = (TextView) this.findViewById(R.id.date);
			courseTypeView = (TextView) this.findViewById(R.id.type);
			descView = (TextView) this.findViewById(R.id.desc);

			iconView = (ImageView) this.findViewById(R.id.icon);
		}
	}

	@Override
	public void set(Coupon coupon) {
		int status = coupon.status;

		nameView.setText(coupon.name);
		if (status == 1) {
			packetIconView.setImageResource(R.drawable.red_packet_receive);
		} else {
			packetIconView.setImageResource(R.drawable.red_packet_receive_expire);
		}
		// Only class types 1 and 2 get a badge, each with a fixed color and label; any other value
		// hides the badge with GONE so it takes no space.
		if (coupon.class_type == 1) { // 通课
			courseTypeView.setVisibility(View.VISIBLE);
			courseTypeView.setBackgroundColor(Color.parseColor("#cccccc"));
			courseTypeView.setText("通课");
		} else if (coupon.class_type == 2) { // 私教
			courseTypeView.setVisibility(View.VISIBLE);
			courseTypeView.setBackgroundColor(Color.parseColor("#25b6ed"));
			courseTypeView.setText("私教");
		} else {
			courseTypeView.setVisibility(View.GONE);
		}

		String amount = "" + coupon.price;
		// Drops only a trailing dot followed by zeros, e.g. "30.0" becomes "30" while "30.5"
		// stays.
		amount = amount.replaceAll("\\.0+$", "");
		rmbView.setText("" + amount);
		if (status == 1) {
			rmbView.setTextColor(Color.RED);
		} else {
			int white = getResources().getColor(R.color.white);
			rmbView.setTextColor(white);
		}

		String end_date = coupon.valid_to;
		if (!TextUtils.isEmpty(end_date)) {
			// Keeps only what comes before the first space, e.g. "a b c" becomes "a", which trims
			// the time part from a date-time value.
			end_date = end_date.replaceAll(" .+$", "");
		}
		String date_string = "有效期至: " + end_date;
		dateView.setText(date_string);
		// Empty or null limits hide the row entirely, so it takes no space.
		if (TextUtils.isEmpty(coupon.use_limits)) {
			descView.setVisibility(View.GONE);
		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(coupon.use_limits);
		}

		if (status == -1) { // 过期
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.coupon_expire);
		} else if (status == 0) { // 已使用
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.coupon_used);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}
}
