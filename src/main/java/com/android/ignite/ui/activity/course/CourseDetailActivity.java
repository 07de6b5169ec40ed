/*
 * Shows the details of one scheduled class, loaded by the id in the "ID" intent extra, and drives
 * booking, cancelling, commenting, sharing, calling and chatting for it. Nearly all work flows
 * through baseHandler messages. doCreate binds views and posts LOAD. LOAD fetches the detail on an
 * AsyncTask, stores it in the course field, then fills the map preview, the comment preview and
 * the rest of the page through initMapView, getCommentData and initView. Clicks read course and
 * post further codes such as APPOINT_PRE_CHECK, CANCEL_APPOINT, DIAL or VIP_APPOINT_CONFIRM, whose
 * network calls also run on AsyncTasks and report failures as TOAST messages. The can_appoint and
 * can_comment flags, set by initAppointView, decide what the bottom button does.
 */
package com.android.ignite.ui.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.ignite.R;
import com.android.ignite.adapter.CoachTagAdapter;
import com.android.ignite.api.AppointApi;
import com.android.ignite.api.CouponApi;
import com.android.ignite.course.CourseService;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.model.entity.CourseDetailEntity;
import com.android.ignite.model.entity.DianPingResponseEntity;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.model.entity.course.PreCheckEntity;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.activity.ExerciseRuleActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.appoint.AppointCommentActivity;
import com.android.ignite.ui.activity.appoint.CouponShareActivity;
import com.android.ignite.ui.activity.appoint.ShareActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import com.android.ignite.ui.activity.login.BindMobileActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.ViewImagesActivity;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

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

public class CourseDetailActivity extends BaseActivity {
	/**
	 * Message codes dispatched in handleMessage; the result toast uses the literal code 1010
	 * rather than a named constant.
	 */
	private static final int LOAD = 1001;
	private static final int DIAL = 1003;
	private static final int APPOINT_PRE_CHECK = 1004;
	private static final int CANCEL_APPOINT = 1006;
	private static final int VIP_APPOINT_CONFIRM = 1007;
	private static final int VIP_APPOINT = 1008;
	private static final int GET_SHARE_COUPON = 200;
	public static final int VIP_MAX_APPOINT = 4;

	/**
	 * Shared formats used by initDate: sdf4 parses the server timestamps, sdf1 prints month and
	 * day, sdf3 prints hour and minute, and sdf2 produces a date-only string that DateTime can
	 * parse for the weekday.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("M月d日", Locale.getDefault());
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	/**
	 * Request code for AppointCommentActivity; onActivityResult reacts only to this code.
	 */
	private static final int RESPONSE_CODE = 5555;
	Context context;
	/**
	 * Class id from the "ID" extra, or -1 when absent, and passed to CourseService.getCourseDetail
	 * on every LOAD; onClick declares a local id that hides this field.
	 */
	int id;
	private ArrayList<TextView> stars = new ArrayList<TextView>();
	LayoutInflater inflater;
	ImageView snapView;
	/**
	 * Null until the first successful LOAD, and replaced by every later reload; most handlers
	 * below dereference course.data without a check.
	 */
	CourseDetailEntity course = null;
	BaiduMap mBaiduMap;
	MapView mMapView;
	/**
	 * Pixel size requested for the cover image; height is derived from width in doCreate.
	 */
	private int height;
	private int width;
	
	/**
	 * Written by initAppointView after each load; onClick reads can_appoint first, so can_comment
	 * only matters when booking is not offered.
	 */
	private boolean can_appoint = true;
	private boolean can_comment = false;
	
	private ImageView imageView;
	private View cancelAppointView;
	private View shopLayout;
	private View shopDividerView;
	private TextView courseNameView;
	private TextView dateTimeView;
	private TextView shopNameView;
	private TextView addressView;
	private TextView phoneView;
	private TextView scoreView;
	TextView commentsView;
	private TextView colapsTv;
	private TextView star1View, star2View, star3View, star4View, star5View;
	private TextView ptPriceView;
	private TextView appointView;
	ScrollView rootView;
	
	private View appointLayoutView;
	private View appointNumberLayoutView;
	private TextView statusView;
	private TextView statusDescView;
	private TextView appointCodeView;
	private View commentTipsView;
	private TextView appointNumberView;
	private View starLayoutView;
	private View notCancelReasonView;
	ImageView coachImg;
	private TextView coachNameTv;
	private TextView coachSignTv;
	private View coachLayout;
	private View ptIconView;
	LinearLayout commentLayout;
	View hasCommentLayout;
	View lookAllCommentLayout;
	private NoScrollGridView tagGridView;
	private ImageView authImg;
	private View facilitiesLayout;
	private ImageView wifiIconView;
	private TextView wifiTextView;
	private ImageView showerIconView;
	private TextView showerTextView;
	private TextView originPriceTv;
	private TextView originPriceUnit;
	private View promoLayout;
	private TextView promoView;
	private View promoLineView;
	HorizontalListView imagesListView;
	View kefuView;
	View kefuLineView;
	View shopImagesLayout;
	private ImageView zheView;
	private ImageView songView;
	private ImageView jianView;
	private ImageView cuView;
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		inflater = LayoutInflater.from(this);
		context = this;
		width = metrics.widthPixels;
		// Keeps a 16:9 ratio with integer division, e.g. a width of 1080 gives 1080 * 9 / 16 =
		// 607.
		height = width * 9 / 16;
		
		id = getIntent().getIntExtra("ID", -1);
		
		setCheckToken(true);
		// Views must be bound before LOAD runs, because its onPostExecute writes into them.
		init();
		mMapView = (MapView) findViewById(R.id.bmapView);
		int count = mMapView.getChildCount();
		// Hides the map's zoom buttons by scanning the MapView's direct children; INVISIBLE keeps
		// the space they take in the layout.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mBaiduMap = mMapView.getMap();
		snapView = (ImageView) findViewById(R.id.snapshot);
		// Gestures are off because the map acts only as a static preview, which initMapView later
		// swaps for a snapshot image.
		mBaiduMap.getUiSettings().setAllGesturesEnabled(false);

