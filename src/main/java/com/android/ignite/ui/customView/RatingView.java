/*
 * Draws a five-star rating as a row of small star images. The constructors put an empty inner
 * LinearLayout in place. Each setRating call clears the view and builds a new row: whole stars
 * first, then at most one half star, then empty stars. For ratings from 0 to 5 the row holds five
 * stars.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ignite.R;
import com.android.ignite.utils.DensityUtils;

public class RatingView extends LinearLayout {
	private Context context;
	private LinearLayout liearLayout;

	public RatingView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	/**
	 * Gives the view a placeholder row until setRating is first called.
	 */
	private void initView(Context context) {
		liearLayout = new LinearLayout(context);
		addView(liearLayout);
	}

	/**
	 * Worked example: 3.6 gives fullNum 3, and the fraction 0.6 is at least 0.5, so halfNum is 1
	 * and emptyNum is 1.
	 */
	public void setRating(double rating) {
		removeAllViews();
		int fullNum = (int) rating;// 满星的个数
		int halfNum = 0;// 半星的个数
		// A half star is considered only when the whole part is 1 to 4. A whole part of 5 leaves
		// no room for one, and 0 skips this branch.
		if (fullNum > 0 && fullNum < 5) {
			if (rating - fullNum >= 0.5) {
				halfNum = 1;
			}
		} else if (fullNum > 5) {
			fullNum = 5;
		}

		liearLayout = new LinearLayout(context);
		// Every star shares one layout params object: an 11dp square with a 3dp left margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context.getApplicationContext(), 11), DensityUtils.dpToPx(context.getApplicationContext(), 11));
		lp.setMargins(DensityUtils.dpToPx(context.getApplicationContext(), 3), 0, 0, 0);
		// 加满图片
		for (int i = 0; i < fullNum; i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageResource(R.drawable.courselist_star_full);
			liearLayout.addView(iv, lp);
		}
		// 半图片
		if (halfNum > 0) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageResource(R.drawable.courselist_star_half);
			liearLayout.addView(iv, lp);
		}
		// 空图片
		int emptyNum = 5 - (halfNum + fullNum);
		if (emptyNum > 0) {
			for (int i = 0; i < emptyNum; i++) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageResource(R.drawable.courselist_star_empty);
				liearLayout.addView(iv, lp);
			}
		}
		addView(liearLayout);

	}

}
