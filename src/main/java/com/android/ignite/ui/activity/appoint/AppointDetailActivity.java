/*
 * Shows the details of one appointment, fetched by the id passed in the ID extra. doCreate binds
 * every view through init, hides the content and queues LOAD. The LOAD case fetches the record off
 * the main thread, stores it in appointDetail, then fills the shop image strip, the map snapshot,
 * the latest comments and the rest of the page through initView and its helper methods. Those
 * helpers all read the shared appointDetail, so they run only after a successful load. Clicks go
 * to other screens, to the dialer via DIAL, or to a cancel confirmation leading to CANCEL_APPOINT,
 * which reloads the page on success.
 */
package com.android.ignite.ui.activity.appoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.android.ignite.R;
import com.android.ignite.adapter.CoachTagAdapter;
import com.android.ignite.api.AppointApi;
import com.android.ignite.api.CouponApi;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.entity.AppointDetailResponseEntity;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.model.entity.CourseDetailEntity;
import com.android.ignite.model.entity.DianPingResponseEntity;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.activity.ExerciseRuleActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import com.android.ignite.ui.activity.course.CourseCommentsListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.ViewImagesActivity;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.squareup.picasso.Callback;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppointDetailActivity extends BaseActivity {

	/**
	 * Message code queued from onActivityResult after the comment screen returns. handleMessage
	 * answers it by fetching coupon data and opening CouponShareActivity.
	 */
	private static final int GET_SHARE_COUPON = 200;

	/**
	 * Request code used when starting AppointCommentActivity. onActivityResult reloads and fetches
	 * a coupon only when the returning request carries this code.
	 */
	private static final int RESPONSE_CODE = 5555;
	/**
	 * Message code that fetches the record and redraws the page. It is sent at creation, after a
	 * successful cancel and after the comment screen returns, so everything it fills must tolerate
	 * running more than once.
	 */
	private static final int LOAD = 1001;
	/**
	 * Message code whose msg.obj carries the phone number to open in the dialer.
	 */
	private static final int DIAL = 1002;
	/**
	 * Message code for the cancellation request. It is passed as arg1 of the ALERT_DIALOG message
	 * built in onClick, and its own case in handleMessage performs the cancel.
	 */
	private static final int CANCEL_APPOINT = 1004;
	/** 预约记录id */
	public static final String ID = "ID";

	/**
	 * Result data from the last activity result that was not cancelled. back() forwards it with
	 * RESULT_OK. It is assigned only in onActivityResult.
	 */
	private Intent backIntent;
	private ImageView cuView;
	private ImageView jianView;
	private ImageView songView;
	private ImageView zheView;
	private TextView cancelAppointView;
	private TextView appointmentCodeView;
	private TextView appointNumberView;
	private View appointNumberLayout;
	private TextView statusDescView;
	private TextView statusView;
	private View statusBarView;
	private TextView courseNameView;
	private TextView shopNameView;
	private TextView addressView;
	private TextView dateTimeView;
	private ImageView imageView;
	private TextView phoneView;
	private TextView scoreView;
	TextView commentsView;
	private TextView priceView;
	Context context;
	LayoutInflater inflater;
	/**
	 * Appointment record id read from the ID extra, or -1 when the extra is absent. Every LOAD
	 * passes it to AppointApi.getAppointDetail.
	 */
	int id;
	/**
	 * Stays null until the first successful LOAD. Most click branches check it before use, while
	 * the init methods assume it is already set.
	 */
	AppointDetailResponseEntity.AppointDetailDataEntity appointDetail = null;
	/**
	 * Holds star1View to star5View in that order, filled in init. initStar uses each view's
	 * position here to decide how many stars to highlight.
	 */
	private ArrayList<TextView> stars = new ArrayList<TextView>();
	HorizontalListView imagesListView;
	/** 五星级评论 */
	private View starLayoutView;
	/** 1星图片 */
	private TextView star1View;
	/** 2星图片 */
	private TextView star2View;
	/** 3星图片 */
	private TextView star3View;
	/** 4星图片 */
	private TextView star4View;
	/** 5星图片 */
	private TextView star5View;
	private TextView collapsTv;
	LinearLayout commentLayout;
	private View shopLayout;
	ImageView coachImg;
	private TextView coachNameTv;
	private TextView coachSignTv;
	private ImageView authImg;
	private TextView wifiTextView;
	private TextView showerTextView;
	private ImageView wifiIconView;
	private ImageView showerIconView;
	private View ptView;
	private NoScrollGridView tagGridView;
	private View coachLayoutView;
	private View shopDividerView;
	private View commentTips;
	private View facilitiesLayout;
	private View buttombarView;
	private View reasonView;
	View hasCommentLayout;

	View lookAllCommentLayout;
	/**
	 * mMapView is shown while the map first draws. initMapView later swaps it for a static bitmap
	 * in snapView.
	 */
	BaiduMap mBaiduMap;
	MapView mMapView;
	ImageView snapView;
	View contentLayout;
	private View promoLayout;
	private TextView promoView;
	private View promoLineView;
	View shopImagesLayout;
	View kefuView;
	View kefuLineView;

	/**
	 * Output formats for initDate. sdf1 gives the month and day label, sdf3 the hour and minute,
	 * and sdf2 the plain date text that date4j's DateTime parses.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat(
			"M月d日", Locale.getDefault());
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm",
			Locale.getDefault());
	/**
	 * Pattern of the server's time_from and time_to strings. initDate parses both with it.
	 */
	private static final SimpleDateFormat sdf4 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * When a result was received, finishes with RESULT_OK and that data so the caller can see it.
	 * Otherwise it finishes without setting a result here.
	 */
	private void back() {
		if (backIntent != null) {
			setResult(Activity.RESULT_OK, backIntent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Requests page 1 with a count of 2, i.e. the two latest comments. Coach classes query by the
	 * coach uid; other classes query by shop id and category id. On success the callback rebuilds
	 * commentLayout with one inflated row per comment, or hides hasCommentLayout when the list is
	 * empty.
	 */
	final void getCommentData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (appointDetail.is_coach_class == true) {
			params.put("coach_uid", appointDetail.teacher_user.uid);
		} else {
			params.put("shop_id", appointDetail.shop_id);
			params.put("category_id", appointDetail.category.id);
		}
		params.put("page", 1);
		params.put("count", 2);

		SignedHttpClient.requestGetWithParamsDefault("trade/dianping/query",
				params, new JsonResponseHandler() {
					@Override
					public void onSuccess(String content) {
						DianPingResponseEntity response = gson.fromJson(
								content, DianPingResponseEntity.class);
						// A null parse result leaves the comment section exactly as it was.
						if (response != null) {
							if (response.data.data.size() == 0) {
								hasCommentLayout.setVisibility(View.GONE);
							} else {
								// Clearing first matters because LOAD can run again after a cancel
								// or a new comment. Without it, rows from the previous load would
								// stay and be duplicated.
								commentLayout.removeAllViews();
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								int width = (int) getResources().getDimension(
										R.dimen.course_list_star_width);
								// One square LayoutParams, sized by course_list_star_width, is
								// shared by every star in every row. The rightMargin set on it
								// further down applies to all of them.
								LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
										width, width);
								for (int i = 0; i < response.data.data.size(); i++) {
									final DianPingResponseEntity.CommentEntity commentData = response.data.data
											.get(i);
									View view = inflater.inflate(
											R.layout.course_comment_item, null);
									CircularImageView photoImg = (CircularImageView) ViewFinder
											.findViewCached(view, R.id.photoImg);
									TextView nameTv = (TextView) ViewFinder
											.findViewCached(view, R.id.nameTv);
									TextView dateTv = (TextView) ViewFinder
											.findViewCached(view, R.id.dateTv);
									TextView contentTv = (TextView) ViewFinder
											.findViewCached(view,
													R.id.contentTv);
									contentTv
											.setEllipsize(TextUtils.TruncateAt.END);
									LinearLayout starLayout = (LinearLayout) ViewFinder
											.findViewCached(view,
													R.id.starLayout);
									// The avatar URL asks the image service for a 40dp square
									// converted to pixels for this screen.
									int size = DensityUtils.dpToPx(context, 40);
									String image = ApiUrls.getImageUrl(
											commentData.avatar, size, size);
									MyPicasso
											.getInstance(context)
											.load(image)
											.placeholder(
													R.drawable.default_portrait)
											.error(R.drawable.default_portrait)
											.fit().tag(context)
											.into(photoImg);
									View authImg = ViewFinder
											.findViewCached(view,
													R.id.authImg);
									// When both flags are 1 the coach badge wins, because the
									// expert check sits in the else branch. initTeacher uses the
									// same precedence.
									if(commentData.is_coach == 1){
										authImg.setVisibility(View.VISIBLE);
										authImg.setBackgroundResource(R.drawable.icon_auth_coach);
									}else if(commentData.is_expert == 1){
										authImg.setVisibility(View.VISIBLE);
										authImg.setBackgroundResource(R.drawable.daren);
									}else{
										authImg.setVisibility(View.GONE);
									}
									nameTv.setText(commentData.nickname);
									contentTv.setText(commentData.content);
									contentTv.setMaxLines(2);
									params2.rightMargin = 10;

									dateTv.setText(DateUtil
											.formateDate(
													commentData.created_time,
													"yyyy-MM-dd"));
									// A score of exactly 0 hides the star row instead of drawing
									// five empty stars.
									double score = commentData.score;
									if (score == 0) {
										starLayout.setVisibility(View.GONE);
									} else {
										starLayout.removeAllViews();
										starLayout.setVisibility(View.VISIBLE);
										// Splits the score into full, half and empty stars. For
										// 3.5: count1 = 3, count2 = ceil(0.5) = 1, count3 = 1,
										// giving three full, one half and one empty. For 4.2: 4,
										// ceil(0.2) = 1, 0. Any fractional part gives a half star,
										// and a whole score gives none.
										int count1 = (int) Math.floor(score);
										int count2 = (int) Math.ceil(score
												- count1);
										int count3 = 5 - count1 - count2;
										for (int j = 0; j < count1; j++) {
											ImageView iv = new ImageView(
													context);
											iv.setBackgroundResource(R.drawable.courselist_star_full);
											starLayout.addView(iv, params2);
										}
										for (int j = 0; j < count2; j++) {
											ImageView iv = new ImageView(
													context);
											iv.setBackgroundResource(R.drawable.courselist_star_half);
											starLayout.addView(iv, params2);
										}
										for (int j = 0; j < count3; j++) {
											ImageView iv = new ImageView(
													context);
											iv.setBackgroundResource(R.drawable.courselist_star_empty);
											starLayout.addView(iv, params2);
										}
									}
									// Tapping a row opens the same comment list as the look-all
									// row in onClick, with the same coach or shop extras.
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(
													AppointDetailActivity.this,
													CourseCommentsListActivity.class);
											if (appointDetail.is_coach_class == true) {
												intent.putExtra("from", "coach");
												intent.putExtra("coach_id",
														appointDetail.teacher_user.uid);
											} else {
												intent.putExtra("CATEGORY_ID",
														appointDetail.category.id);
												intent.putExtra("SHOP_NAME",
														appointDetail.shop_name);
												intent.putExtra("IMAGE",
														appointDetail.image);
												intent.putExtra("SHOP_ID", appointDetail.shop_id);
											}
											startActivity(intent);
										}
									});
									commentLayout.addView(view, params);
								}
								hasCommentLayout.setVisibility(View.VISIBLE);
								lookAllCommentLayout.setVisibility(View.VISIBLE);
								// Shows the server's total count. The request is asynchronous, so
								// this and initCommentView may run in either order, and whichever
								// runs last sets the label.
								commentsView.setText("查看全部"
										+ response.data.count + "条");
							}
						}
					}
				});

	}

	/**
	 * Builds the share text from the category name, a star string and the start time. Stars are
	 * rounded at half points: 3.7 gives four stars, and below 0.5 gives an empty string. The
	 * time_from text has its dashes turned into dots, and a trailing ":ss" part is stripped, so a
	 * time part of "09:30:00" ends as "09:30".
	 */
	private String getSessionContent() {
		String category = appointDetail.category.name;
		double score = appointDetail.shop_category_score;
		String star = "";
		if (score >= 4.5) {
			star = "★★★★★";
		} else if (score >= 3.5) {
			star = "★★★★";
		} else if (score >= 2.5) {
			star = "★★★";
		} else if (score >= 1.5) {
			star = "★★";
		} else if (score >= 0.5) {
			star = "★";
		}

		String date = appointDetail.time_from.replaceAll("-", ".");
		date = date.replaceAll(":\\d{2}$", "");
		String sessionContent = getString(R.string.share_session_content_for_course, category, star + "", date);
		return sessionContent;
	}

	/**
	 * Binds every view once per creation. Click listeners point at this activity, so onClick
	 * dispatches by view id. The MapView's zoom controls are hidden by scanning its children, and
	 * all gestures are disabled so the map acts as a fixed picture.
	 */
	private void init() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
		findViewById(R.id.buttom_bar).setOnClickListener(this);
		findViewById(R.id.shop_layout).setOnClickListener(this);
		cancelAppointView = (TextView) findViewById(R.id.cancel_appoint);
		cancelAppointView.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.image);
		courseNameView = ((TextView) findViewById(R.id.course_name));
		dateTimeView = (TextView) findViewById(R.id.date_time);
		shopNameView = (TextView) findViewById(R.id.shop_name);
		addressView = (TextView) findViewById(R.id.address);
		phoneView = (TextView) findViewById(R.id.phone);
		scoreView = (TextView) findViewById(R.id.score);
		commentsView = (TextView) findViewById(R.id.comments);
		star1View = (TextView) findViewById(R.id.star1);

		star2View = (TextView) findViewById(R.id.star2);
		star3View = (TextView) findViewById(R.id.star3);
		star4View = (TextView) findViewById(R.id.star4);
		star5View = (TextView) findViewById(R.id.star5);
		collapsTv = (TextView) findViewById(R.id.collapsTv);

		shopLayout = findViewById(R.id.shop_layout);
		shopDividerView = findViewById(R.id.shopDividerView);
		stars.add(star1View);
		stars.add(star2View);
		stars.add(star3View);
		stars.add(star4View);
		stars.add(star5View);

		coachImg = (ImageView) findViewById(R.id.photoImg);
		coachNameTv = (TextView) findViewById(R.id.coachNameTv);
		coachSignTv = (TextView) findViewById(R.id.coachSignTv);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		lookAllCommentLayout = findViewById(R.id.lookAllCommentLayout);
		lookAllCommentLayout.setOnClickListener(this);
		hasCommentLayout = findViewById(R.id.hasCommentLayout);
		// The comment section starts hidden and is shown only when getCommentData receives at
		// least one comment.
		hasCommentLayout.setVisibility(View.GONE);
		tagGridView = (NoScrollGridView) findViewById(R.id.tagGridView);
		authImg = (ImageView) findViewById(R.id.authImg);
		findViewById(R.id.pingjiaLayout).setOnClickListener(this);
		coachLayoutView = findViewById(R.id.coachLayout);
		coachLayoutView.setOnClickListener(this);
		ptView = findViewById(R.id.private_teach);
		priceView = (TextView) findViewById(R.id.pt_price);
		statusBarView = findViewById(R.id.status_bar);
		statusView = (TextView) findViewById(R.id.status);
		statusDescView = (TextView) findViewById(R.id.status_desc);
		appointmentCodeView = (TextView) findViewById(R.id.appointment_code);
		reasonView = findViewById(R.id.not_cancel_reason);
		appointNumberLayout = findViewById(R.id.appoint_number_layout);
		appointNumberView = (TextView) findViewById(R.id.appoint_number);
		wifiIconView = (ImageView) findViewById(R.id.wifi_icon);
		facilitiesLayout = findViewById(R.id.facilities_layout);
		wifiTextView = (TextView) findViewById(R.id.wifi_text);
		showerIconView = (ImageView) findViewById(R.id.shower_icon);
		showerTextView = (TextView) findViewById(R.id.shower_text);
		starLayoutView = findViewById(R.id.star_layout);
		buttombarView = findViewById(R.id.buttom_bar);
		commentTips = findViewById(R.id.comment_tips);
		mMapView = (MapView) this.findViewById(R.id.bmapView);
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mMapView.getChildAt(i);
			if (view instanceof ZoomControls) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		mBaiduMap = mMapView.getMap();
		snapView = (ImageView) findViewById(R.id.snapshot);
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setAllGesturesEnabled(false);
		imagesListView = (HorizontalListView) findViewById(R.id.images);
		// A tapped shop image opens the full image viewer at the same position through viewImage.
		imagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				viewImage(position);
			}

		});
		promoLayout = findViewById(R.id.promo_layout);
		promoLayout.setOnClickListener(this);
		promoView = (TextView) findViewById(R.id.promo);
		promoLineView = findViewById(R.id.promo_line);
		kefuLineView = findViewById(R.id.call_center_line);
		kefuView = findViewById(R.id.call_center_layout);
		kefuView.setOnClickListener(this);
		shopImagesLayout = findViewById(R.id.shop_images_layout);
		zheView = (ImageView) findViewById(R.id.zheImg);
		songView = (ImageView) findViewById(R.id.songImg);
		jianView = (ImageView) findViewById(R.id.jianImg);
		cuView = (ImageView) findViewById(R.id.cuImg);
	}

	/**
	 * The number row appears only when appointment_number is non-empty. The cancel button's
	 * visibility is set only inside that branch, so with no number it keeps whatever state it had.
	 */
	private void initAppointNumberView() {
		String appointNumber = appointDetail.appointment_number;
		if (!TextUtils.isEmpty(appointNumber)) {
			appointNumberLayout.setVisibility(View.VISIBLE);
			String numberArgument = getString(R.string.appoint_unmber,
					appointNumber);
			appointNumberView.setText(numberArgument);
			if (appointDetail.can_cancel == true) {
				cancelAppointView.setVisibility(View.VISIBLE);
			} else {
				cancelAppointView.setVisibility(View.GONE);
			}
		} else {
			appointNumberLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the status look by use_status. A value of 2 gets the course_end text and grey bar. A
	 * value of 3 gets course_cancel, also grey, with the code made INVISIBLE so it keeps its
	 * space. Any other value gets the green course_appoint look, plus the not-cancel reason when
	 * can_cancel is false. A check-in flag of 1 is applied afterwards: it replaces the text and
	 * turns the bar green, but keeps the icon chosen above.
	 */
	private void initAppointStatusView() {
		statusBarView.setVisibility(View.VISIBLE);
		String appointCodeArgument = getString(
				R.string.appointment_code_argument,
				appointDetail.appointment_code);
		appointmentCodeView.setText(appointCodeArgument);
		int useStatus = appointDetail.use_status;
		if (useStatus == 2) {
			statusDescView.setText(R.string.course_end);
			statusView.setBackgroundResource(R.drawable.appoint_end);
			statusBarView.setBackgroundResource(R.color.course_dark_gray);
		} else if (useStatus == 3) {
			appointmentCodeView.setVisibility(View.INVISIBLE);
			statusDescView.setText(R.string.course_cancel);
			statusView.setBackgroundResource(R.drawable.appoint_end);
			statusBarView.setBackgroundResource(R.color.course_dark_gray);
		} else {
			statusDescView.setText(R.string.course_appoint);
			statusView.setBackgroundResource(R.drawable.appoint_yes);
			statusBarView.setBackgroundResource(R.color.appoint_green);
			if (appointDetail.can_cancel == false) {
				reasonView.setVisibility(View.VISIBLE);
			} else {
				reasonView.setVisibility(View.GONE);
			}
		}
		if (appointDetail.is_checkin == 1) {
			statusDescView.setText(R.string.appoint_used);
			statusBarView.setBackgroundResource(R.color.appoint_green);
		}
	}

	/**
	 * The bottom bar, which opens the comment screen, shows only when comment_status is 1 and
	 * use_status is 2 or 0. The tips show for use_status 1, and for use_status 2 when
	 * comment_status or is_autocmt is 1. For example, use_status 0 with comment_status 1 shows the
	 * bar but hides the tips.
	 */
	private void initButtombarView() {
		int useStatus = appointDetail.use_status;
		int commentStatus = appointDetail.comment_status;
		boolean isCanComment = commentStatus == 1
				&& (useStatus == 2 || useStatus == 0);
		if (isCanComment) {
			buttombarView.setVisibility(View.VISIBLE);
		} else {
			buttombarView.setVisibility(View.GONE);
		}
		if (useStatus == 1) {
			commentTips.setVisibility(View.VISIBLE);
		} else if (useStatus == 2) {
			if (commentStatus == 1) {
				commentTips.setVisibility(View.VISIBLE);
			} else if (appointDetail.is_autocmt == 1) {
				commentTips.setVisibility(View.VISIBLE);
			} else {
				commentTips.setVisibility(View.GONE);
			}
		} else {
			commentTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the look-all label only when the count is positive. Otherwise it leaves the existing
	 * text.
	 */
	private void initCommentView() {
		int totalReviewTexts = appointDetail.total_review_texts;
		if (totalReviewTexts > 0) {
			commentsView.setText("查看全部" + totalReviewTexts + "条 ");
		}
	}

	/**
	 * Builds the day text in sdf1's month and day form, then the weekday in parentheses, then
	 * "HH:mm-HH:mm". date4j's getWeekDay returns 1 for Sunday through 7 for Saturday, so
	 * week_array must start at Sunday and hold seven entries. Any parse failure is printed, and
	 * the view keeps its old text.
	 */
	private void initDate(String dateFrom, String dateTo) {
		StringBuffer sb = new StringBuffer();
		try {
			Date date1 = sdf4.parse(dateFrom);
			Date date2 = sdf4.parse(dateTo);
			sb.append(sdf1.format(date1));
			String time1 = sdf3.format(date1);
			String time2 = sdf3.format(date2);
			String date = sdf2.format(date1);
			// The date is re-formatted with sdf2 because date4j's DateTime is built from text, not
			// from a java.util.Date.
			DateTime datetime = new DateTime(date);
			// sunday start at 1, monday start at 2
			int day = datetime.getWeekDay();
			String[] weekArray = getResources().getStringArray(
					R.array.week_array);
			sb.append("(" + weekArray[day - 1] + ") ").append(
					time1 + "-" + time2);
			dateTimeView.setText(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A type of 2 shows the private-teach row. Each promotion icon is shown or hidden from its own
	 * flag. When event_icons is null, the icons keep their current state.
	 */
	private void initEventIcons() {
		if (appointDetail.type == 2) {
			ptView.setVisibility(View.VISIBLE);
		} else {
			ptView.setVisibility(View.GONE);
		}
		ShopAndCourseListEntity.Event_icons event = appointDetail.event_icons;
		if (event != null) {
			if (event.zhe == true) {
				zheView.setVisibility(View.VISIBLE);
			} else {
				zheView.setVisibility(View.GONE);
			}

			if (event.song == true) {
				songView.setVisibility(View.VISIBLE);
			} else {
				songView.setVisibility(View.GONE);
			}

			if (event.jian == true) {
				jianView.setVisibility(View.VISIBLE);
			} else {
				jianView.setVisibility(View.GONE);
			}

			if (event.cu == true) {
				cuView.setVisibility(View.VISIBLE);
			} else {
				cuView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Facilities are shown only for non-coach classes that include a facilities object. This code
	 * only switches to the "no" icon and the unavailable colour when wifi or shower is false; the
	 * available look comes from the layout.
	 */
	private void initFacilitiesView() {
		if (appointDetail.facilities != null
				&& appointDetail.is_coach_class == false) {
			facilitiesLayout.setVisibility(View.VISIBLE);
			boolean hasWifi = appointDetail.facilities.wifi;
			boolean hasShower = appointDetail.facilities.shower;
			int color = getResources().getColor(R.color.facilities_unavailable);
			if (hasWifi == false) {
				wifiIconView.setBackgroundResource(R.drawable.wifi_no);
				wifiTextView.setTextColor(color);
			}
			if (hasShower == false) {
				showerIconView.setBackgroundResource(R.drawable.shower_no);
				showerTextView.setTextColor(color);
			}
		} else {
			facilitiesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Scales the location icon to the map_icon dimension and centres the map on the shop. It adds
	 * a marker, converting from gcj02 when Config reports that coordinate type. After 1500 ms it
	 * captures a snapshot, shows it in snapView and hides the live MapView, leaving a static
	 * picture on the page.
	 */
	final void initMapView() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_map_location);
		float width = getResources().getDimension(R.dimen.map_icon);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) width,
				false);
		// createScaledBitmap can return the same bitmap when no scaling is needed. Recycling only
		// a distinct original keeps the bitmap used by the marker descriptor valid.
		if (bitmap != scaledBitmap) {
			bitmap.recycle();
		}
		BitmapDescriptor selectedBitmapDescriptor = BitmapDescriptorFactory
				.fromBitmap(scaledBitmap);
		// The map is centred on the raw coordinates, while the marker below uses the converted
		// ones when conversion applies.
		double lat = Double.parseDouble(appointDetail.lat);
		double lon = Double.parseDouble(appointDetail.lng);
		LatLng point = new LatLng(lat, lon);
		MapStatus mapStatus = new MapStatus.Builder().target(point).build();
		MapStatusUpdate update = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(update);
		try {
			LatLng ll = new LatLng(lat, lon);
			// 坐标类型为gcj02时转换为百度坐标
			if ("gcj02".equals(Config.getCoorType())) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(ll);
				ll = converter.convert();
			}
			MarkerOptions options = new MarkerOptions().position(ll).icon(
					selectedBitmapDescriptor).zIndex(1).draggable(false);
			mBaiduMap.addOverlay(options);
		} catch (Exception e) {
		}
		// Waits 1500 ms so the snapshot is taken after the map has had time to draw.
		baseHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						snapView.setImageBitmap(snapshot);
						snapView.setVisibility(View.VISIBLE);
						mMapView.setVisibility(View.GONE);
					}
				});
			}
		}, 1500);

	}

	/**
	 * A non-null event shows the promo row and its divider with the event title. onClick reads the
	 * same event for the rule screen.
	 */
	private void initPromoView() {
		CourseDetailEntity.Entity.Event event = appointDetail.event;
		if (event != null) {
			promoLayout.setVisibility(View.VISIBLE);
			promoLineView.setVisibility(View.VISIBLE);
			promoView.setText(event.title);
		} else {
			promoLayout.setVisibility(View.GONE);
			promoLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Prints the score with one decimal, e.g. 3.96 as "4.0", and hides the score row when the
	 * score is 0 or below. Stars below the integer part of the score are full. The next star is
	 * half when the fraction is at least 0.5, and the rest are empty. For 3.6: stars 1 to 3 full,
	 * star 4 half (3.6 ≥ 3.5), star 5 empty. A score of 5 or more fills all five.
	 */
	private void initScoreView() {
		double score = appointDetail.shop_category_score;
		if (score > 0) {
			DecimalFormat df = new DecimalFormat("##0.0");
			String scoreStr = getString(R.string.score_argument,
					df.format(score));
			scoreView.setText(scoreStr);
			starLayoutView.setVisibility(View.VISIBLE);
		} else {
			scoreView.setText("");
			starLayoutView.setVisibility(View.GONE);
		}
		if (score < 1) {
			if (score < 0.5) {
				star1View.setBackgroundResource(R.drawable.ic_star_normal);
			} else {
				star1View
						.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star2View.setBackgroundResource(R.drawable.ic_star_normal);
			star3View.setBackgroundResource(R.drawable.ic_star_normal);
			star4View.setBackgroundResource(R.drawable.ic_star_normal);
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		} else if (score < 2) {
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 1.5) {
				star2View.setBackgroundResource(R.drawable.ic_star_normal);
			} else {
				star2View
						.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star3View.setBackgroundResource(R.drawable.ic_star_normal);
			star4View.setBackgroundResource(R.drawable.ic_star_normal);
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		} else if (score < 3) {
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 2.5) {
				star3View.setBackgroundResource(R.drawable.ic_star_normal);
			} else {
				star3View
						.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star4View.setBackgroundResource(R.drawable.ic_star_normal);
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		} else if (score < 4) {
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 3.5) {
				star4View.setBackgroundResource(R.drawable.ic_star_normal);
			} else {
				star4View
						.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		} else if (score < 5) {
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star4View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 4.5) {
				star5View.setBackgroundResource(R.drawable.ic_star_normal);
			} else {
				star5View
						.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
		} else {
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star4View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star5View.setBackgroundResource(R.drawable.ic_star_highhighted);
		}
	}

	/**
	 * Highlights every star up to and including the clicked view, and clears the rest. A view not
	 * in the list gives index -1, so all five are cleared.
	 */
	private void initStar(View view) {
		int index = stars.indexOf(view);
		int i = 0;
		for (TextView star : stars) {
			if (i <= index) {
				star.setBackgroundResource(R.drawable.ic_star_highhighted);
			} else {
				star.setBackgroundResource(R.drawable.ic_star_normal);
			}
			i++;
		}
	}

	/**
	 * With no teacher the coach card is hidden. Otherwise the avatar loads at 68dp, and on success
	 * it is replaced by a rounded copy. The BitmapDrawable cast sits in the try block so a
	 * different drawable type only prints a stack trace. Tags show only when the list is
	 * non-empty, and the badge uses the same coach-before-expert order as the comment rows.
	 */
	private void initTeacher() {
		CourseDetailEntity.Entity.Teacher coach = appointDetail.teacher_user;
		if (coach == null) {
			coachLayoutView.setVisibility(View.GONE);
		} else {
			int size = DensityUtils.dpToPx(this,68);
			String image = ApiUrls.getImageUrl(coach.avatar, size, size);
			coachImg.setTag(image);
			MyPicasso.getInstance(getBaseContext()).load(image)
					.placeholder(R.drawable.coach_default_photo)
					.error(R.drawable.coach_default_photo).fit().tag(this)
					.into(coachImg, new Callback() {

						@Override
						public void onSuccess() {
							try {
								Drawable d = coachImg.getDrawable();
								Bitmap bitmap = ((BitmapDrawable) d)
										.getBitmap();
								bitmap = BitmapUtils.toRoundBitmap(bitmap);
								coachImg.setImageBitmap(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError() {
						}
					});
			coachNameTv.setText(coach.nickname);
			coachSignTv.setText(coach.signature);
			if (coach.tags != null && coach.tags.size() > 0) {
				tagGridView.setVisibility(View.VISIBLE);
				tagGridView.setAdapter(new CoachTagAdapter(this, coach.tags));
			} else {
				tagGridView.setVisibility(View.GONE);
			}
			if (coach.is_coach == 1) {
				authImg.setVisibility(View.VISIBLE);
				authImg.setBackgroundResource(R.drawable.icon_auth_coach);
			} else if (coach.is_expert == 1) {
				authImg.setVisibility(View.VISIBLE);
				authImg.setBackgroundResource(R.drawable.daren);
			} else {
				authImg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the main fields from appointDetail. The cover URL is sized by imageView's width and
	 * height at the moment of the call, and stored as the view's tag so the share action in
	 * onClick can reuse it. The shop section is hidden for coach classes. The helper calls that
	 * follow each fill one area of the page.
	 */
	final void initView() {
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		String imageUrl = ApiUrls.getCoverImageUrl(appointDetail.image, width,
				height);
		imageView.setTag(imageUrl);
		MyPicasso
				.getInstance(getBaseContext())
				.load(imageUrl)
				.placeholder(R.color.place_img_color)
				.error(R.color.place_img_color).fit().tag(this)
				.into(imageView);
		if (appointDetail.is_coach_class == true) {
			shopLayout.setVisibility(View.GONE);
			shopDividerView.setVisibility(View.GONE);
		} else {
			shopLayout.setVisibility(View.VISIBLE);
			shopDividerView.setVisibility(View.VISIBLE);
		}
		initTeacher();
		initAppointStatusView();
		// 获取结束时间
		String endTime = appointDetail.time_to;
		String startTime = appointDetail.time_from;
		initDate(startTime, endTime);
		
		courseNameView.setText(appointDetail.course_name);
		shopNameView.setText(appointDetail.shop_name);
		addressView.setText(appointDetail.address);
		String phone = appointDetail.phone;
		phoneView.setText(phone);

		// 展开文本

		String collaps = appointDetail.full_desc;
		if (TextUtils.isEmpty(collaps)) {
			collapsTv.setText("");
		} else {
			// Descriptions containing "<" are treated as HTML; anything else is shown as plain
			// text.
			if (collaps.contains("<")) {
				collapsTv.setText(Html.fromHtml(collaps));
			} else {
				collapsTv.setText(collaps);
			}
		}
		initEventIcons();
		String price = "" + appointDetail.price;
		// Drops a trailing run of zeros after the point: 120.0 becomes "120", while 99.5 stays
		// "99.5".
		priceView.setText(price.replaceAll("\\.0+$", ""));
		initAppointNumberView();
		// 初始化最新评论
		initCommentView();
		initFacilitiesView();
		// 初始化评分
		initScoreView();
		// 底部栏初始化
		initButtombarView();
		// 初始化促销信息
		initPromoView();
	}

	/**
	 * Without a login token this opens the login screen instead. Otherwise it chats with the first
	 * support contact, using that contact's nickname as the group title and its uid as a string.
	 */
	private void toChat() {
		Token token2 = UserSession.getToken();
		if (token2 == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			CourseDetailEntity.Entity.Kefu kefu = appointDetail.kefu.get(0);
			ChatGroupEntity group = new ChatGroupEntity();
			group.group_title = kefu.kefu.nickname;
			Intent i = new Intent(getBaseContext(), ChatActivity.class);
			i.putExtra("uid", kefu.uid + "");
			i.putExtra("CHAT_GROUP", group);
			startActivity(i);
		}
	}

	/**
	 * Opens the image viewer on the shop image list at the tapped position, with TYPE 200 and
	 * DELETE false.
	 */
	final void viewImage(int position) {
		Intent intent = new Intent(getBaseContext(), ViewImagesActivity.class);
		intent.putExtra("DATA", appointDetail.shop_images);
		intent.putExtra("POSITION", position);
		intent.putExtra("TYPE", 200);
		intent.putExtra("DELETE", false);
		startActivity(intent);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appoint_detail);
		inflater = LayoutInflater.from(this);
		context = AppointDetailActivity.this;
		Intent i = getIntent();
		id = i.getIntExtra(ID, -1);
		init();
		baseHandler.sendEmptyMessage(LOAD);
		contentLayout = findViewById(R.id.contentLayout);
		contentLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case GET_SHARE_COUPON:
			// Fetches coupon data in the background. An IOException becomes the net_exception
			// text, and other errors are mapped by TextViewUtil from the exception message. On
			// success it opens CouponShareActivity with the amount, the share link and the raw
			// JSON; on failure it posts the error text with TOAST.
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						JSONObject jsonOject = CouponApi.getCouponData();
						result.setResult(jsonOject);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil
									.getString(
											AppointDetailActivity.this,
											e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					setProcess(false);
					if (result.isSuccess()) {
						JSONObject data = (JSONObject) result.getResult();
						// With org.json, optDouble gives NaN and optString gives an empty string
						// when the key is missing, so the share screen still opens.
						double amount = data.optDouble("amount");
						String shareLink = data.optString("sharelink");
						Intent intent = new Intent(getBaseContext(),
								CouponShareActivity.class);
						intent.putExtra("AMOUNT", amount);
						intent.putExtra("LINK", shareLink);
						intent.putExtra("EXTRA", data.toString());
						startActivity(intent);
					} else {
						String error = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, error)
								.sendToTarget();
					}
				}
			}.execute();
			break;
		case CANCEL_APPOINT:
			// Cancels by the loaded record's id. Success queues LOAD so the status bar, buttons
			// and tips are redrawn from fresh data; failure posts the error text with TOAST.
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						AppointApi.cancelAppointment(appointDetail.id);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil
									.getString(
											getBaseContext(),
											e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						baseHandler.sendEmptyMessage(LOAD);
					} else {
						String errorMsg = (String) result.getResult();
						baseHandler.obtainMessage(TOAST,
								errorMsg).sendToTarget();
					}
				}
			}.execute();
			break;
		case DIAL:
			String phone = (String) msg.obj;
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Uri uri = Uri.parse("tel:" + phone);
			Intent i = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(i);
			break;
		case LOAD:
			// Sends DIALOG_SHOW before the request and DIALOG_DISMISS after it. On success it
			// reveals the content and stores the record, then sets up the support row and shop
			// images, the map, the comments and the remaining views, in that order. A failure
			// leaves the content as it was and posts the error text.
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						result.setResult(AppointApi.getAppointDetail(id));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil
									.getString(
											AppointDetailActivity.this,
											e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPreExecute() {
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if (result.isSuccess()) {
						contentLayout.setVisibility(View.VISIBLE);
						AppointDetailResponseEntity response = (AppointDetailResponseEntity) result
								.getResult();
						appointDetail = response.data;
						ArrayList<CourseDetailEntity.Entity.Kefu> kefuList = appointDetail.kefu;
						// The support row is made visible only when the first contact is not the
						// current user. This code never hides it again.
						if (kefuList != null && kefuList.size() > 0) {
							CourseDetailEntity.Entity.Kefu kefu = kefuList.get(0);
							if (kefu.uid != UserSession.getUserId()) {
								kefuView.setVisibility(View.VISIBLE);
								kefuLineView.setVisibility(View.VISIBLE);
							}
						}
						List<String> shopImages = appointDetail.shop_images;
						if (shopImages == null || shopImages.size() == 0) {
							shopImagesLayout.setVisibility(View.GONE);
						} else {
							shopImagesLayout.setVisibility(View.VISIBLE);
							imagesListView
									.setAdapter(new ImagesAdapter());
						}
						initMapView();
						getCommentData();
						initView();
					} else {
						String errorMsg = (String) result.getResult();
						baseHandler.obtainMessage(TOAST,
								errorMsg).sendToTarget();
					}
				}
			}.execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED) {
			backIntent = data;
			if (requestCode == RESPONSE_CODE) {
				baseHandler.sendEmptyMessage(LOAD);
				baseHandler.sendEmptyMessage(GET_SHARE_COUPON);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.promo_layout) {
			Intent intent = new Intent(this, ExerciseRuleActivity.class);
			intent.putExtra("TITLE", appointDetail.event.title);
			intent.putExtra("CONTENT", appointDetail.event.description);
			startActivity(intent);
		} else if (id == R.id.call_center_layout) {
			toChat();
		} else if (id == R.id.shop_layout) {
			// 商家
			if (appointDetail != null) {
				Intent i = new Intent(getBaseContext(), ShopDetailActivity.class);
				i.putExtra("ID", appointDetail.shop_id);
				startActivity(i);
			}
		} else if (id == R.id.cancel_appoint) {
			String cancelContent = getString(R.string.appoint_cancel_content);
			String yes = getString(R.string.yes);
			String no = getString(R.string.no);
			String content = getString(R.string.appoint_cancel_confirm);
			// 弹出取消预约确认对话框，确认后发送CANCEL_APPOINT
			Object[] dialogArgs = new Object[6];
			dialogArgs[0] = cancelContent;
			dialogArgs[3] = yes;
			dialogArgs[4] = no;
			dialogArgs[5] = content;
			baseHandler.obtainMessage(ALERT_DIALOG,
					CANCEL_APPOINT, -1, dialogArgs)
					.sendToTarget();
		} else if (id == R.id.lookAllCommentLayout) {
			// 点击评论，跳转到服务评论界面
			if (appointDetail != null) {
				Intent i = new Intent(this, CourseCommentsListActivity.class);
				if (appointDetail.is_coach_class == true) {
					i.putExtra("from", "coach");
					i.putExtra("coach_id", appointDetail.teacher_user.uid);
				} else {
					i.putExtra("CATEGORY_ID", appointDetail.category.id);
					i.putExtra("SHOP_NAME", appointDetail.shop_name);
					i.putExtra("IMAGE", appointDetail.image);
					i.putExtra("SHOP_ID", appointDetail.shop_id);
				}
				startActivity(i);
			}
		} else if (id == R.id.pingjiaLayout) {
			if (appointDetail != null) {
				Intent i = new Intent(this, CourseCommentsListActivity.class);
				if (appointDetail.is_coach_class == true) {
					i.putExtra("from", "coach");
					i.putExtra("coach_id", appointDetail.teacher_user.uid);
				} else {
					i.putExtra("CATEGORY_ID", appointDetail.category.id);
					i.putExtra("SHOP_NAME", appointDetail.shop_name);
					i.putExtra("IMAGE", appointDetail.image);
					i.putExtra("SHOP_ID", appointDetail.shop_id);
				}
				startActivity(i);
			}
		} else if (id == R.id.buttom_bar) {
			// 点击评论
			if (appointDetail != null) {
				Intent i = new Intent(this, AppointCommentActivity.class);
				i.putExtra("APPOINT_ID",
						appointDetail.id);
				startActivityForResult(i, RESPONSE_CODE);
			}
		} else if (id == R.id.start1 || id == R.id.start2 || id == R.id.start3
				|| id == R.id.start4 || id == R.id.start5) {
			initStar(v);
		} else if (id == R.id.address_layout) {
			// 商家地址
			if (appointDetail != null) {
				Intent i = new Intent(this, BaiduMapActivity.class);

				// Packs one location as JSON with lat, lng, shop id and title, wrapped in a
				// one-item list. When the shop name is empty the address becomes the title and
				// title_address is left out. A JSON error is printed, and the map screen still
				// opens without DATA.
				try {
					JSONObject josn = new JSONObject();
					josn.put("lat", appointDetail.lat);
					josn.put("lng", appointDetail.lng);
					josn.put("id", appointDetail.shop_id);
					String shopName = appointDetail.shop_name;
					if (TextUtils.isEmpty(shopName)) {
						shopName = appointDetail.address;
					} else {
						josn.put("title_address", appointDetail.address);
					}
					josn.put("title", shopName);
					ArrayList<String> locations = new ArrayList<String>();
					locations.add(josn.toString());
					i.putExtra("DATA", locations);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				startActivity(i);
			}
		} else if (id == R.id.phone_layout) {
			// 拨打商家电话
			if (appointDetail != null) {
				String phone = appointDetail.phone;
				baseHandler.obtainMessage(DIAL, phone).sendToTarget();
			}
		} else if (id == R.id.cancel) {
			back();
		} else if (id == R.id.share_layout) {
			if(appointDetail != null){
				Intent i = new Intent(getBaseContext(), ShareActivity.class);
				i.putExtra("LINK",appointDetail.sharelink);
				String imgUrl = (String) imageView.getTag();
				i.putExtra("IMAGE_URL", imgUrl);
				// Share content is built from the stored record through getSessionContent; the
				// image URL is the tag set in initView.
				i.putExtra("SESSTION_CONTENT", getSessionContent());
				i.putExtra("SESSTION_TITLE",getString(R.string.share_session_for_course));
				i.putExtra("TIMELINE_TITLE", getString(R.string.share_timeline_for_course,appointDetail.category.name));
				startActivity(i);
				overridePendingTransition(R.anim.push_bottom_in, 0);
			}
		} else if (id == R.id.coachLayout) {
			if (appointDetail != null && appointDetail.teacher_user != null) {
				CourseDetailEntity.Entity.Teacher teacher = appointDetail.teacher_user;
				Intent intent = new Intent(this, FollowProfileActivity.class);
				// teacher.uid is parsed as an int here. Other places pass the uid as it stands.
				intent.putExtra("U_ID",
						Integer.parseInt(teacher.uid));
				intent.putExtra("FROM",
						3);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is told about each resume, pause and destroy so that its rendering follows
		// the activity's lifecycle.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity, and the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Feeds the horizontal shop image strip from appointDetail.shop_images, read live on each call
	 * rather than copied. getCount returns 0 if reading the list throws, for example when it is
	 * null.
	 */
	class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			try {
				count = appointDetail.shop_images.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return appointDetail.shop_images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			Object data = getItem(position);
			float dimention = getResources().getDimension(R.dimen.dimension_90);
			ImageView image = null;
			if (converView == null) {
				image = new ImageView(getBaseContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dimention,
						(int) dimention);
				image.setLayoutParams(params);
			} else {
				image = (ImageView) converView;
			}
			String url = (String) data;
			String imgUrl = ApiUrls.getCoverImageUrl(url.toString(),
					(int) dimention, (int) dimention);
			MyPicasso.getInstance(getBaseContext()).load(imgUrl).fit()
					.placeholder(R.color.place_img_color)
					.error(R.color.place_img_color).tag(getBaseContext())
					.into(image);
			image.setTag(R.id.data, data);
			return image;
		}
	}

}