		// Posting rather than calling directly lets the load start after doCreate has returned.
		baseHandler.sendEmptyMessage(LOAD);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reloads the same id; getIntent() still returns the intent that first
		// started the activity, so onBack and onResume keep reading the "from" extra of that one.
		baseHandler.sendEmptyMessage(LOAD);
		// IS_SUCCESS defaults to true and IS_SHOW to false, so the result toast appears only when
		// the sender asks for it.
		boolean appoint_result = intent.getBooleanExtra("IS_SUCCESS", true);
		boolean is_show = intent.getBooleanExtra("IS_SHOW", false);
		if (is_show) {
			// show the appoint result toast
			baseHandler.obtainMessage(1010, appoint_result)
				.sendToTarget();
		}
	}
	
	/**
	 * Runs on the UI thread after a successful APPOINT_PRE_CHECK, with result holding a
	 * PreCheckEntity.Entity. For a class free to VIPs booked by a VIP, it either opens
	 * PurchaseActivity with the VIP end date, or, when appoint_as_vip is set, skips that screen
	 * and posts VIP_APPOINT_CONFIRM. In that case the prepared intent is not started, and the
	 * confirm dialog leads to VIP_APPOINT. In every other case it opens PurchaseActivity with a
	 * formatted class date.
	 */
	final void appointPreCheckSuccessful(Result result) {
		PreCheckEntity.Entity entity = (PreCheckEntity.Entity) result.getResult();
		int vip_free = course.data.payment.vip_free;
		boolean is_vip = (entity.isvip);
		boolean vip_free_limit_student = (entity.appoint_as_vip);
		String vip_date = entity.vip_to;
		// Drops everything from the first space to the end, so a "date time" value keeps only its
		// date part.
		if (vip_date != null) vip_date = vip_date.replaceAll(" .+$", "");
		int course_id = course.data.course_id;
		int classId = course.data.id;
		
		Intent vipIntent;
		// Both conditions are needed: vip_free comes from the class, isvip from the pre-check of
		// the current user.
		if (vip_free == 1 && is_vip) {
			vipIntent = new Intent(this, PurchaseActivity.class);
			String courseName = course.data.course_name;
			String shopName = course.data.shop_name;
			vipIntent.putExtra("COURSE_NAME", courseName);
			vipIntent.putExtra("SHOP_NAME", shopName);
			vipIntent.putExtra("EVENT_ICONS", course.data.event_icons);
			vipIntent.putExtra("DATE", vip_date);
			vipIntent.putExtra("COURSE_ID", course_id);
			vipIntent.putExtra("CLASS_ID", classId);
			vipIntent.putExtra("DATA", entity);
			// When appoint_as_vip is true, the order is placed directly after a confirm dialog
			// instead of going through the purchase screen.
			if (vip_free_limit_student) {
				baseHandler.sendEmptyMessage(VIP_APPOINT_CONFIRM);
			}else {
				startActivity(vipIntent);
			}
		}else {
			vipIntent = new Intent(this, PurchaseActivity.class);
			StringBuffer date = new StringBuffer();
			try {
				String time_from = course.data.time_from;
				String time_to = course.data.time_to;
				
				Locale locale = Locale.getDefault();
				SimpleDateFormat incoming = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        locale);
				SimpleDateFormat target = new SimpleDateFormat("yyyy年MM月dd日" , locale);

				// Any parse or lookup failure is caught below; date may then be empty or hold only
				// its first part, and PurchaseActivity still starts with that string.
				Date dateFrom = incoming.parse(time_from);
				DateTime dateTime0 = new DateTime(time_from);
				// date4j numbers weekdays 1 for Sunday to 7 for Saturday, so subtracting one gives
				// a 0-based index into week_array.
				int weekday = dateTime0.getWeekDay()-1;
				String[] weekdays = getResources().getStringArray(R.array.week_array);

				// The greedy ".* " removes everything up to the last space and ":00$" removes
				// trailing seconds, e.g. "... 19:30:00" becomes "19:30".
				String dd = time_from.replaceAll(".* |:00$", ""); 
				String de = time_to.replaceAll(".* |:00$", ""); 
				
				// The result reads as the formatted day, the weekday in parentheses, then start
				// and end time joined by a dash, e.g. "...(weekday)19:30-20:30".
				date.append(target.format(dateFrom))
					.append("(" + weekdays[weekday] + ")")
					.append(dd + "-" + de);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			String shopName = course.data.shop_name;
			String courseName = course.data.course_name;
			
			vipIntent.putExtra("DATE", date.toString());
			vipIntent.putExtra("SHOP_NAME", shopName);
			vipIntent.putExtra("EVENT_ICONS", course.data.event_icons);
			vipIntent.putExtra("COURSE_NAME", courseName);
			vipIntent.putExtra("COURSE_ID", course_id);
			vipIntent.putExtra("CLASS_ID", classId);
			vipIntent.putExtra("DATA", entity);
			
			startActivity(vipIntent);
		}
	}
	
	/**
	 * Requests the first page of two comments, keyed by the coach uid for coach classes and by
	 * shop and category otherwise, then rebuilds the preview rows. LOAD calls it after course is
	 * set; network errors go to the default onException.
	 */
	final void getCommentData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (course.data.is_coach_class) {
			params.put("coach_uid", course.data.teacher_user.uid);
		}else {
			params.put("shop_id", course.data.shop_id);
			params.put("category_id", course.data.category.id);
		}
		params.put("page", 1);
		params.put("count", 2); //2条评论
		
		SignedHttpClient.requestGetWithParamsDefault("trade/dianping/query", params, new JsonResponseHandler() {

			@Override
			public void onSuccess(String json) {
				DianPingResponseEntity response = gson.fromJson(json, DianPingResponseEntity.class);
				if (response != null) {
					// With no comments the section stays hidden; it is only made visible at the
					// end of the non-empty branch.
					if (response.data.data.size() == 0) {
						hasCommentLayout.setVisibility(View.GONE);
					}else {
						
						// LOAD can run many times (after cancel, comment, VIP order or a new
						// intent), so old rows are cleared first or they would pile up.
						commentLayout.removeAllViews();
						LayoutParams chlp = new LayoutParams((int)LayoutParams.MATCH_PARENT, (int)LayoutParams.WRAP_CONTENT);
						
						int star_width = (int)getResources().getDimension(R.dimen.course_list_star_width);
						// One LayoutParams instance is shared by every star image of every row.
						LayoutParams slp = new LayoutParams(star_width, star_width);
						
						for (int i = 0; i < response.data.data.size(); i++) {
							
							DianPingResponseEntity.CommentEntity comment = response.data.data.get(i);
							
							View item = inflater.inflate(R.layout.course_comment_item, null);
							CircularImageView photoImg = ViewFinder.findViewCached(item, R.id.photoImg);
							TextView nameTv = ViewFinder.findViewCached(item, R.id.nameTv);
							TextView dateTv = ViewFinder.findViewCached(item, R.id.dateTv);
							TextView contentTv = ViewFinder.findViewCached(item, R.id.contentTv);
							contentTv.setEllipsize(TextUtils.TruncateAt.END);
							LinearLayout starLayout = ViewFinder.findViewCached(item, R.id.starLayout);
							int radius = DensityUtils.dpToPx(context, 40f);
							// The avatar URL is requested at the 40dp pixel size of the round
							// image.
							String url = ApiUrls.getImageUrl(comment.avatar, radius, radius);
							MyPicasso.getInstance(context)
							.load(url)
							.placeholder(R.drawable.default_portrait)
							.error(R.drawable.default_portrait)
							.fit().tag(context).into(photoImg);
							
							View authImg = ViewFinder.findViewCached(item, R.id.authImg);
							if (comment.is_coach == 1) {
								authImg.setVisibility(View.VISIBLE);
								authImg.setBackgroundResource(R.drawable.icon_auth_coach);
							}else if (comment.is_expert == 1) {
								authImg.setVisibility(View.VISIBLE);
								authImg.setBackgroundResource(R.drawable.daren);
							}else {
								authImg.setVisibility(View.GONE);
							}
							
							nameTv.setText(comment.nickname);
							contentTv.setText(comment.content);
							contentTv.setMaxLines(2);
							// The margin is in raw pixels, not dp, and is set on the shared params
							// each time.
							slp.rightMargin = 10;

							String date = comment.created_time;
							dateTv.setText(DateUtil.formateDate(date, "yyyy-MM-dd"));
							
							// A score of 0 hides the stars for that comment.
							if(comment.score == 0){
								starLayout.setVisibility(View.GONE);
							}
							else{
								starLayout.removeAllViews();
								starLayout.setVisibility(View.VISIBLE);
								
								// Splits the score into full, half and empty stars: 3.5 gives 3
								// full, ceil(0.5)=1 half and 1 empty; 4.2 gives 4 full and 1 half,
								// since any fraction counts as a half; 5.0 gives 5 full and none
								// of the others.
								double number = comment.score;
								int starNumbers = (int) Math.floor(number);
								int halfStarNumbers = (int) Math.ceil(number - starNumbers);
								int emptyStarNumbers = 5 - starNumbers - halfStarNumbers;
								
								for(int j = 0; j < starNumbers; j++){
									ImageView view = new ImageView(context);
									view.setBackgroundResource(R.drawable.courselist_star_full);
									starLayout.addView(view, slp);
								}
								for(int j = 0; j < halfStarNumbers; j++){
									ImageView view = new ImageView(context);
									view.setBackgroundResource(R.drawable.courselist_star_half);
									starLayout.addView(view, slp);
								}
								for(int j = 0; j < emptyStarNumbers; j++){
									ImageView view = new ImageView(context);
									view.setBackgroundResource(R.drawable.courselist_star_empty);
									starLayout.addView(view, slp);
								}
							}
							// Tapping any preview row opens the same full list as
							// lookAllCommentLayout in onClick.
							item.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(CourseDetailActivity.this, CourseCommentsListActivity.class);
									if (course.data.is_coach_class) {
										intent.putExtra("from", "coach");
										intent.putExtra("coach_id", course.data.teacher_user.uid);
									}else {
										intent.putExtra("SHOP_NAME", course.data.shop_name);
										intent.putExtra("IMAGE", course.data.image);
										intent.putExtra("SHOP_ID", course.data.shop_id);
										intent.putExtra("CATEGORY_ID", course.data.category.id);
									}
									startActivity(intent);
								}
							});
							commentLayout.addView(item, chlp);
						}
						hasCommentLayout.setVisibility(View.VISIBLE);
						lookAllCommentLayout.setVisibility(View.VISIBLE);
						// initView also sets this label from total_review_texts; whichever of the
						// two runs last decides the text shown.
						commentsView.setText("查看全部" + response.data.count + "条");
					}
				}
			}

			@Override
			public void onException(String exception) {
				super.onException(exception);
			}
		});
	}
	/**
	 * Binds the views kept in fields and routes the clicks to onClick; it runs once from doCreate,
	 * and LOAD's result handling relies on these fields being set.
	 */
	private void init() {

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);

		cancelAppointView = findViewById(R.id.cancel_appoint);
		cancelAppointView.setOnClickListener(this);

		shopLayout = findViewById(R.id.shop_layout);
		shopDividerView = findViewById(R.id.shopDividerView);
		shopLayout.setOnClickListener(this);

		imageView = (ImageView)findViewById(R.id.image);
		
		courseNameView = (TextView)findViewById(R.id.course_name);
		dateTimeView = (TextView)findViewById(R.id.date_time);
		shopNameView = (TextView)findViewById(R.id.shop_name);
		addressView = (TextView)findViewById(R.id.address);
		phoneView = (TextView)findViewById(R.id.phone);
		scoreView = (TextView)findViewById(R.id.score);
		commentsView = (TextView)findViewById(R.id.comments);
		colapsTv = (TextView)findViewById(R.id.collapsTv);

		star1View = (TextView)findViewById(R.id.star1);
		star2View = (TextView)findViewById(R.id.star2);
		star3View = (TextView)findViewById(R.id.star3);
		star4View = (TextView)findViewById(R.id.star4);
		star5View = (TextView)findViewById(R.id.star5);

		appointView = (TextView)findViewById(R.id.appoint);
		appointView.setOnClickListener(this);

		stars.add(star1View);
		stars.add(star2View);
		stars.add(star3View);
		stars.add(star4View);
		stars.add(star5View);

		rootView = (ScrollView)findViewById(R.id.root);

		coachImg = (ImageView)findViewById(R.id.photoImg);
		coachNameTv = (TextView)findViewById(R.id.coachNameTv);
		coachSignTv = (TextView)findViewById(R.id.coachSignTv);
		commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		lookAllCommentLayout = findViewById(R.id.lookAllCommentLayout);
		lookAllCommentLayout.setOnClickListener(this);
		hasCommentLayout = findViewById(R.id.hasCommentLayout);
		// Stays hidden until getCommentData receives at least one comment.
		hasCommentLayout.setVisibility(View.GONE);
		tagGridView = (NoScrollGridView)findViewById(R.id.tagGridView);
		authImg = (ImageView)findViewById(R.id.authImg);
		findViewById(R.id.pingjiaLayout).setOnClickListener(this);
		coachLayout = findViewById(R.id.coachLayout);
		coachLayout.setOnClickListener(this);

		appointLayoutView = findViewById(R.id.status_bar);
		appointNumberLayoutView = findViewById(R.id.appoint_number_layout);
		statusView = (TextView)findViewById(R.id.status);
		statusDescView = (TextView)findViewById(R.id.status_desc);
		appointCodeView = (TextView)findViewById(R.id.appointment_code);
		commentTipsView = findViewById(R.id.comment_tips);
		notCancelReasonView = findViewById(R.id.not_cancel_reason);
		appointNumberView = (TextView)findViewById(R.id.appoint_number);

		ptIconView = findViewById(R.id.private_teach);
		ptPriceView = (TextView)findViewById(R.id.pt_price);

		starLayoutView = findViewById(R.id.star_layout);
		facilitiesLayout = findViewById(R.id.facilities_layout);
		wifiIconView = (ImageView)findViewById(R.id.wifi_icon);
		wifiTextView = (TextView)findViewById(R.id.wifi_text);
		showerIconView = (ImageView)findViewById(R.id.shower_icon);
		showerTextView = (TextView)findViewById(R.id.shower_text);

		originPriceUnit = (TextView)findViewById(R.id.originPriceUnit);
		originPriceTv = (TextView)findViewById(R.id.originPriceTv);

		imagesListView = (HorizontalListView) findViewById(R.id.images);
		imagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the full-screen viewer at the tapped index of the shop image strip.
				viewImage(position);
			}
		});

		promoLayout = findViewById(R.id.promo_layout);
		promoLayout.setOnClickListener(this);
		promoView = (TextView)findViewById(R.id.promo);
		promoLineView = findViewById(R.id.promo_line);
		kefuLineView = findViewById(R.id.call_center_line);
		// Shown by LOAD only when a customer-service entry exists and it is not the signed-in
		// user.
		kefuView = findViewById(R.id.call_center_layout);
		kefuView.setOnClickListener(this);
		shopImagesLayout = findViewById(R.id.shop_images_layout);

		zheView = (ImageView)findViewById(R.id.zheImg);
		songView = (ImageView)findViewById(R.id.songImg);
		jianView = (ImageView)findViewById(R.id.jianImg);
		cuView = (ImageView)findViewById(R.id.cuImg);
	}

	/**
	 * Opens a chat with the first customer-service entry, or the login screen when there is no
	 * token; LOAD reveals kefuView only when that list has at least one entry.
	 */
	private void toChat(){
		if (UserSession.getToken() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			CourseDetailEntity.Entity.Kefu kefu = course.data.kefu.get(0);
			ChatGroupEntity chatGroup = new ChatGroupEntity();
			chatGroup.group_title = kefu.kefu.nickname;

			Intent intent = new Intent(getBaseContext(), ChatActivity.class);
			// The uid is passed as a string, built by concatenation with "".
			intent.putExtra("uid", kefu.uid + "");
			intent.putExtra("CHAT_GROUP", chatGroup);
			startActivity(intent);
		}
	}

	/**
	 * Shows the facilities block only for non-coach classes that have facility data; each missing
	 * facility gets a crossed icon and a grey label.
	 */
	private void initFacilitiesView() {
		CourseDetailEntity.Entity.Facilities facilities = course.data.facilities;
		if (facilities != null && !course.data.is_coach_class) {
			facilitiesLayout.setVisibility(View.VISIBLE);

			boolean hasWifi = facilities.wifi;
			boolean hasShower = facilities.shower;

			int color = getResources().getColor(R.color.facilities_unavailable);

			if (!hasWifi) {
				wifiIconView.setBackgroundResource(R.drawable.wifi_no);
				wifiTextView.setTextColor(color);
			}
			if (!hasShower) {
				showerIconView.setBackgroundResource(R.drawable.shower_no);
				showerTextView.setTextColor(color);
			}

		} else {
			facilitiesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The promo row and its divider appear only when the class has an event; onClick reads
	 * event.title and event.description from it when the row is tapped.
	 */
	private void initPromoView() {
		CourseDetailEntity.Entity.Event event = course.data.event;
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
	 * Fills the coach block from teacher_user, or hides it when there is none.
	 */
	private void initTeacher(){
		CourseDetailEntity.Entity.Teacher teacher_user = course.data.teacher_user;
		if(teacher_user == null){
			coachLayout.setVisibility(View.GONE);
		}
		else{
			// The avatar is requested at the pixel size of 68dp.
			int radius = DensityUtils.dpToPx(this, 68f);
			String url = ApiUrls.getImageUrl(teacher_user.avatar, radius, radius);
			coachImg.setTag(url);
			MyPicasso.getInstance(this)
			.load(url)
			.placeholder(R.drawable.coach_default_photo)
			.error(R.drawable.coach_default_photo)
			.fit().tag(this).into(coachImg, new Callback() {

				@Override
				public void onSuccess() {
					try {
						Bitmap bitmap = ((BitmapDrawable)coachImg.getDrawable()).getBitmap();
						coachImg.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError() {}
			});
			coachNameTv.setText(teacher_user.nickname);
			coachSignTv.setText(teacher_user.signature);

			// The tag grid is hidden for a null or empty tag list.
			if (teacher_user.tags == null || teacher_user.tags.size() <= 0) {
				tagGridView.setVisibility(View.GONE);
			}else {
				tagGridView.setVisibility(View.VISIBLE);
				CoachTagAdapter coachTagAdapter = new CoachTagAdapter(this, teacher_user.tags);
				tagGridView.setAdapter(coachTagAdapter);
			}

			// The coach badge takes precedence when a user is marked both coach and expert.
			if (teacher_user.is_coach == 1) {
				authImg.setVisibility(View.VISIBLE);
				authImg.setBackgroundResource(R.drawable.icon_auth_coach);
			}else if (teacher_user.is_expert == 1) {
				authImg.setVisibility(View.VISIBLE);
				authImg.setBackgroundResource(R.drawable.daren);
			}else {
				authImg.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the share text from the course name, the score shown as stars, and the start time.
	 * The score rounds to the nearest whole star, e.g. 3.7 gives four and 4.5 gives five. Below
	 * 0.5 the star text is empty. The time has dashes turned into dots and its seconds removed,
	 * e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd HH:mm".
	 */
	private String getSessionContent() {
		String course_name = course.data.course_name;
		double score = course.data.score;
		String stars = "";
		if (score >= 4.5) {
			stars = "★★★★★";
		} else if (score >= 3.5) {
			stars = "★★★★";
		} else if (score >= 2.5) {
			stars = "★★★";
		} else if (score >= 1.5) {
			stars = "★★";
		} else if (score >= 0.5) {
			stars = "★";
		}
		String date = course.data.time_from.replaceAll("-", ".").replaceAll(":\\d{2}$", "");
		return getString(R.string.share_session_content_for_course, course_name, stars + "", date);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.promo_layout) {
			Intent intent = new Intent(this, ExerciseRuleActivity.class);
			intent.putExtra("TITLE", course.data.event.title);
			intent.putExtra("CONTENT", course.data.event.description);
			startActivity(intent);
		}
		else if (id == R.id.call_center_layout) {
			toChat();
		}
		else if (id == R.id.shop_layout) {
			if (course != null && course.data != null) {
				Intent intent = new Intent(this, ShopDetailActivity.class);
				intent.putExtra("ID", course.data.shop_id);
				startActivity(intent);
			}
		}
		else if (id == R.id.cancel_appoint) {
			String title = getString(R.string.appoint_cancel_content);
			String message = null;
			String cancel = getString(R.string.yes);
			String ok = getString(R.string.no);
			String confirm = getString(R.string.appoint_cancel_confirm);
			// show the confirm dialog
			baseHandler.obtainMessage(ALERT_DIALOG, CANCEL_APPOINT,
				-1, new Object[] { title, message, null, cancel, ok, confirm })
				.sendToTarget();
		}
		else if(id == R.id.cancel){
			onBack();
		}
		else if (id == R.id.appoint) {
			// The process flag blocks a second tap while a pre-check is running; it is cleared in
			// the pre-check's onPostExecute or in the early-exit branches below.
			if (isProcess()) return;
			if (course == null || course.data == null) return;
			// show the loading dialog
			baseHandler.sendEmptyMessage(DIALOG_SHOW);
			setProcess(true); 
			if (can_appoint) {
				// Signed-out users go straight to the pre-check; signed-in users need a mobile
				// number on their profile, otherwise they are sent to BindMobileActivity first.
				if (UserSession.getToken() == null || !TextUtils.isEmpty(UserSession.getUser().getMobile())) {
					int courseId = course.data.course_id;
					int classId = course.data.id; 
					// courseId travels as arg1 and classId as arg2, and the APPOINT_PRE_CHECK
					// branch unpacks them in that order.
					baseHandler.obtainMessage(APPOINT_PRE_CHECK, courseId, classId)
					.sendToTarget();
				}else {
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					setProcess(false);
					String title = getString(R.string.bind_mobile_title);
					String desc = getString(R.string.bind_mobile_desc);
					String success_desc = getString(R.string.bind_mobile_success);
					
					Intent intent = new Intent(this, BindMobileActivity.class);
					intent.putExtra("TITLE", title);
					intent.putExtra("DESC", desc);
					intent.putExtra("SUCCESS_DESC", success_desc);
					startActivityForResult(intent, BindMobileActivity.BIND_MOBILE_REQUESTCODE);
				}
			} else {
				baseHandler.sendEmptyMessage(DIALOG_DISMISS);
				setProcess(false);
				// When booking is not offered, the button acts only as comment-for-coupon;
				// otherwise a tap just closes the loading dialog.
				if (can_comment) {
					Intent intent = new Intent(this, AppointCommentActivity.class);
					intent.putExtra("APPOINT_ID", course.data.appoint.id);
					// A non-cancelled result for this request reloads the page and starts the
					// share-coupon request in onActivityResult.
					startActivityForResult(intent, RESPONSE_CODE);
				}
			}
		}
		else if (id == R.id.lookAllCommentLayout || id == R.id.pingjiaLayout) {
			if (course != null && course.data != null) {
				Intent intent = new Intent(this, CourseCommentsListActivity.class);
				if (course.data.is_coach_class) {
					intent.putExtra("from", "coach");
					intent.putExtra("coach_id", course.data.teacher_user.uid);
				}else {
					intent.putExtra("SHOP_NAME", course.data.shop_name);
					intent.putExtra("IMAGE", course.data.image);
					intent.putExtra("SHOP_ID", course.data.shop_id);
					intent.putExtra("CATEGORY_ID", course.data.category.id);
				}
				startActivity(intent);
			}
		}
		else if (id == R.id.address_layout) {
			if (course != null && course.data != null) {
				Intent intentMap = new Intent(this, BaiduMapActivity.class);
				// Builds a one-shop list for the map screen; the title falls back to the address
				// when the shop name is empty, and title_address is added only when a name exists.
				// A JSON error is caught and the map screen opens without DATA.
				try {
					JSONObject json = new JSONObject();
					json.put("lat", course.data.lat);
					json.put("lng", course.data.lng);
					json.put("id", course.data.shop_id);
					String title = course.data.shop_name;
					if (TextUtils.isEmpty(title)) {
						title = course.data.address;
					} else {
						json.put("title_address", course.data.address);
					}
					json.put("title", title);
					ArrayList<String> shopList = new ArrayList<String>();
					shopList.add(json.toString());
					intentMap.putExtra("DATA", shopList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intentMap);
			}
		}
		else if(id == R.id.phone_layout){
			if(course != null){
				String phone = course.data.phone;
				// DIAL opens the dialer with the number; a null phone becomes the text "tel:null".
				baseHandler.obtainMessage(DIAL, phone).sendToTarget();
			}
		}
		else if(id == R.id.cancel){
			finish();
		}
		else if(id == R.id.share_layout){
			if(course != null){
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("LINK", course.data.sharelink);
				// The cover URL comes from the tag that initView sets on imageView.
				intent.putExtra("IMAGE_URL", (String) imageView.getTag());
				intent.putExtra("SESSTION_CONTENT", getSessionContent());
				intent.putExtra("SESSTION_TITLE", getString(R.string.share_session_for_course));
				intent.putExtra("TIMELINE_TITLE", getString(R.string.share_timeline_for_course,course.data.course_name));
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, 0);
			}
		}
		else if (id == R.id.coachLayout) {
			if (course != null 
					&& course.data != null 
					&& course.data.teacher_user != null) {
				CourseDetailEntity.Entity.Teacher teacher = course.data.teacher_user;
				Intent intent = new Intent(this,FollowProfileActivity.class);
				// The teacher uid is held as a string and parsed to int for this extra.
				intent.putExtra("U_ID", Integer.parseInt(teacher.uid));
				intent.putExtra("FROM", 3);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED counts. After a comment, the page reloads and
		// the share-coupon request starts.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == RESPONSE_CODE) {
				baseHandler.sendEmptyMessage(LOAD);
				baseHandler.sendEmptyMessage(GET_SHARE_COUPON);
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// super.handleMessage runs first for every code; each AsyncTask branch below reports an
		// IOException as net_exception and any other exception as a message resolved through
		// TextViewUtil, and only the catch block marks a Result as failed.
		super.handleMessage(msg);

		int what = msg.what;
		if(what == GET_SHARE_COUPON){
			// Fetches the share coupon earned by commenting and opens CouponShareActivity with its
			// amount, link and raw JSON.
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						result.setResult(CouponApi.getCouponData());
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(CourseDetailActivity.this, e.getMessage()));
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
						// getCouponData's result is used as a JSONObject; optDouble gives NaN and
						// optString gives an empty string when a key is missing.
						JSONObject json = (JSONObject) result.getResult();
						double amount = json.optDouble("amount");
						String link = json.optString("sharelink");
						Intent intent = new Intent(CourseDetailActivity.this, CouponShareActivity.class);
						intent.putExtra("AMOUNT", amount);
						intent.putExtra("LINK", link);
						intent.putExtra("EXTRA", json.toString());
						startActivity(intent);
					} else {
						String message = (String) result.getResult();
						// show the error toast
						baseHandler.obtainMessage(TOAST,
								message).sendToTarget();
					}
				}
			}.execute();
		}else if (what == 1010) {
			// appoint result toast
			String desc;
			int icon;
			// msg.obj carries the Boolean that onNewIntent read from IS_SUCCESS.
			boolean result = (Boolean) msg.obj;
			if (result) {
				desc = getString(R.string.appoint_success);
				icon = R.drawable.appoint_yes;
			}else {
				desc = getString(R.string.appoint_fail);
				icon = R.drawable.appoint_no;
			}
			// A custom toast view shows an icon and text for success or failure.
			View view = getLayoutInflater().inflate(R.layout.activity_appoint_restult, null);
			TextView button = (TextView)view.findViewById(R.id.button);
			TextView result_txt = (TextView)view.findViewById(R.id.desc);
			button.setBackgroundResource(icon);
			result_txt.setText(desc);
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.show();
		} else if (what == VIP_APPOINT) {
			// Ids are read on the UI thread before the task starts; createOrder's return value is
			// not kept, so only an exception counts as failure.
			final int course_id = course.data.course_id;
			final int classId = course.data.id; 
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						AppointApi.createOrder(course_id, classId, 1, 0, "", "", 0.0, 1,0);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(CourseDetailActivity.this, e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}
				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						String message = getString(R.string.appoint_success);
						baseHandler.obtainMessage(TOAST,
								message).sendToTarget();
						// A reload after success refreshes the booking state through
						// initAppointView.
						baseHandler.sendEmptyMessage(LOAD);
					} else {
						String message = (String) result.getResult();
						baseHandler.obtainMessage(TOAST,
								message).sendToTarget();
					}
				}
			}.execute();
		}else if (what == VIP_APPOINT_CONFIRM) {
			// Asks the user to confirm the direct VIP booking; the message carries VIP_APPOINT as
			// arg1 and 0 as arg2.
			String confirmTitle = getString(R.string.appoint_confirm);
			String ok = getString(R.string.confirm);
			String cancel = getString(R.string.cancel);
			String title = getString(R.string.appoint_title);
			// show the confirm dialog
			baseHandler.obtainMessage(ALERT_DIALOG, VIP_APPOINT,
					0, new Object[] { confirmTitle, null, null, ok, cancel, title })
					.sendToTarget();
		}else if (what == CANCEL_APPOINT) {
			// Cancels the current booking by its appoint id; a success reloads so initAppointView
			// shows the cancelled state, and a failure only shows a toast.
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						AppointApi.cancelAppointment(course.data.appoint.id);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(CourseDetailActivity.this, e.getMessage()));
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
						String message = (String) result.getResult();
						baseHandler.obtainMessage(TOAST,
								message).sendToTarget();
					}
				}
			}.execute();
		}else if(what == APPOINT_PRE_CHECK){
			// arg1 is the course id and arg2 the class id, as packed in onClick.
			final int arg1 =  msg.arg1;
			final int arg2 = msg.arg2;
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						result.setResult(AppointApi.getPreCheckData(arg1, arg2));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(CourseDetailActivity.this, e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// hide the loading dialog
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					// Clears the guard set in onClick before dispatching on the result.
					setProcess(false);
					if (result.isSuccess()) {
						appointPreCheckSuccessful(result);
					} else {
						String message = (String) result.getResult();
						baseHandler.obtainMessage(TOAST,
								message).sendToTarget();
					}
				}
			}.execute();
		}else if (what == DIAL) {
			Uri uri = Uri.parse("tel:" + (String)msg.obj);  
			// ACTION_DIAL only fills in the dialer and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
			startActivity(intent);
		}else if (what == LOAD) {
			// Reloads the whole page. The root stays invisible while loading, and on failure it
			// stays invisible with only a toast shown.
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						result.setResult(CourseService.getCourseDetail(id));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(CourseDetailActivity.this, e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if (result.isSuccess()) {
						rootView.setVisibility(View.VISIBLE);
						// Every later step in this method and all click handlers read this new
						// value.
						course = (CourseDetailEntity) result.getResult();

						ArrayList<CourseDetailEntity.Entity.Kefu> kefuList = course.data.kefu;
						if (kefuList != null && kefuList.size() > 0) {
							// The chat entry is revealed only when the first customer-service uid
							// differs from the signed-in user's id; this branch never hides it
							// again.
							if (kefuList.get(0).uid != UserSession.getUserId()) {
								kefuView.setVisibility(View.VISIBLE);
								kefuLineView.setVisibility(View.VISIBLE);
							}
						}

						List<String> images = course.data.shop_images;
						if (images == null || images.size() == 0) {
							shopImagesLayout.setVisibility(View.GONE);
						} else {
							shopImagesLayout.setVisibility(View.VISIBLE);
							// A fresh adapter is set on every load; it reads
							// course.data.shop_images live rather than holding its own copy.
							imagesListView.setAdapter(new ImagesAdapter());
						}

						// Map, comment request and page fill run in this order, then the scroll
						// view returns to the top so a reload does not keep the old scroll
						// position.
						initMapView();
						getCommentData();
						initView();
						rootView.scrollTo(0, 0);
					} else {
						String message = (String) result.getResult();
						baseHandler.obtainMessage(TOAST,
								message).sendToTarget();
					}
				}
				@Override
				protected void onPreExecute() {
					// Runs before doInBackground, so the loading dialog and the hidden root appear
					// before the request starts.
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
					rootView.setVisibility(View.INVISIBLE);
				}
			}.execute();
		}
	}
	/**
	 * Feeds the horizontal strip of shop images straight from the course field; getCount returns 0
	 * when course or its image list is null.
	 */
	class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count;
			try {
				count = course.data.shop_images.size();
			} catch (Exception e) {
				e.printStackTrace();
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return course.data.shop_images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String data = (String)getItem(position);

			ImageView iv;
			float dimension = getResources().getDimension(R.dimen.dimension_90);
			// New square image views are created only when there is no recycled view; their size
			// comes from dimension_90.
			if (convertView == null) {
				iv = new ImageView(getBaseContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new LayoutParams((int) dimension, (int) dimension));
			}else {
				iv = (ImageView) convertView;
			}

			// The same pixel size is sent in the image URL, so the server returns a thumbnail
			// matching the view.
			String url = ApiUrls.getCoverImageUrl(data.toString(), (int)dimension, (int)dimension);

			MyPicasso.getInstance(getBaseContext())
			.load(url)
			.fit()
			.placeholder(R.color.place_img_color)
			.error(R.color.place_img_color)
			.tag(getBaseContext())
			.into(iv);
			// Stores the raw image entry on the view under the R.id.data key.
			iv.setTag(R.id.data, data);
			return iv;
		}
	}
	/**
	 * Opens the full-screen viewer over all shop images, starting at index.
	 */
	final void viewImage(int index){
		Intent intent = new Intent(getBaseContext(), ViewImagesActivity.class);
		intent.putExtra("DATA", course.data.shop_images);
		intent.putExtra("POSITION", index);
		intent.putExtra("TYPE", 200);
		intent.putExtra("DELETE", false);
		startActivity(intent);
	}

	/**
	 * Centers the map on the class, zooms to level 14, adds a scaled location marker, then after
	 * 1500 ms replaces the live MapView with a snapshot image.
	 */
	final void initMapView() {
		Bitmap bitmapTmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_location);
		int icon_size = (int) getResources().getDimension(R.dimen.map_icon);
		Bitmap bitmap = Bitmap.createScaledBitmap(bitmapTmp, icon_size, icon_size, false);
		// createScaledBitmap can return its input when the size already matches, so the source is
		// recycled only when a new bitmap was made.
		if (bitmapTmp != bitmap) {
			bitmapTmp.recycle();
		}

		// 构建Marker图标
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		//定义地图状态
		LatLng point = new LatLng(course.data.lat, course.data.lng);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// The zoom is applied as a second status update after the center has been set.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		try {
			LatLng point2 = new LatLng(course.data.lat, course.data.lng);
			String coordType = Config.getCoorType();
			// When Config reports gcj02, the marker point is converted from the COMMON type into
			// the map's own coordinates.
			if ("gcj02".equals(coordType)) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(point2); 
				point2 = converter.convert();
			}
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions().position(point2).icon(bitmapDescriptor).zIndex(1).draggable(false);
			//在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
		} catch (Exception e) {}

		// The delay gives the map time to render before the snapshot; once it is taken the MapView
		// is hidden and the still image shown in its place.
		baseHandler.postDelayed(new Runnable() {
			public void run() {
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					/**
					 * 截图结果回调方法
					 */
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
	 * Fills every remaining part of the page from course; LOAD calls it after initMapView and
	 * getCommentData, and the score read here drives both the score text and the star row.
	 */
	final void initView() {
		String url = ApiUrls.getCoverImageUrl(course.data.image, width, height);
		// The share branch in onClick reads this tag as the share image URL.
		imageView.setTag(url);
		MyPicasso.getInstance(this)
		.load(url)
		.placeholder(R.color.place_img_color)
		.error(R.color.place_img_color)
		.fit().tag(this).into(imageView);

		// Booking state is set first, before the teacher block, event icons and prices below.
		initAppointView();

		initTeacher();

		courseNameView.setText(course.data.course_name);

		if (course.data.is_coach_class) {
			shopLayout.setVisibility(View.GONE);
			shopDividerView.setVisibility(View.GONE);
		} else {
			shopLayout.setVisibility(View.VISIBLE);
			shopDividerView.setVisibility(View.VISIBLE);
		}
		initEventIcons();

		String course_price = course.data.payment.course_price;
		// Removes a trailing dot and zeros only, e.g. "99.00" becomes "99" while "99.50" and "100"
		// stay as they are.
		ptPriceView.setText(course_price.replaceAll("\\.0+$", ""));
		
		String original_price = course.data.payment.original_price;
		// The old price is struck through and shown only when it is non-empty and differs as a
		// string from the course price, so "99" and "99.00" count as different.
		if (TextUtils.isEmpty(original_price) || original_price.equals(course_price)) {
			originPriceUnit.setVisibility(View.GONE);
			originPriceTv.setVisibility(View.GONE);
		} else {
			originPriceUnit.setVisibility(View.VISIBLE);
			originPriceTv.setVisibility(View.VISIBLE);
			originPriceTv.setText(original_price.replaceAll("\\.0+$", ""));
			AppUtils.setStrikeThrough(originPriceUnit);
			AppUtils.setStrikeThrough(originPriceTv);
		}
		initDate(course.data.time_from, course.data.time_to);
		shopNameView.setText(course.data.shop_name);
		addressView.setText(course.data.address);
		phoneView.setText(course.data.phone);

		double score = course.data.score;
		if (score > 0) {
			// One decimal is always shown, e.g. 4.0 prints as "4.0" and 0.5 as "0.5"; a score of 0
			// or less hides the score text and stars.
			DecimalFormat df = new DecimalFormat("##0.0");
			String scoreString = getString(R.string.score_argument, df.format(score));
			scoreView.setText(scoreString);
			starLayoutView.setVisibility(View.VISIBLE);
		} else {
			scoreView.setText("");
			starLayoutView.setVisibility(View.GONE);
		}
		
		final int total_review_texts = course.data.total_review_texts;
		
		// Left unchanged when the count is 0, so a label from a previous load can remain.
		if (total_review_texts > 0) {
			commentsView.setText("查看全部" + total_review_texts + "条 ");
		}
		String collapsContent = course.data.full_desc;
		if (TextUtils.isEmpty(collapsContent)) {
			colapsTv.setText("");
		}else {
			// Text containing "<" is treated as HTML; in both cases a literal backslash followed
			// by n is turned into a real line break.
			if (collapsContent.contains("<")) {
				collapsContent = collapsContent.replaceAll("\\\\n", "\\\n");
				colapsTv.setText(Html.fromHtml(collapsContent));
			}else {
				collapsContent = collapsContent.replaceAll("\\\\n", "\\\n");
				colapsTv.setText(collapsContent);
			}
		}

		initFacilitiesView();
		initStarView(score);
		initPromoView();
	}
	/**
	 * Works out the status bar, cancel link, comment tips, bottom button text and the can_appoint
	 * and can_comment flags from the booking data. status stays -1 when there is no booking. The
	 * grey refusal view is set first, and later branches may overwrite the same status bar.
	 */
	private void initAppointView() {
		CourseDetailEntity.Entity.Appoint appoint = course.data.appoint;
		int apply_left = course.data.apply_left;
		int status = -1;
		boolean show_appoint_button = course.data.show_appoint_button;
		String appoint_refuse_reason = course.data.appoint_refuse_reason;
		
		// Grey state needs both a refusal reason and no booking button.
		boolean isGrayStatus = !TextUtils.isEmpty(appoint_refuse_reason) && !show_appoint_button;
		initGrayAppointView(isGrayStatus, appoint_refuse_reason);
		if (appoint == null) {
			appointNumberLayoutView.setVisibility(View.GONE);
			commentTipsView.setVisibility(View.GONE);
			// With no booking and no places left, the bar shows sold out; with places left, the
			// bar keeps whatever initGrayAppointView set.
			if (apply_left == 0) {
				appointLayoutView.setVisibility(View.VISIBLE);
				statusView.setBackgroundResource(R.drawable.appoint_end);
				appointLayoutView.setBackgroundResource(R.color.course_dark_gray);
				statusDescView.setText(R.string.course_sell_out);
				appointCodeView.setVisibility(View.GONE);
			}
		} else {
			appointNumberLayoutView.setVisibility(View.VISIBLE);
			appointLayoutView.setVisibility(View.VISIBLE);
			status = appoint.status;
			// The code text is built for every booking but shown only for statuses other than 3.
			String code = getString(R.string.appointment_code_argument, appoint.code);
			boolean can_cancel = appoint.can_cancel;
			// 3: cancelled, 2: finished
			if (status == 3) {
				statusView.setBackgroundResource(R.drawable.appoint_end);
				appointLayoutView.setBackgroundResource(R.color.course_dark_gray);
				statusDescView.setText(R.string.course_cancel);
				appointCodeView.setVisibility(View.GONE);
			} else if (status == 2) {
				statusView.setBackgroundResource(R.drawable.appoint_end);
				appointLayoutView.setBackgroundResource(R.color.course_dark_gray);
				statusDescView.setText(R.string.course_end);
				appointCodeView.setVisibility(View.VISIBLE);
				appointCodeView.setText(code);
			} else {
				statusView.setBackgroundResource(R.drawable.appoint_yes);
				appointLayoutView.setBackgroundResource(R.color.appoint_green);
				statusDescView.setText(R.string.course_appoint);
				appointCodeView.setVisibility(View.VISIBLE);
				appointCodeView.setText(code);
				if (!can_cancel) {
					notCancelReasonView.setVisibility(View.VISIBLE);
				} else {
					notCancelReasonView.setVisibility(View.GONE);
				}
			}
			String number = getString(R.string.appoint_unmber, appoint.number);
			appointNumberView.setText(number);
			if(can_cancel){
				cancelAppointView.setVisibility(View.VISIBLE);
			} else {
				cancelAppointView.setVisibility(View.GONE);
			}
			// Comment tips show for status 1, and for status 2 when comment_status is 1 or
			// is_autocmt is 1.
			if (appoint.status == 1) {
				commentTipsView.setVisibility(View.VISIBLE);
			}else if(appoint.status == 2){
				if(course.data.comment_status == 1){
					commentTipsView.setVisibility(View.VISIBLE);
				}else {
					if (course.data.is_autocmt == 1) {
						commentTipsView.setVisibility(View.VISIBLE);
					}else {
						commentTipsView.setVisibility(View.GONE);
					}
				}
			}else {
				commentTipsView.setVisibility(View.GONE);
			}
			// A checked-in booking overrides the status text set above, whatever the status.
			if (appoint.is_checkin == 1) {
				statusDescView.setText(R.string.appoint_used);
			}
		}
		if (show_appoint_button) {
			can_appoint = true;
			appointView.setVisibility(View.VISIBLE);
			appointView.setText(R.string.appoint);
		} else {
			can_appoint = false;
			appointView.setVisibility(View.GONE);
		}
		// Statuses 0 and 2 may turn the button into comment-for-coupon even when booking is
		// hidden; can_comment is left unchanged for other statuses.
		if (status == 2 || status == 0) {
			can_comment = course.data.comment_status == 1;
			if (can_comment) {
				appointView.setVisibility(View.VISIBLE);
				appointView.setText(R.string.comment_for_coupon);
			}
		}
	}
	/**
	 * Shows the refusal reason in a grey status bar, or hides the bar when not in grey state.
	 */
	private void initGrayAppointView(boolean isGrayStatus, String desc) {
		if (isGrayStatus) {
			appointLayoutView.setVisibility(View.VISIBLE);
			statusView.setBackgroundResource(R.drawable.appoint_end);
			appointLayoutView.setBackgroundResource(R.color.course_dark_gray);
			statusDescView.setText(desc);
			appointCodeView.setVisibility(View.GONE);
		} else {
			appointLayoutView.setVisibility(View.GONE);
		}
	}
	/**
	 * Writes text such as "month-day(weekday) 19:30-20:30" into dateTimeView; if parsing or the
	 * weekday lookup fails, the exception is caught and the view keeps its previous text.
	 */
	private void initDate(String from, String to){
		StringBuffer date = new StringBuffer();
		try {
			Date dateFrom = sdf4.parse(from);
			Date dateTo = sdf4.parse(to);

			date.append(sdf1.format(dateFrom));

			String time_a = sdf3.format(dateFrom);
			String time_b = sdf3.format(dateTo);
			
			// The date-only string from sdf2 is what DateTime parses; subtracting one turns its
			// 1-based weekday into a 0-based index into week_array.
			int weekday = new DateTime(sdf2.format(dateFrom)).getWeekDay()-1;
			String[] weekdays = getResources().getStringArray(R.array.week_array);
			date.append("(" + weekdays[weekday] + ") ").append(time_a + "-" + time_b);
			
			dateTimeView.setText(date.toString());
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	/**
	 * Fills one star per whole point, with a half star when the fraction is 0.5 or more. For
	 * example, 3.7 gives three full stars, a half fourth and an empty fifth, while 3.2 gives three
	 * full stars and two empty ones. Scores of 5 or more fill all five, and negative scores leave
	 * all five empty.
	 */
	private void initStarView(double score){
		if(score < 1.0){
			if (score < 0.5) {
				star1View.setBackgroundResource(R.drawable.ic_star_normal);
			}else {
				star1View.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star2View.setBackgroundResource(R.drawable.ic_star_normal);
			star3View.setBackgroundResource(R.drawable.ic_star_normal);
			star4View.setBackgroundResource(R.drawable.ic_star_normal);
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		}
		else if(score < 2.0){
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 1.5) {
				star2View.setBackgroundResource(R.drawable.ic_star_normal);
			}else {
				star2View.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star3View.setBackgroundResource(R.drawable.ic_star_normal);
			star4View.setBackgroundResource(R.drawable.ic_star_normal);
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		}
		else if(score < 3.0){
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 2.5) {
				star3View.setBackgroundResource(R.drawable.ic_star_normal);
			}else {
				star3View.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			star4View.setBackgroundResource(R.drawable.ic_star_normal);
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		}
		else if(score < 4.0){
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
			if (score < 3.5) {
				star4View.setBackgroundResource(R.drawable.ic_star_normal);
			}else {
				star4View.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
			
			star5View.setBackgroundResource(R.drawable.ic_star_normal);
		}
		else if(score < 5.0){
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star4View.setBackgroundResource(R.drawable.ic_star_highhighted);
			
			if (score < 4.5) {
				star5View.setBackgroundResource(R.drawable.ic_star_normal);
			}else {
				star5View.setBackgroundResource(R.drawable.ic_star_highhighted2);
			}
		}
		else{
			star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star4View.setBackgroundResource(R.drawable.ic_star_highhighted);
			star5View.setBackgroundResource(R.drawable.ic_star_highhighted);
		}
	}
	private void initEventIcons() {

		// Type 2 shows the private-teaching icon.
		if (course.data.type == 2) {
			ptIconView.setVisibility(View.VISIBLE);
		}else {
			ptIconView.setVisibility(View.GONE);
		}
		ShopAndCourseListEntity.Event_icons icons = course.data.event_icons;
		// With null icon data the four icons keep their previous visibility.
		if (icons != null) {
			if (icons.zhe) {
				zheView.setVisibility(View.VISIBLE);
			}else {
				zheView.setVisibility(View.GONE);
			}
			if (icons.song) {
				songView.setVisibility(View.VISIBLE);
			}else {
				songView.setVisibility(View.GONE);
			}
			if (icons.jian) {
				jianView.setVisibility(View.VISIBLE);
			}else {
				jianView.setVisibility(View.GONE);
			}
			if (icons.cu) {
				cuView.setVisibility(View.VISIBLE);
			}else {
				cuView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Closes the page; when debugEnabled is set, it is cleared and the page finishes without the
	 * checks below. When the first intent came from "notify", the main screen is started with
	 * CLEAR_TOP before this one finishes.
	 */
	public void onBack() {
		if (AppUtils.debugEnabled) {
			AppUtils.debugEnabled = false;
			finish();
			return;
		}
        Intent data = getIntent();
		String from = data.getStringExtra("from");
		if (!TextUtils.isEmpty(from)) {
			if (from.equals("notify")) {
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled entirely by onBack, which always calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// hide the loading dialog
		baseHandler.sendEmptyMessage(DIALOG_DISMISS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics event fires on every resume of a page opened from "notify", not only on
		// the first one.
		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from)) {
			if (from.equals("notify")) {
				MobclickAgent.onEvent(this, "push_open_coursedetail");
			}
		}
	}
}
