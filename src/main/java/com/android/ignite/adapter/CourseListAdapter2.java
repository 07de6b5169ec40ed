/*
 * Builds course list rows from CourseListEntity.CourseEntity items: name, shop or address, price
 * with an optional struck-through original price, promotion icons, a star rating, distance, time
 * range and a sold-out marker. Two flags change how rows are drawn and should be set before the
 * list draws: isSearch adds the month and day to the time range, and isAddCourse hides rating,
 * distance, prices and sold-out. Whether distance is shown also depends on the GPS state read once
 * in the constructor.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CourseListAdapter2 extends BaseListAdapter {

	/**
	 * One LayoutParams instance sizes every star view: square, with the star dimension in pixels
	 * and a 10-pixel right margin.
	 */
	private LinearLayout.LayoutParams params = null;

	private boolean isSearch = false;
	private boolean isAddCourse = false;
	/**
	 * Read only in the constructor, so a later change to the session's GPS state does not reach an
	 * adapter that already exists.
	 */
	private boolean isDefaultGps;

	private int starSize;

	public CourseListAdapter2(Context context, ArrayList<?> list) {
		super(context, list);

		starSize = (int) context.getResources().getDimension(R.dimen.course_list_star_width);
		params = new LinearLayout.LayoutParams(starSize, starSize);
		params.rightMargin = 10;

		isDefaultGps = UserSession.getGpsInfo().isDefaultGPS();
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and returns only its hours and minutes; a string that
	 * does not parse yields "" instead of an exception.
	 */
	private String formateDate(String timeFrom) {
		String from = "";
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fromDate = null;
		try {
			fromDate = fromFormat.parse(timeFrom);
		} catch (ParseException e) {
			e.printStackTrace();
			return from;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
		from = newFormat.format(fromDate);
		return from;
	}

	/**
	 * Same parsing as formateDate, but keeps the month and day in the "MM月dd日" pattern; it returns
	 * "" on a parse failure.
	 */
	private String getMonthDayDate(String timeFrom) {
		String from = "";
		SimpleDateFormat fromFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date fromDate = null;
		try {
			fromDate = fromFormat.parse(timeFrom);
		} catch (ParseException e) {
			e.printStackTrace();
			return from;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("MM月dd日");
		from = newFormat.format(fromDate);
		return from;
	}

	/**
	 * Joins the start's month-day with "start  -  end" clock times, using only time_from for the
	 * day, so a course that crosses midnight shows a single day.
	 */
	protected String getDateTime(CourseListEntity.CourseEntity entity) {
		String timeString = getMonthDayDate(entity.time_from);
		timeString += "  " + formateDate(entity.time_from) + "  -  " + formateDate(entity.time_to);
		return timeString;
	}

	protected String getTime(CourseListEntity.CourseEntity entity) {
		String timeString = "";
		timeString += formateDate(entity.time_from) + "  -  " + formateDate(entity.time_to);
		return timeString;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.adapter_course_list_item, null);
		}
		CourseListEntity.CourseEntity entity = (CourseListEntity.CourseEntity) list.get(position);

		TextView nameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.nameTv);
		TextView shopNameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.shopNameTv);
		TextView scoreTv = (TextView) ViewFinder.findViewCached(convertView, R.id.scoreTv);
		LinearLayout starLayout = (LinearLayout) ViewFinder.findViewCached(convertView, R.id.starLayout);
		TextView distanceTv = (TextView) ViewFinder.findViewCached(convertView, R.id.distanceTv);
		TextView dateTv = (TextView) ViewFinder.findViewCached(convertView, R.id.dateTv);
		TextView sellOutTv = (TextView) ViewFinder.findViewCached(convertView, R.id.sell_out);
		ImageView private_img = (ImageView) ViewFinder.findViewCached(convertView, R.id.privateImg);
		TextView priceTv = (TextView) ViewFinder.findViewCached(convertView, R.id.priceTv);
		TextView originPriceTv = (TextView) ViewFinder.findViewCached(convertView, R.id.originPriceTv);
		// 促销
		ImageView zheImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.zheImg);
		ImageView songImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.songImg);
		ImageView jianImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.jianImg);
		ImageView cuImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.cuImg);

		// Each promotion flag shows its icon, using the gray variant when apply_left is 0. When
		// event_icons is null, all four icons are hidden so recycled rows drop old icons.
		ShopAndCourseListEntity.Event_icons event_icons = entity.event_icons;
		if (event_icons != null) {
			if (event_icons.zhe) {
				if (entity.apply_left == 0) {
					zheImg.setImageResource(R.drawable.discount_gray);
				} else {
					zheImg.setImageResource(R.drawable.discount);
				}
				zheImg.setVisibility(View.VISIBLE);
			} else {
				zheImg.setVisibility(View.GONE);
			}

			if (event_icons.song) {
				if (entity.apply_left == 0) {
					songImg.setImageResource(R.drawable.promo_give_coupon_gray);
				} else {
					songImg.setImageResource(R.drawable.promo_give_coupon);
				}
				songImg.setVisibility(View.VISIBLE);
			} else {
				songImg.setVisibility(View.GONE);
			}

			if (event_icons.jian) {
				if (entity.apply_left == 0) {
					jianImg.setImageResource(R.drawable.promo_minus_gray);
				} else {
					jianImg.setImageResource(R.drawable.promo_minus);
				}
				jianImg.setVisibility(View.VISIBLE);
			} else {
				jianImg.setVisibility(View.GONE);
			}

			if (event_icons.cu) {
				if (entity.apply_left == 0) {
					cuImg.setImageResource(R.drawable.promo_gray);
				} else {
					cuImg.setImageResource(R.drawable.promo);
				}
				cuImg.setVisibility(View.VISIBLE);
			} else {
				cuImg.setVisibility(View.GONE);
			}
		} else {
			zheImg.setVisibility(View.GONE);
			songImg.setVisibility(View.GONE);
			jianImg.setVisibility(View.GONE);
			cuImg.setVisibility(View.GONE);
		}

		if (entity.type == 2) {
			private_img.setVisibility(View.VISIBLE);
		} else
			private_img.setVisibility(View.GONE);

		// Hidden first, and shown again only when a distinct original price exists, so a recycled
		// row never keeps a stale strike-through price.
		originPriceTv.setVisibility(View.GONE);

		if (TextUtils.isEmpty(entity.price)) {
			priceTv.setVisibility(View.GONE);
		} else {
			priceTv.setVisibility(View.VISIBLE);
			// The price is cut to an int, not rounded: "99.9" shows as "￥99".
			priceTv.setText("￥" + (int) Double.parseDouble(entity.price));
			if (!TextUtils.isEmpty(entity.original_price)) {
				// The comparison is on the raw strings, so the original price appears only when
				// its text differs from the price text.
				if (!entity.original_price.equals(entity.price)) {
					originPriceTv.setVisibility(View.VISIBLE);
					AppUtils.setStrikeThrough(originPriceTv);
					originPriceTv.setText("￥" + (int) Double.parseDouble(entity.original_price));
				}
			}
		}

		nameTv.setText(entity.name);
		// A shop_id of 0 makes the row show the course's address in place of a shop name.
		if (entity.shop_id == 0) {
			shopNameTv.setText(entity.address);
		} else
			shopNameTv.setText(entity.shop_name);
		// The score is cut to one decimal: 4.56 becomes 45 / 10.0 = 4.5, shown as "(4.5)".
		scoreTv.setText("(" + (int) (entity.score * 10) / 10.0 + ")");

		double distance = entity.distance;
		// A distance of 0 hides the label. Otherwise it reads "<100m" up to 0.1, whole meters
		// below 1 (0.456 gives "456m"), and km cut to one decimal from 1 up (3.47 gives "3.4km").
		// Anything above 100 is then replaced with ">100km".
		if (distance == 0) {
			distanceTv.setVisibility(View.GONE);
		} else {
			distanceTv.setVisibility(View.VISIBLE);
			if (distance <= 0.1) {
				distanceTv.setText("<100m");
			} else if(distance < 1) {
				distanceTv.setText(Math.round(distance * 1000) + "m");
			} else {
				distanceTv.setText((int) (distance * 10) / 10.0 + "km");
			}
			if(distance>100){
				distanceTv.setText(">100km");
			}
		}
		// With the default GPS, distance is always hidden; otherwise a non-zero distance is shown
		// again after the text has been set.
		if(isDefaultGps){
			distanceTv.setVisibility(View.GONE);
		} else if (distance != 0) {
			distanceTv.setVisibility(View.VISIBLE);
		}

		if (isSearch) {
			dateTv.setText(getDateTime(entity));
		} else
			dateTv.setText(getTime(entity));

		if (entity.apply_left == 0) {
			sellOutTv.setVisibility(View.VISIBLE);
		} else
			sellOutTv.setVisibility(View.GONE);

		if (entity.score == 0) {
			scoreTv.setVisibility(View.GONE);
			starLayout.setVisibility(View.GONE);
		} else {
			// Old stars are cleared first because a recycled row still holds the previous row's
			// star views.
			starLayout.removeAllViews();
			scoreTv.setVisibility(View.VISIBLE);
			starLayout.setVisibility(View.VISIBLE);
			// Any fractional part counts as one half star. A score of 3.5 gives 3 full, ceil(0.5)
			// = 1 half and 5 - 3 - 1 = 1 empty star; 3.2 gives the same split.
			int fullStars = (int) (Math.floor(entity.score));
			int halfStars = (int) Math.ceil((entity.score - fullStars));
			int emptyStars = 5 - fullStars - halfStars;

			for (int i = 0; i < fullStars; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.courselist_star_full);
				starLayout.addView(imageView, params);
			}

			for (int i = 0; i < halfStars; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.courselist_star_half);
				starLayout.addView(imageView, params);
			}

			for (int i = 0; i < emptyStars; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.courselist_star_empty);
				starLayout.addView(imageView, params);
			}

		}

		// This runs last so it overrides every visibility set above for these six views.
		if (isAddCourse) {
			starLayout.setVisibility(View.GONE);
			scoreTv.setVisibility(View.GONE);
			distanceTv.setVisibility(View.GONE);
			originPriceTv.setVisibility(View.GONE);
			priceTv.setVisibility(View.GONE);
			sellOutTv.setVisibility(View.GONE);
		}

		// The row carries its entity under R.id.position, so code that receives the row view can
		// get the course without going back to the list.
		convertView.setTag(R.id.position, entity);
		return convertView;
	}

	/**
	 * Only stores the flag; rows already drawn change on their next getView.
	 */
	public void setIsAddCourse(boolean isAddCourse) {
		this.isAddCourse = isAddCourse;
	}

	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

}
