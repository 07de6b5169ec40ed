/*
 * Shows one row per entry: a header for a shop, or for a coach when shop_id is 0, followed by a
 * list of that entry's course rows built fresh on each bind. The header shows a name, a picture,
 * the address and a formatted distance, and a click on it opens either a coach profile or a shop
 * detail screen. Each course row shows promotion icons, price, sell-out state, a time range and,
 * for shop entries, the teacher's avatar, and a click on it opens the course detail screen.
 * Colours, pixel sizes and the shared layout params are fixed in the constructor.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ShopAndCourseListAdapter extends BaseListAdapter {
	/**
	 * A single params instance, full width and wrapped height, is reused for every course row
	 * added to courseLayout.
	 */
	private LinearLayout.LayoutParams params = null;
	/**
	 * Read once when the adapter is built; a later change to the GPS state is not seen by this
	 * instance.
	 */
	private boolean isDefaultGps = Session.getGpsInfo().isDefaultGPS();
	private int darkGray;
	private int lightGray;
	private int orange;
	private int imgSize;
	private int photoSize;
	
	public ShopAndCourseListAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		darkGray = IgniteApplication.getAppResources().getColor(R.color.darkgray);
		lightGray = IgniteApplication.getAppResources().getColor(R.color.light_gray);
		orange = IgniteApplication.getAppResources().getColor(R.color.orange);
		// Pixel sizes for square image requests: 16dp for teacher avatars in course rows and 28dp
		// for the coach avatar in the header.
		imgSize = DensityUtils.dpToPx(context, 16);
		photoSize = DensityUtils.dpToPx(context, 28);
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_shopandcourse_list,
					null);
		}
		// For a position past the end of the list, the row is returned as inflated or recycled,
		// with nothing bound.
		if (position < list.size()) {
			final ShopAndCourseListEntity.ShopAndCourseEntity entity = (ShopAndCourseListEntity.ShopAndCourseEntity) list
					.get(position);
			TextView shopNameTv = (TextView) ViewFinder.findViewCached(convertView,
					R.id.shopNameTv);
			TextView distanceTv = (TextView) ViewFinder.findViewCached(convertView,
					R.id.distanceTv);
			TextView addressTv = (TextView) ViewFinder.findViewCached(convertView,
					R.id.addressTv);
			RelativeLayout shopLayout = (RelativeLayout) ViewFinder.findViewCached(
					convertView, R.id.shopLayout);
			LinearLayout courseLayout = (LinearLayout) ViewFinder.findViewCached(
					convertView, R.id.courseLayout);

			CircularImageView photoImg = (CircularImageView) ViewFinder
					.findViewCached(convertView, R.id.photoImg);
			// A TextView must be selected for a marquee ellipsize to scroll.
			addressTv.setSelected(true);
			// shop_id 0 marks a coach entry: the nickname gets a fixed suffix and the coach avatar
			// is loaded. Otherwise the shop name and a local shop icon are used.
			if (entity.shop_id == 0) {
				if (entity.coach != null) {
					shopNameTv.setText(entity.coach.nickname+"教练");
					String avatar = entity.coach.avatar;
					avatar = ApiUrls.getImageUrl(avatar,photoSize,
							photoSize);
					MyPicasso.with(context.getApplicationContext()).load(avatar)
							.placeholder(R.drawable.default_portrait)
							.error(R.drawable.default_portrait).into(photoImg);
				} else {
					shopNameTv.setText("");
				}
			} else {
				if(entity.shop != null){
					shopNameTv.setText(entity.shop.shop_name);
					photoImg.setImageResource(R.drawable.shop_default_icon);
				}else{
					shopNameTv.setText("");
				}
				
			}
			// The listener is created again on each bind and captures this entity, so a recycled
			// row opens the entry it now shows.
			shopLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if (entity.shop_id == 0) {
						intent.setClass(context, FollowProfileActivity.class);
						intent.putExtra("U_ID", entity.coach_uid);
						intent.putExtra("FROM", 3);
					} else {
						intent.setClass(context, ShopDetailActivity.class);
						intent.putExtra("ID", entity.shop_id);
					}
					context.startActivity(intent);
				}
			});
			
			addressTv.setText(entity.address);
			double entityDistance = entity.distance;
			// Worked cases: 0 hides the view; 0.05 and 0.1 give "<100m"; 0.456 rounds to "456m";
			// 3.47 becomes (int)34.7 = 34, then 3.4, giving "3.4km" (truncated, not rounded); 150
			// first gives "150.0km", which the check below replaces with ">100km".
			if (entityDistance == 0) {
				distanceTv.setVisibility(View.GONE);
			} else {
				distanceTv.setVisibility(View.VISIBLE);
				if (entityDistance <= 0.1) {
					distanceTv.setText("<100m");
				} else if (entityDistance < 1) {
					distanceTv.setText(Math.round(entityDistance*1000)+"m");
				} else {
					int tenDistance =(int) (entityDistance*10);
					double distance = ((double)tenDistance)/10;
					distanceTv.setText(distance + "km");
				}
				if (entityDistance > 100) {
					distanceTv.setText(">100km");
				}
			}
			//默认GPS屏蔽距离
			if(isDefaultGps){
				distanceTv.setVisibility(View.GONE);
			}else if (entityDistance != 0){
				distanceTv.setVisibility(View.VISIBLE);
			}

			// The bottom divider shows only when the entry has at least one course.
			if (entity.classes == null || entity.classes.size() == 0) {
				ViewFinder.findViewCached(convertView, R.id.bottomDivider).setVisibility(
						View.GONE);
			} else {
				ViewFinder.findViewCached(convertView, R.id.bottomDivider).setVisibility(
						View.VISIBLE);
			}

			// The outer row may be recycled, so the previous entity's course views are removed
			// first; without this, course rows would pile up on every bind.
			courseLayout.removeAllViews();
			// The null check sits in the loop condition, so null classes simply produce no course
			// rows.
			for (int i = 0; entity.classes != null && i < entity.classes.size(); i++) {
				final ShopAndCourseListEntity.SingleCourseEntity courseEntity = entity.classes
						.get(i);
				View tempView = inflater
						.inflate(R.layout.adapter_single_course_item, null);
				TextView nameTv = (TextView) ViewFinder.findViewCached(tempView,
						R.id.nameTv);
				TextView dateTv = (TextView) ViewFinder.findViewCached(tempView,
						R.id.dateTv);
				final View sellOutView = ViewFinder.findViewCached(tempView, R.id.sellOutView);
				ImageView privateImg = (ImageView) ViewFinder.findViewCached(tempView,
						R.id.privateImg);
				TextView priceTv = (TextView) ViewFinder.findViewCached(tempView,
						R.id.priceTv);
				TextView originPriceTv = (TextView) ViewFinder.findViewCached(tempView,
						R.id.originPriceTv);
				View topDivider = ViewFinder.findViewCached(tempView, R.id.topDivider);
				ImageView zheView = (ImageView) ViewFinder.findViewCached(tempView, R.id.zheImg);
				ImageView songView = (ImageView) ViewFinder.findViewCached(tempView, R.id.songImg);
				ImageView jianView = (ImageView) ViewFinder.findViewCached(tempView, R.id.jianImg);
				ImageView cuView = (ImageView) ViewFinder.findViewCached(tempView, R.id.cuImg);
				CircularImageView coachPhotoImg = (CircularImageView) ViewFinder
						.findViewCached(tempView, R.id.coachPhotoImg);
				// The first course row has no top divider, because the header's bottom divider
				// already separates them.
				if (i == 0) {
					topDivider.setVisibility(View.GONE);
				} else {
					topDivider.setVisibility(View.VISIBLE);
				}
				// Type 2 shows the private-class badge; any other type hides it.
				if (courseEntity.type == 2) {
					privateImg.setVisibility(View.VISIBLE);
				} else {
					privateImg.setVisibility(View.GONE);
				}
				//显示4种活动图标
				ShopAndCourseListEntity.Event_icons event_icons = courseEntity.event_icons;
				// Each of the four flags shows its icon, in the gray variant when apply_left is 0.
				// tempView is freshly inflated, so a null event_icons leaves all four icons at
				// their layout defaults.
				if(event_icons != null){
					//打折
					if(event_icons.zhe){
						if (courseEntity.apply_left == 0) {
							zheView.setImageResource(R.drawable.discount_gray);
						}else{
							zheView.setImageResource(R.drawable.discount);
						}
						zheView.setVisibility(View.VISIBLE);
					}else{
						zheView.setVisibility(View.GONE);
					}
//					送
					if(event_icons.song){
						if (courseEntity.apply_left == 0) {
							songView.setImageResource(R.drawable.promo_give_coupon_gray);
						}else{
							songView.setImageResource(R.drawable.promo_give_coupon);
						}
						songView.setVisibility(View.VISIBLE);
					}else{
						songView.setVisibility(View.GONE);
					}
//					立减
					if(event_icons.jian){
						if (courseEntity.apply_left == 0) {
							jianView.setImageResource(R.drawable.promo_minus_gray);
						}else{
							jianView.setImageResource(R.drawable.promo_minus);
						}
						jianView.setVisibility(View.VISIBLE);
					}else{
						jianView.setVisibility(View.GONE);
					}
//					促
					if(event_icons.cu){
						if (courseEntity.apply_left == 0) {
							cuView.setImageResource(R.drawable.promo_gray);
						}else{
							cuView.setImageResource(R.drawable.promo);
						}
						cuView.setVisibility(View.VISIBLE);
					}else{
						cuView.setVisibility(View.GONE);
					}
				}
				
				// The original price is hidden unless it differs from the price. The comparison is
				// on the raw strings, so "60" and "60.00" count as different and both are shown.
				// The casts truncate: "59.9" is shown as 59.
				originPriceTv.setVisibility(View.GONE);
				if (TextUtils.isEmpty(courseEntity.price)) {
					priceTv.setVisibility(View.GONE);
				} else {
					priceTv.setVisibility(View.VISIBLE);
					int price = (int) Double.parseDouble(courseEntity.price);
					priceTv.setText("￥" + price);
					if (!TextUtils.isEmpty(courseEntity.original_price) && !courseEntity.original_price.equals(courseEntity.price)) {
						originPriceTv.setVisibility(View.VISIBLE);
						AppUtils.setStrikeThrough(originPriceTv);
						int oPrice = (int) Double.parseDouble(courseEntity.original_price);
						originPriceTv.setText("￥" + oPrice);
					}
				}
				

				nameTv.setText(courseEntity.name);
				// apply_left of 0 marks the course sold out: a sell-out overlay, gray text and the
				// disabled private badge. Otherwise normal colours and the orange price are used.
				if (courseEntity.apply_left == 0) {
					sellOutView.setVisibility(View.VISIBLE);
					nameTv.setTextColor(lightGray);
					privateImg.setBackgroundResource(R.drawable.private_teach_unable);
					priceTv.setTextColor(lightGray);

				} else {
					sellOutView.setVisibility(View.GONE);
					nameTv.setTextColor(darkGray);
					privateImg.setBackgroundResource(R.drawable.private_teach);
					priceTv.setTextColor(orange);
				}
				dateTv.setText(getTime(courseEntity));
				// Coach entries hide the teacher avatar. Shop entries show it only when
				// teacher_user is present, with an empty avatar key falling back to the default
				// portrait.
				if (entity.shop_id == 0) {
					coachPhotoImg.setVisibility(View.GONE);
				} else {
					if (courseEntity.teacher_user == null) {
						coachPhotoImg.setVisibility(View.GONE);
					} else {
						coachPhotoImg.setVisibility(View.VISIBLE);
						String avatar = courseEntity.teacher_user.avatar;
						if (TextUtils.isEmpty(avatar)) {
							coachPhotoImg
									.setImageResource(R.drawable.default_portrait);
						} else {
							avatar = ApiUrls.getImageUrl(avatar,
									imgSize, imgSize);
							MyPicasso.with(context.getApplicationContext())
									.load(avatar)
									.placeholder(R.drawable.default_portrait)
									.error(R.drawable.default_portrait)
									.into(coachPhotoImg);
						}
					}
				}

				// Opens the course detail screen for this row's class_id.
				tempView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								CourseDetailActivity.class);
						intent.putExtra("ID", courseEntity.class_id);
						context.startActivity(intent);
					}
				});

				courseLayout.addView(tempView, params);
			}

		}
		return convertView;
	}

	/**
	 * Joins the start and end clock times with a spaced dash. A start at nine and an end at half
	 * past ten give "09:00  -  10:30"; a side that fails to parse becomes empty.
	 */
	protected String getTime(ShopAndCourseListEntity.SingleCourseEntity entity) {
		return formateDate(entity.time_from) + "  -  "
				+ formateDate(entity.time_to);
	}

	/**
	 * Parses full yyyy-MM-dd HH:mm:ss text and keeps only HH:mm. On a ParseException it returns an
	 * empty string. New SimpleDateFormat instances are made on each call.
	 */
	private String formateDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date convertResult;
		try {
			convertResult = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		format = new SimpleDateFormat("HH:mm");
		return format.format(convertResult);
	}

}
