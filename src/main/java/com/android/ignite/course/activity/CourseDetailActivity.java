/*
 * Shows one scheduled class session fetched by its class id, and drives booking, cancelling,
 * commenting, sharing, chat and map actions for it. Work is routed through the inherited
 * baseHandler. handleMessage runs each network call on an AsyncTask and posts the outcome back as
 * further messages, while onClick and onNewIntent only post messages or start other screens. The
 * LOAD message fetches the detail into the course field, after which initMapView, getCommentData
 * and initView render it. Every later action reads that same field, so most click paths return
 * early while it is still null. Booking goes through a server pre-check whose answer picks a free
 * confirmation prompt or a purchase screen.
 */
package com.android.ignite.course.activity;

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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.ignite.R;
import com.android.ignite.activity.ChatActivity;
import com.android.ignite.activity.ExerciseRuleActivity;
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.activity.ShopDetailActivity;
import com.android.ignite.adapter.CoachTagGridAdapter;
import com.android.ignite.appoint.activity.AppointCommentActivity;
import com.android.ignite.appoint.activity.CouponShareActivity;
import com.android.ignite.appoint.activity.ShareActivity;
import com.android.ignite.appoint.server.AppointServer;
import com.android.ignite.appoint.server.CouponServer;
import com.android.ignite.baidu.activity.BaiduMapActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.entity.PreCheckEntity;
import com.android.ignite.course.server.CourseServer;
import com.android.ignite.customView.NoScrollGridView;
import com.android.ignite.entity.ChatGroupEntity;
import com.android.ignite.entity.CourseDetailEntity;
import com.android.ignite.entity.DianPingResponseEntity;
import com.android.ignite.entity.ShopAndCourseListEntity;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.login.activity.BindMobileActivity;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.activity.ViewImagesActivity;
import com.android.ignite.register.bo.Token;
import com.android.ignite.util.BitmapUtil;
import com.android.ignite.util.Config;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.android.ignite.util.ViewHolder;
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

/**
 * Extends BaseActivity and relies on its baseHandler, its setProcess/isProcess busy flag and its
 * onClick and handleMessage hooks. Both overrides here call super first, so every message and
 * click also reaches the superclass.
 */
public class CourseDetailActivity extends BaseActivity {

	/**
	 * Request code for AppointCommentActivity. When that screen returns any non-cancelled result,
	 * onActivityResult reloads the detail and requests a share coupon.
	 */
	private static final int RESPONSE_CODE = 5555;

	/**
	 * Message code matched against msg.what in handleMessage; it opens the dialer with the phone
	 * number string carried in msg.obj.
	 */
	private static final int DIAL = 1003;

	/**
	 * Carries the course id in arg1 and the class id in arg2; onClick posts it when booking is
	 * allowed.
	 */
	private static final int APPOINT_PRE_CHECK = 1004;

	/**
	 * Builds the confirmation prompt for a free member booking and hands it on as message 4443,
	 * with VIP_APPOINT in arg1.
	 */
	private static final int VIP_APPOINT_CONFIRM = 1007;

	/**
	 * Creates the booking on the server for the current course and class, then reloads the page on
	 * success.
	 */
	private static final int VIP_APPOINT = 1008;

	/**
	 * Used both as arg1 of the cancel confirmation message and as the code that runs the cancel
	 * request for course.data.appoint.id.
	 */
	private static final int CANCEL_APPOINT = 1006;

	/**
	 * Fetches the class detail for id. It is posted from doCreate and onNewIntent, and again after
	 * a booking, cancel or comment succeeds.
	 */
	private static final int LOAD = 1001;

	/**
	 * Requests a share coupon and opens CouponShareActivity with it; only onActivityResult posts
	 * it, after a comment.
	 */
	private static final int GET_SHARE_COUPON = 200;

	/**
	 * 私教最多预订数
	 */
	public static final int VIP_MAX_APPOINT = 4;

	/**
	 * Formats month and day without padding, so the fifth day of the third month prints as 3月5日;
	 * initDate uses it for the first part of the date line.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("M月d日", Locale.getDefault());

	/**
	 * Date-only form passed to date4j in initDate to work out the weekday.
	 */
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Hour and minute on a 24-hour clock, so a time of 14:05:00 prints as 14:05.
	 */
	private static final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/**
	 * Parses the server's time_from and time_to strings, which must begin in this shape. Otherwise
	 * parse throws and initDate leaves the date line unchanged.
	 */
	private static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Class id read from the ID extra, or -1 when it is absent. It is the only key for the LOAD
	 * request, and onNewIntent does not re-read it, so a new intent reloads the same class.
	 */
	private int id;

	private TextView scoreView;

	private ScrollView rootView;

	private TextView commentsView;

	private TextView addressView;

	private TextView phoneView;

	private TextView shopNameView;

	private TextView dateTimeView;

	private TextView courseNameView;

	private ImageView imageView;

	private TextView star5View;

	private TextView star4View;

	private TextView star3View;

	private TextView star2View;

	private TextView star1View;

	private Context context;

	private TextView appointView;

	private ArrayList<TextView> stars = new ArrayList<TextView>();

	private TextView colapsTv;
	private ImageView coachImg;
	private TextView coachNameTv;
	private TextView coachSignTv;
	private LinearLayout commentLayout;
	private View lookAllCommentLayout;
	private View hasCommentLayout;
	private NoScrollGridView tagGridView;
	private ImageView authImg;
	private View coachLayout;
	private View appointLayoutView;
	private View appointNumberLayoutView;
	private TextView statusView;
	private TextView statusDescView;
	private TextView appointCodeView;
	private View commentTipsView;
	private View notCancelReasonView;
	private TextView appointNumberView;
	private View ptIconView;
	private TextView ptPriceView;
	private View starLayoutView;
	private ImageView wifiIconView;
	private TextView wifiTextView;
	private ImageView showerIconView;
	private TextView showerTextView;
	private TextView originPriceUnit;
	private TextView originPriceTv;
	private HorizontalListView imagesListView;
	private View promoLayout;
	private TextView promoView;
	private View promoLineView;
	private LayoutInflater inflater;
	private View kefuLineView;
	private View kefuView;
	private View shopLayout;
	private View shopDividerView;
	private View shopImagesLayout;
	private ImageView zheView;
	private ImageView songView;
	private ImageView jianView;
	private ImageView cuView;
	private View cancelAppointView;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		inflater = LayoutInflater.from(this);
		context = this;
		// The header image is requested at screen width and a 16:9 height; with integer division a
		// 1080-pixel width gives 1080*9/16 = 607.
		width = dm.widthPixels;
		height = width * 9 / 16;
		id = getIntent().getIntExtra("ID", -1);
		setCheckToken(true);
		// Views are looked up and listeners attached before LOAD is posted, because the LOAD
		// callbacks write to those views.
		init();
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 取消地图View的缩放控件
		int count = mMapView.getChildCount();
		// Hides the map's built-in zoom buttons by scanning MapView's direct children for a
		// ZoomControls instance; INVISIBLE keeps their space in the layout.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mBaiduMap = mMapView.getMap();
		snapView = (ImageView) findViewById(R.id.snapshot);
		// With all gestures off, the small map behaves as a still preview; taps on the address row
		// open BaiduMapActivity instead.
		mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
		// Starts the first fetch; all rendering waits for its result.
		baseHandler.sendEmptyMessage(LOAD);
	}

	/**
	 * Pixel size requested for the header image, set in doCreate.
	 */
	private int width;
	private int height;

	/**
	 * mMapView shows the live map until initMapView's delayed snapshot replaces it with a still
	 * image in snapView.
	 */
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private ImageView snapView;

	/**
	 * 初始化地图图片
	 */
	private void initMapView() {
		// 从本地获取--获取一个要使用的图标标
		BitmapDescriptor bitmapDescriptor = null;
		// Loads the marker icon and scales it to the map_icon dimension. createScaledBitmap can
		// return the same bitmap when the size already matches, so the source is recycled only
		// when a new bitmap was made.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_location);
		int dimension = (int) getResources().getDimension(R.dimen.map_icon);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, dimension, dimension, false);
		if (bm != resizedBitmap) {
			bm.recycle();
		}
		bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resizedBitmap);
		// 地位地位(定位点)
		LatLng cenpt = new LatLng(course.data.lat, course.data.lng);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// 放大地图
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		// Centres the map on the course coordinates first, then applies zoom level 14 as a second
		// status update.
		mBaiduMap.setMapStatus(msu);
		// Any failure while converting or adding the marker is swallowed, which leaves the centred
		// map without a marker.
		try {
			// 定义Maker坐标点
			LatLng latLng = new LatLng(course.data.lat, course.data.lng);
			// When Config reports gcj02, the marker point is converted from the COMMON coordinate
			// system before it is placed.
			if ("gcj02".equals(Config.getCoorType())) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(latLng);
				latLng = converter.convert();
			}
			MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(1).draggable(false);
			mBaiduMap.addOverlay(option);
		} catch (Exception e) {
		}
		// After a 1500 ms delay the map is snapshotted. The callback shows the bitmap in snapView
		// and removes MapView from the layout, so only the still image remains.
		baseHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						snapView.setImageBitmap(bitmap);
						snapView.setVisibility(View.VISIBLE);
						mMapView.setVisibility(View.GONE);
					}

				});
			}
		}, 1500);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to the running screen always triggers a reload. If it carries IS_SHOW,
		// message 1010 then shows the booking result toast, with IS_SUCCESS defaulting to true
		// when missing.
		baseHandler.sendEmptyMessage(LOAD);
		boolean success = intent.getBooleanExtra("IS_SUCCESS", true);
		boolean is_show = intent.getBooleanExtra("IS_SHOW", false);
		if (is_show) {
			baseHandler.obtainMessage(1010, success).sendToTarget();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// The superclass sees every message first. This method only adds the branches below, so
		// codes it posts such as 1111, 2223, 3333 and 4443 are left to the superclass.
		super.handleMessage(msg);
		int what = msg.what;
		if (what == GET_SHARE_COUPON) {
			// Each network branch follows one pattern. doInBackground catches any exception, marks
			// the Result failed and stores either the network-error string for an IOException or
			// the text mapped by TextViewUtil. onPostExecute then posts that text as message 3333.
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						// On success the Result holds the JSONObject returned by CouponServer,
						// which onPostExecute casts back.
						result.setResult(CouponServer.getTradeEnvelopeGet());
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message = TextViewUtil.getString(CourseDetailActivity.this, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					// Clears the busy flag before branching, so a failed coupon request still
					// leaves the page usable.
					setProcess(false);
					if (result.isSuccess()) {
						JSONObject obj = (JSONObject) result.getResult();
						double amount = obj.optDouble("amount");
						String link = obj.optString("sharelink");
						Intent intent = new Intent(CourseDetailActivity.this, CouponShareActivity.class);
						intent.putExtra("AMOUNT", amount);
						intent.putExtra("LINK", link);
						// Passes the whole response as JSON text alongside the two fields pulled
						// out of it. optDouble yields NaN and optString an empty string when a key
						// is absent.
						intent.putExtra("EXTRA", obj.toString());
						startActivity(intent);
					} else {
						String msg = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg).sendToTarget();
					}
				}
			}.execute();
		} else if (what == 1010) {
			// msg.obj must be a Boolean; onNewIntent supplies it from the IS_SUCCESS extra.
			boolean success = (Boolean) msg.obj;
			int resId = -1;
			String desc = null;
			if (success) {
				resId = R.drawable.appoint_yes;
				desc = getString(R.string.appoint_success);
			} else {
				resId = R.drawable.appoint_no;
				desc = getString(R.string.appoint_fail);
			}
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_appoint_restult, null);
			TextView buttonView = (TextView) layout.findViewById(R.id.button);
			TextView descView = (TextView) layout.findViewById(R.id.desc);
			buttonView.setBackgroundResource(resId);
			descView.setText(desc);
			// Builds a custom centred toast from the appoint-result layout, with the drawable and
			// text chosen by success.
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} else if (what == VIP_APPOINT) {
			// Both ids are read on the UI thread and captured as finals for the background call.
			final int course_id = course.data.course_id;
			final int class_id = course.data.id;
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						// The return value is ignored; only a thrown exception marks failure.
						AppointServer.getTradeAppointCreate(course_id, class_id, 1, 0, "", "", 0.0, 1, 0);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message = TextViewUtil.getString(CourseDetailActivity.this, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						String msg = getString(R.string.appoint_success);
						// On success the confirmation text is shown and the page reloaded, so the
						// new booking state appears.
						baseHandler.obtainMessage(3333, msg).sendToTarget();
						baseHandler.sendEmptyMessage(LOAD);
					} else {
						String msg = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg).sendToTarget();
					}
				}
			}.execute();
		} else if (what == VIP_APPOINT_CONFIRM) {
			String message = getString(R.string.appoint_confirm);
			String positive_text = getString(R.string.confirm);
			String negative_text = getString(R.string.cancel);
			String title_text = getString(R.string.appoint_title);
			// Six slots in the order: message, two null slots, positive label, negative label,
			// title. The cancel prompt in onClick uses the same layout.
			Object[] obj = new Object[] { message, null, null, positive_text, negative_text, title_text };
			// Sends VIP_APPOINT as arg1 together with the prompt contents.
			baseHandler.obtainMessage(4443, VIP_APPOINT, 0, obj).sendToTarget();
		} else if (what == CANCEL_APPOINT) {

			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						// Cancels the booking shown on the page, read from course.data.appoint
						// when the task runs.
						AppointServer.tradeAppointCancel(course.data.appoint.id);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message = TextViewUtil.getString(CourseDetailActivity.this, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						// A successful cancel is shown by a full reload rather than a local
						// update.
						baseHandler.sendEmptyMessage(LOAD);
					} else {
						String msg = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg).sendToTarget();
					}
				}
			}.execute();
		} else if (what == APPOINT_PRE_CHECK) {
			// Course id and class id arrive in arg1 and arg2, as posted by onClick.
			final int course_id = msg.arg1;
			final int class_id = msg.arg2;
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						PreCheckEntity.Entity preCheckEntity = AppointServer.appointPrecheck(course_id, class_id);
						result.setResult(preCheckEntity);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message = TextViewUtil.getString(CourseDetailActivity.this, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					// Sends 2223 and clears the busy flag that onClick set, before acting on the
					// pre-check answer.
					baseHandler.sendEmptyMessage(2223);
					setProcess(false);
					if (result.isSuccess()) {
						// Here the Result holds a PreCheckEntity.Entity, which
						// appointPreCheckSuccessful casts back.
						appointPreCheckSuccessful(result);
					} else {
						String msg = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg).sendToTarget();
					}
				}

			}.execute();
		} else if (what == DIAL) {
			// Opens the dialer with the number filled in through a tel: URI; ACTION_DIAL does not
			// place the call itself.
			String mobile = (String) msg.obj;
			Uri uri = Uri.parse("tel:" + mobile);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else if (what == LOAD) {
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

				@Override
				protected void onPreExecute() {
					// Hides the scroll content while loading, so views from the previous state are
					// not shown.
					baseHandler.sendEmptyMessage(1111);
					rootView.setVisibility(View.INVISIBLE);
				}

				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						// On success the Result holds the CourseDetailEntity.
						result.setResult(CourseServer.getClassDetail(id));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message = TextViewUtil.getString(CourseDetailActivity.this, e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					// 2223 is sent whether or not the load succeeded.
					baseHandler.sendEmptyMessage(2223);
					if (result.isSuccess()) {
						rootView.setVisibility(View.VISIBLE);
						// course must be assigned before the init calls below, since each of them
						// reads it.
						course = (CourseDetailEntity) result.getResult();
						ArrayList<CourseDetailEntity.Entity.Kefu> kefuList = course.data.kefu;
						// The chat row is shown only when the first customer-service entry belongs
						// to someone other than the signed-in user.
						if (kefuList != null && kefuList.size() > 0) {
							CourseDetailEntity.Entity.Kefu kefu = kefuList.get(0);
							if (kefu.uid != Session.getUid()) {
								kefuView.setVisibility(View.VISIBLE);
								kefuLineView.setVisibility(View.VISIBLE);
							}
						}
						List list = course.data.shop_images;
						// The shop gallery is hidden for a null or empty image list. Otherwise a
						// fresh ImagesAdapter reads the list from course on demand.
						if (list == null || list.size() == 0) {
							shopImagesLayout.setVisibility(View.GONE);
						} else {
							shopImagesLayout.setVisibility(View.VISIBLE);
							imagesListView.setAdapter(new ImagesAdapter());
						}
						// Runs the map first, then the comment request, then the text views.
						// getCommentData only starts an HTTP request, so its result may arrive
						// after initView has run.
						initMapView();
						getCommentData();
						initView();
						// Scrolls back to the top, so a reload does not keep the previous scroll
						// position.
						rootView.scrollTo(0, 0);
					} else {
						String msg = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg).sendToTarget();
					}
				}
			}.execute();
		}
	}

	/**
	 * Latest class detail, null until the first successful LOAD. Click handlers and the gallery
	 * adapter read it directly.
	 */
	private CourseDetailEntity course = null;

	/**
	 * Looks up every view once and registers this activity as the click listener; onClick tells
	 * the views apart by id.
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
		imageView = (ImageView) findViewById(R.id.image);
		courseNameView = (TextView) findViewById(R.id.course_name);
		dateTimeView = (TextView) findViewById(R.id.date_time);
		shopNameView = (TextView) findViewById(R.id.shop_name);
		addressView = (TextView) findViewById(R.id.address);
		phoneView = (TextView) findViewById(R.id.phone);
		scoreView = (TextView) findViewById(R.id.score);
		commentsView = (TextView) findViewById(R.id.comments);
		colapsTv = (TextView) findViewById(R.id.collapsTv);
		star1View = (TextView) findViewById(R.id.star1);
		star2View = (TextView) findViewById(R.id.star2);
		star3View = (TextView) findViewById(R.id.star3);
		star4View = (TextView) findViewById(R.id.star4);
		star5View = (TextView) findViewById(R.id.star5);
		appointView = (TextView) findViewById(R.id.appoint);
		appointView.setOnClickListener(this);
		stars.add(star1View);
		stars.add(star2View);
		stars.add(star3View);
		stars.add(star4View);
		stars.add(star5View);
		rootView = (ScrollView) findViewById(R.id.root);
		coachImg = (ImageView) findViewById(R.id.photoImg);
		coachNameTv = (TextView) findViewById(R.id.coachNameTv);
		coachSignTv = (TextView) findViewById(R.id.coachSignTv);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		lookAllCommentLayout = findViewById(R.id.lookAllCommentLayout);
		lookAllCommentLayout.setOnClickListener(this);
		hasCommentLayout = findViewById(R.id.hasCommentLayout);
		hasCommentLayout.setVisibility(View.GONE);
		tagGridView = (NoScrollGridView) findViewById(R.id.tagGridView);
		authImg = (ImageView) findViewById(R.id.authImg);
		findViewById(R.id.pingjiaLayout).setOnClickListener(this);
		coachLayout = findViewById(R.id.coachLayout);
		coachLayout.setOnClickListener(this);
		appointLayoutView = findViewById(R.id.status_bar);
		appointNumberLayoutView = findViewById(R.id.appoint_number_layout);
		statusView = (TextView) findViewById(R.id.status);
		statusDescView = (TextView) findViewById(R.id.status_desc);
		appointCodeView = (TextView) findViewById(R.id.appointment_code);
		commentTipsView = findViewById(R.id.comment_tips);
		notCancelReasonView = findViewById(R.id.not_cancel_reason);
		appointNumberView = (TextView) findViewById(R.id.appoint_number);
		ptIconView = findViewById(R.id.private_teach);
		ptPriceView = (TextView) findViewById(R.id.pt_price);
		starLayoutView = findViewById(R.id.star_layout);
		wifiIconView = (ImageView) findViewById(R.id.wifi_icon);
		wifiTextView = (TextView) findViewById(R.id.wifi_text);
		showerIconView = (ImageView) findViewById(R.id.shower_icon);
		showerTextView = (TextView) findViewById(R.id.shower_text);
		originPriceUnit = (TextView) findViewById(R.id.originPriceUnit);
		originPriceTv = (TextView) findViewById(R.id.originPriceTv);
		imagesListView = (HorizontalListView) findViewById(R.id.images);
		// Gallery taps open the full-screen viewer at the tapped index.
		imagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
	 * Opens ViewImagesActivity on the whole shop image list, starting at position, with deleting
	 * disabled and TYPE 200.
	 */
	private void viewImage(int position) {
		Intent intent = new Intent(getBaseContext(), ViewImagesActivity.class);
		intent.putExtra("DATA", course.data.shop_images);
		intent.putExtra("POSITION", position);
		intent.putExtra("TYPE", 200);
		intent.putExtra("DELETE", false);
		startActivity(intent);
	}

	/**
	 * Shows the promotion row and its divider only when the detail has an event, with the event
	 * title as text. Tapping the row opens the event's title and description.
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
	 * Sends signed-out users to LoginActivity. Otherwise it opens a chat with the first
	 * customer-service entry, passing that entry's uid as a string and its nickname as the group
	 * title.
	 */
	private void toChat() {
		Token token = Session.getToken();
		if (token == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			CourseDetailEntity.Entity.Kefu kefu = course.data.kefu.get(0);
			ChatGroupEntity chatGroupEntity = new ChatGroupEntity();
			chatGroupEntity.group_title = kefu.kefu.nickname;
			Intent intent = new Intent(getBaseContext(), ChatActivity.class);
			int uid = kefu.uid;
			intent.putExtra("uid", "" + uid);
			intent.putExtra("CHAT_GROUP", chatGroupEntity);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics event when the from extra equals notify, marking a launch from a
		// push notification; this check runs on every resume, not only the first.
		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from) && from.equals("notify"))
			MobclickAgent.onEvent(this, "push_open_coursedetail");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// This local id shadows the class id field; here it is the clicked view's id.
		int id = view.getId();
		if (id == R.id.promo_layout) {
			Intent intent = new Intent(this, ExerciseRuleActivity.class);
			intent.putExtra("TITLE", course.data.event.title);
			intent.putExtra("CONTENT", course.data.event.description);
			startActivity(intent);
		} else if (id == R.id.call_center_layout) {
			toChat();
		} else if (id == R.id.shop_layout) {
			if (course == null || course.data == null) {
				return;
			}
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("ID", course.data.shop_id);
			startActivity(intent);
		} else if (id == R.id.cancel_appoint) {
			// Asks for confirmation first; arg1 CANCEL_APPOINT and arg2 -1 go with the prompt to
			// message 4443.
			Object[] obj = new Object[] { getString(R.string.appoint_cancel_content), null, null,
					getString(R.string.yes), getString(R.string.no), getString(R.string.appoint_cancel_confirm) };
			baseHandler.obtainMessage(4443, CANCEL_APPOINT, -1, obj).sendToTarget();
		} else if (id == R.id.cancel) {
			onBack();
		} else if (id == R.id.appoint) {
			// Ignores taps while a request is running or before the detail has loaded.
			if (isProcess() || (course == null || course.data == null)) {
				// 如果数据是error则直接return
				return;
			}
			// Marks the screen busy before branching. The branches that do not reach the pre-check
			// clear the flag themselves, and the pre-check clears it in its onPostExecute.
			baseHandler.sendEmptyMessage(1111);
			setProcess(true);
			// can_appoint and can_comment come from initAppointView, where can_appoint is false
			// only when can_comment is true, so one of these two branches always runs.
			if (can_appoint) {
				Token token = Session.getToken();
				// A signed-in user with no bound mobile number must bind one first; a signed-out
				// user goes straight to the pre-check.
				if (token != null && TextUtils.isEmpty(Session.getUser().getMobile())) {
					// 未绑定手机号
					String title = getString(R.string.bind_mobile_title);
					String desc = getString(R.string.bind_mobile_desc);
					String success_desc = getString(R.string.bind_mobile_success);
					Intent intent = new Intent(this, BindMobileActivity.class);
					intent.putExtra("TITLE", title);
					intent.putExtra("DESC", desc);
					intent.putExtra("SUCCESS_DESC", success_desc);
					// Request code 5251 has no branch in onActivityResult, so returning from
					// binding does not reload the page.
					int request_code = 5251;
					setProcess(false);
					startActivityForResult(intent, request_code);
				} else {
					final int course_id = course.data.course_id;
					final int class_id = course.data.id;
					baseHandler.obtainMessage(APPOINT_PRE_CHECK, course_id, class_id).sendToTarget();
				}
			} else if (can_comment) {
				Intent intent = new Intent(this, AppointCommentActivity.class);
				intent.putExtra("APPOINT_ID", course.data.appoint.id);
				setProcess(false);
				startActivityForResult(intent, RESPONSE_CODE);
			}
		} else if (id == R.id.lookAllCommentLayout || id == R.id.pingjiaLayout) {
			if (course == null || course.data == null) {
				return;
			}
			Intent intent = new Intent(this, CourseCommentsListActivity.class);
			// Coach classes list comments by coach, and other classes by shop and category, the
			// same choice getCommentData makes for its preview.
			if (course.data.is_coach_class) {
				intent.putExtra("from", "coach");
				intent.putExtra("coach_id", course.data.teacher_user.uid);
			} else {
				intent.putExtra("SHOP_NAME", course.data.shop_name);
				intent.putExtra("IMAGE", course.data.image);
				intent.putExtra("SHOP_ID", course.data.shop_id);
				intent.putExtra("CATEGORY_ID", course.data.category.id);
			}
			startActivity(intent);

		} else if (id == R.id.address_layout) {
			if (course == null || course.data == null) {
				return;
			}
			// The map screen receives a one-element list of JSON strings with lat, lng, id and
			// title. The title falls back to the address when the shop name is empty, and
			// title_address is added only when a shop name exists.
			Intent intent = new Intent(this, BaiduMapActivity.class);
			try {
				JSONObject obj = new JSONObject();
				obj.put("lat", course.data.lat);
				obj.put("lng", course.data.lng);
				obj.put("id", course.data.shop_id);
				String title = course.data.shop_name;
				if (TextUtils.isEmpty(title)) {
					title = course.data.address;
				} else {
					obj.put("title_address", course.data.address);
				}
				obj.put("title", title);
				ArrayList<String> locations = new ArrayList<String>();
				locations.add(obj.toString());
				intent.putExtra("DATA", locations);
			} catch (Exception e) {
				// A JSON failure is printed and the map screen still opens, possibly without DATA.
				e.printStackTrace();
			}
			startActivity(intent);
		} else if (id == R.id.phone_layout) {
			if (course == null) {
				return;
			}
			String phone = course.data.phone;
			// The number is dialled through the DIAL message.
			baseHandler.obtainMessage(DIAL, phone).sendToTarget();
		} else if (id == R.id.cancel) {
			finish();
		} else if (id == R.id.share_layout) {
			if (course == null) {
				return;
			}
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("LINK", course.data.sharelink);
			// IMAGE_URL is the header image URL that initView stored as the image view's tag.
			intent.putExtra("IMAGE_URL", (String) imageView.getTag());
			String session_content = getSessionContent();
			intent.putExtra("SESSTION_CONTENT", session_content);
			String session_title = getString(R.string.share_session_for_course);
			intent.putExtra("SESSTION_TITLE", session_title);
			String timeline_title = getString(R.string.share_timeline_for_course, course.data.course_name);
			intent.putExtra("TIMELINE_TITLE", timeline_title);
			startActivity(intent);
			// The share screen slides in from the bottom.
			overridePendingTransition(R.anim.push_bottom_in, 0);
		} else if (id == R.id.coachLayout) {
			if (null == course || null == course.data || null == course.data.teacher_user) {
				return;
			}
			CourseDetailEntity.Entity.Teacher teacher = course.data.teacher_user;
			Intent _intent = new Intent(this, FollowProfileActivity.class);
			// teacher.uid is a string here and is parsed to an int; a non-numeric uid throws
			// NumberFormatException.
			_intent.putExtra("U_ID", Integer.parseInt(teacher.uid));
			_intent.putExtra("FROM", 3);
			startActivity(_intent);
		}

	}

	/**
	 * Builds the share text from the course name, a star string and the start time. The score
	 * rounds to the nearest whole star, with halves going up: 4.4 gives four stars, 4.5 gives
	 * five, and anything below 0.5 gives an empty string.
	 */
	private String getSessionContent() {
		String category = course.data.course_name;
		double score = course.data.score;
		String scrope = "";
		if (score >= 4.5) {
			scrope = "★★★★★";
		} else if (score >= 3.5) {
			scrope = "★★★★";
		} else if (score >= 2.5) {
			scrope = "★★★";
		} else if (score >= 1.5) {
			scrope = "★★";
		} else if (score >= 0.5) {
			scrope = "★";
		}
		// Turns yyyy-MM-dd HH:mm:ss into yyyy.MM.dd HH:mm. Dashes become dots, and the anchored
		// pattern drops only the final two-digit seconds.
		String date = course.data.time_from.replaceAll("-", ".").replaceAll(":\\d{2}$", "");
		String content = getString(R.string.share_session_content_for_course, category, scrope + "", date);
		return content;
	}

	/**
	 * Fills every section from course and is called after each successful LOAD.
	 */
	private void initView() {
		String uri = URLConfig.getUrlDownloadOtherImage(course.data.image, width, height);
		// The URL is kept in the tag so the share action can send the same image.
		imageView.setTag(uri);
		MyPicasso.with(this).load(uri).placeholder(R.color.place_img_color).error(R.color.place_img_color).fit().tag(this)
				.into(imageView);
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
		// 私教价格
		String course_price = course.data.payment.course_price;
		// Trailing zeros after the decimal point are removed, so 199.00 shows as 199 while 199.50
		// stays as it is.
		ptPriceView.setText(course_price.replaceAll("\\.0+$", ""));
		// 课程原价
		String originalPrice = course.data.payment.original_price;
		// The original price is shown struck through only when it is present and differs from the
		// course price, compared as raw strings before trimming.
		if (TextUtils.isEmpty(originalPrice) || originalPrice.equals(course_price)) {
			// 没有原价的价格
			originPriceUnit.setVisibility(View.GONE);
			originPriceTv.setVisibility(View.GONE);
		} else {
			originPriceUnit.setVisibility(View.VISIBLE);
			originPriceTv.setVisibility(View.VISIBLE);
			originPriceTv.setText(originalPrice.replaceAll("\\.0+$", ""));
			ConfigUtil.setDeleteLine(originPriceUnit);
			ConfigUtil.setDeleteLine(originPriceTv);
		}
		initDate(course.data.time_from, course.data.time_to);
		shopNameView.setText(course.data.shop_name);
		addressView.setText(course.data.address);
		phoneView.setText(course.data.phone);
		double score = course.data.score;
		// A score of zero or less hides the rating row. Otherwise one decimal place is kept, so
		// 3.76 shows as 3.8.
		if (score > 0) {
			DecimalFormat format = new DecimalFormat("##0.0");
			String score_text = getString(R.string.score_argument, format.format(score));
			scoreView.setText(score_text);
			starLayoutView.setVisibility(View.VISIBLE);
		} else {
			scoreView.setText("");
			starLayoutView.setVisibility(View.GONE);
		}
		int total_review_texts = course.data.total_review_texts;
		// This count may later be replaced by the total from the comment query in getCommentData.
		if (total_review_texts > 0) {
			commentsView.setText("查看全部" + total_review_texts + "条 ");
		}
		String description = course.data.full_desc;
		if (TextUtils.isEmpty(description)) {
			colapsTv.setText("");
		} else {
			// Text containing a less-than sign is rendered as HTML. In both cases each literal
			// backslash-n pair is first turned into a real line break.
			if (description.contains("<")) {
				colapsTv.setText(Html.fromHtml(description.replaceAll("\\\\n", "\\\n")));
			} else {
				colapsTv.setText(description.replaceAll("\\\\n", "\\\n"));
			}
		}
		initFacilitiesView();
		// initStarView still runs for a zero score, which resets all five stars to normal.
		initStarView(score);
		initPromoView();
	}

	/**
	 * Type 2 marks a private class and shows its icon. The four offer icons follow their flags,
	 * but when event_icons is null they keep the visibility they already had.
	 */
	private void initEventIcons() {
		if (course.data.type == 2) {
			// 私教
			ptIconView.setVisibility(View.VISIBLE);
		} else {
			ptIconView.setVisibility(View.GONE);
		}
		ShopAndCourseListEntity.Event_icons event_icons = course.data.event_icons;
		if (event_icons != null) {
			if (event_icons.zhe) {
				zheView.setVisibility(View.VISIBLE);
			} else {
				zheView.setVisibility(View.GONE);
			}
			if (event_icons.song) {
				songView.setVisibility(View.VISIBLE);
			} else {
				songView.setVisibility(View.GONE);
			}
			if (event_icons.jian) {
				jianView.setVisibility(View.VISIBLE);
			} else {
				jianView.setVisibility(View.GONE);
			}
			if (event_icons.cu) {
				cuView.setVisibility(View.VISIBLE);
			} else {
				cuView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the coach section when there is no teacher. Otherwise it loads a 68 dp avatar and
	 * fills the name, signature and tag grid, and shows the verified badge when is_coach is 1.
	 */
	private void initTeacher() {
		CourseDetailEntity.Entity.Teacher teacher = course.data.teacher_user;
		if (null == teacher) {
			coachLayout.setVisibility(View.GONE);
		} else {
			int size = DisplayUtil.dip2px(this, 68);
			String uri = URLConfig.getUrlDownloadAvatarImage(teacher.avatar, size, size);
			coachImg.setTag(uri);
			MyPicasso.with(this).load(uri).placeholder(R.drawable.coach_default_photo).error(R.drawable.coach_default_photo)
					.fit().tag(this).into(coachImg, new com.squareup.picasso.Callback() {

						// After Picasso fills the view, its bitmap is replaced by a round copy. A
						// drawable that is not a BitmapDrawable throws ClassCastException, which
						// is caught and printed.
						@Override
						public void onSuccess() {
							try {
								Bitmap obmp = ((BitmapDrawable) coachImg.getDrawable()).getBitmap();
								coachImg.setImageBitmap(BitmapUtil.toRoundBitmap(obmp));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError() {

						}
					});
			coachNameTv.setText(teacher.nickname);
			coachSignTv.setText(teacher.signature);
			if (teacher.tags == null || teacher.tags.size() <= 0) {
				tagGridView.setVisibility(View.GONE);
			} else {
				tagGridView.setVisibility(View.VISIBLE);
				CoachTagGridAdapter adapter = new CoachTagGridAdapter(this, teacher.tags);
				tagGridView.setAdapter(adapter);
			}
			if (teacher.is_coach == 1) {
				authImg.setVisibility(View.VISIBLE);
			} else {
				authImg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Switches the wifi and shower icons and labels to the unavailable look when their flag is
	 * false; a true flag leaves the views as the layout or an earlier call set them.
	 */
	private void initFacilitiesView() {
		CourseDetailEntity.Entity.Facilities facilities = course.data.facilities;
		boolean has_wifi = facilities.wifi;
		boolean has_shower = facilities.shower;
		int color = getResources().getColor(R.color.facilities_unavailable);
		if (!has_wifi) {
			wifiIconView.setBackgroundResource(R.drawable.wifi_no);
			wifiTextView.setTextColor(color);
		}
		if (!has_shower) {
			showerIconView.setBackgroundResource(R.drawable.shower_no);
			showerTextView.setTextColor(color);
		}
	}

	/**
	 * Each star whose whole number the score reaches is fully highlighted. The next star gets the
	 * second highlight drawable when the fraction is at least 0.5, else the normal one. For 3.7,
	 * stars one to three are highlighted, star four uses the second drawable and star five is
	 * normal; 0.4 leaves all normal, and 5 or more highlights all five.
	 */
	private void initStarView(double score) {
		int r_highhighted2 = R.drawable.ic_star_highhighted2;
		int r_normal = R.drawable.ic_star_normal;
		if (score < 1) {
			if (score < 0.5) {
				star1View.setBackgroundResource(r_normal);
			} else {
				star1View.setBackgroundResource(r_highhighted2);
			}
			star2View.setBackgroundResource(r_normal);
			star3View.setBackgroundResource(r_normal);
			star4View.setBackgroundResource(r_normal);
			star5View.setBackgroundResource(r_normal);
		} else {
			int r_highhighted = R.drawable.ic_star_highhighted;
			if (score < 2) {
				star1View.setBackgroundResource(r_highhighted);
				if (score < 1.5) {
					star2View.setBackgroundResource(r_normal);
				} else {
					star2View.setBackgroundResource(r_highhighted2);
				}
				star3View.setBackgroundResource(r_normal);
				star4View.setBackgroundResource(r_normal);
				star5View.setBackgroundResource(r_normal);
			} else if (score < 3) {
				star1View.setBackgroundResource(r_highhighted);
				star2View.setBackgroundResource(r_highhighted);
				if (score < 2.5) {
					star3View.setBackgroundResource(r_normal);
				} else {
					star3View.setBackgroundResource(r_highhighted2);
				}
				star4View.setBackgroundResource(r_normal);
				star5View.setBackgroundResource(r_normal);
			} else if (score < 4) {
				star1View.setBackgroundResource(r_highhighted);
				star2View.setBackgroundResource(r_highhighted);
				star3View.setBackgroundResource(r_highhighted);
				if (score < 3.5) {
					star4View.setBackgroundResource(r_normal);
				} else {
					star4View.setBackgroundResource(r_highhighted2);
				}
				star5View.setBackgroundResource(r_normal);
			} else if (score < 5) {
				star1View.setBackgroundResource(r_highhighted);
				star2View.setBackgroundResource(r_highhighted);
				star3View.setBackgroundResource(r_highhighted);
				star4View.setBackgroundResource(r_highhighted);
				if (score < 4.5) {
					star5View.setBackgroundResource(r_normal);
				} else {
					star5View.setBackgroundResource(r_highhighted2);
				}
			} else {
				star1View.setBackgroundResource(r_highhighted);
				star2View.setBackgroundResource(r_highhighted);
				star3View.setBackgroundResource(r_highhighted);
				star4View.setBackgroundResource(r_highhighted);
				star5View.setBackgroundResource(r_highhighted);
			}
		}
	}

	/**
	 * Sets the status bar, booking code, cancel and comment hints and the main button from the
	 * booking state, and derives can_appoint and can_comment for onClick. Later steps overwrite
	 * earlier ones, so the order below decides what is shown.
	 */
	private void initAppointView() {
		CourseDetailEntity.Entity.Appoint appoint = course.data.appoint;
		int apply_left = course.data.apply_left;
		int status = -1;
		boolean show_appoint_button = course.data.show_appoint_button;
		String refuse_reason = course.data.appoint_refuse_reason;
		boolean b = false;
		// A refusal reason shows in the gray bar only when there is no booking button.
		if (!TextUtils.isEmpty(refuse_reason) && !show_appoint_button) {
			b = true;
		} else {
			b = false;
		}
		initGrayAppointView(b, refuse_reason);
		if (appoint == null) {
			// 没有预约
			appointNumberLayoutView.setVisibility(View.GONE);
			commentTipsView.setVisibility(View.GONE);
			// With no booking and no places left, the bar shows sold out, overriding the refusal
			// reason set just above.
			if (apply_left == 0) {
				appointLayoutView.setVisibility(View.VISIBLE);
				statusView.setBackgroundResource(R.drawable.appoint_end);
				int dark_gray = R.color.course_dark_gray;
				appointLayoutView.setBackgroundResource(dark_gray);
				statusDescView.setText(R.string.course_sell_out);
				appointCodeView.setVisibility(View.GONE);
			}
		} else {
			appointNumberLayoutView.setVisibility(View.VISIBLE);
			appointLayoutView.setVisibility(View.VISIBLE);
			status = appoint.status;
			String appoint_code = getString(R.string.appointment_code_argument, appoint.code);
			boolean can_cancel = appoint.can_cancel;
			// Status 3 shows the cancelled state without a code, status 2 shows the ended state
			// with the code, and any other status shows the green booked state.
			if (status == 3) {
				// 预约已经取消了
				statusView.setBackgroundResource(R.drawable.appoint_end);
				int dark_gray = R.color.course_dark_gray;
				appointLayoutView.setBackgroundResource(dark_gray);
				statusDescView.setText(R.string.course_cancel);
				appointCodeView.setVisibility(View.GONE);
			} else if (status == 2) {
				statusView.setBackgroundResource(R.drawable.appoint_end);
				int dark_gray = R.color.course_dark_gray;
				appointLayoutView.setBackgroundResource(dark_gray);
				statusDescView.setText(R.string.course_end);
				appointCodeView.setVisibility(View.VISIBLE);
				appointCodeView.setText(appoint_code);

			} else {
				statusView.setBackgroundResource(R.drawable.appoint_yes);
				appointLayoutView.setBackgroundResource(R.color.appoint_green);
				statusDescView.setText(R.string.course_appoint);
				appointCodeView.setVisibility(View.VISIBLE);
				appointCodeView.setText(appoint_code);
				// 可以取消预约并且是预约状态
				if (!can_cancel) {
					notCancelReasonView.setVisibility(View.VISIBLE);
				} else {
					notCancelReasonView.setVisibility(View.GONE);
				}
			}
			String appoint_number = appoint.number;
			String appoint_number_text = getString(R.string.appoint_unmber, appoint_number);
			appointNumberView.setText(appoint_number_text);
			if (can_cancel) {
				cancelAppointView.setVisibility(View.VISIBLE);
			} else {
				cancelAppointView.setVisibility(View.GONE);
			}
			// The comment tip shows for status 1, and for status 2 when comment_status or
			// is_autocmt is 1.
			if (1 == status) {
				commentTipsView.setVisibility(View.VISIBLE);
			} else if (2 == status) {
				// 已结束
				int comment_status = course.data.comment_status;
				if (comment_status == 1) {
					// 可以评价
					commentTipsView.setVisibility(View.VISIBLE);
				} else if (course.data.is_autocmt == 1) {
					// 自动评价
					commentTipsView.setVisibility(View.VISIBLE);
				} else {
					commentTipsView.setVisibility(View.GONE);
				}
			} else {
				commentTipsView.setVisibility(View.GONE);
			}
			int is_checkin = appoint.is_checkin;
			// A checked-in booking replaces the status text last, whatever the status.
			if (is_checkin == 1) {
				statusDescView.setText(R.string.appoint_used);
			}
		}
		if (show_appoint_button) {
			appointView.setVisibility(View.VISIBLE);
			appointView.setText(R.string.appoint);
		} else {
			appointView.setVisibility(View.GONE);
		}
		// For an ended booking with comment_status 1, the button is shown even if
		// show_appoint_button is false, and relabelled for commenting.
		if (status == 2) {
			int comment_status = course.data.comment_status;
			can_comment = comment_status == 1;
			if (can_comment) {
				// 可以评价
				appointView.setVisibility(View.VISIBLE);
				appointView.setText(R.string.comment_for_coupon);
			}
		}
		// Example: status 2 with comment_status 1 gives can_comment true and can_appoint false.
		// Any other status leaves can_comment as it was and sets can_appoint true.
		can_appoint = status != 2 || !can_comment;
	}

	/**
	 * Either shows the bar in the ended style with statusDesc as text, or hides the whole bar.
	 * initAppointView calls it first, so its later branches can show the bar again.
	 */
	private void initGrayAppointView(boolean dark_gray_bg, String statusDesc) {
		if (dark_gray_bg) {
			appointLayoutView.setVisibility(View.VISIBLE);
			statusView.setBackgroundResource(R.drawable.appoint_end);
			int dark_gray = R.color.course_dark_gray;
			appointLayoutView.setBackgroundResource(dark_gray);
			statusDescView.setText(statusDesc);
			appointCodeView.setVisibility(View.GONE);
		} else {
			appointLayoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * Produces a line like 3月5日(weekday) 09:30-11:00 from two yyyy-MM-dd HH:mm:ss strings. date4j
	 * numbers weekdays 1 for Sunday to 7, so the index 0 to 6 picks from week_array, whose first
	 * entry must be Sunday. Any parse failure leaves the date text as it was.
	 */
	private void initDate(String start, String end) {
		StringBuffer date_sb = new StringBuffer();
		try {
			Date start_date = sdf4.parse(start);
			Date end_date = sdf4.parse(end);
			date_sb.append(sdf1.format(start_date));
			String start_sb = sdf3.format(start_date);
			String end_sb = sdf3.format(end_date);
			DateTime dateAndTime = new DateTime(sdf2.format(start_date));
			int week_index = dateAndTime.getWeekDay() - 1;
			String[] weekArray = getResources().getStringArray(R.array.week_array);
			date_sb.append("(" + weekArray[week_index] + ") ").append(start_sb + "-" + end_sb);
			dateTimeView.setText(date_sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 0 is Activity.RESULT_CANCELED, so a cancelled screen triggers nothing.
		if (resultCode == 0) {
			return;
		}
		if (requestCode == RESPONSE_CODE) {
			// After a comment, the page reloads and a share coupon is requested; both go through
			// the handler.
			baseHandler.sendEmptyMessage(LOAD);
			baseHandler.sendEmptyMessage(GET_SHARE_COUPON);
		}
	}

	/**
	 * Requests the first page of at most two comments, keyed by coach uid for coach classes or by
	 * shop and category otherwise, and renders them as rows in commentLayout.
	 */
	private void getCommentData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (course.data.is_coach_class) {
			params.put("coach_uid", course.data.teacher_user.uid);
		} else {
			params.put("shop_id", course.data.shop_id);
			params.put("category_id", course.data.category.id);
		}
		params.put("page", 1);
		params.put("count", 2);// 默认值
		MyAsyncHttpClient.get("trade/dianping/query", params,
				new BaseAHRHandler() {

					@Override
					public void onSuccess(String content) {
						// A null parse result leaves the comment section as it was; an empty list
						// hides it.
						DianPingResponseEntity dianPingEntity = gson.fromJson(content, DianPingResponseEntity.class);
						if (dianPingEntity != null) {
							if (dianPingEntity.data.data.size() == 0) {
								hasCommentLayout.setVisibility(View.GONE);
							} else {

								// Old rows are removed first, so a reload does not append
								// duplicates.
								commentLayout.removeAllViews();
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								int starSize = (int) getResources().getDimension(R.dimen.course_list_star_width);
								// One LayoutParams object is shared by every star image; the loop
								// below sets its 10-pixel right margin.
								LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);

								for (int i = 0; i < dianPingEntity.data.data.size(); i++) {
									final DianPingResponseEntity.CommentEntity entity = dianPingEntity.data.data.get(i);
									View convertView = inflater.inflate(R.layout.course_comment_item, null);
									CircularImageView photoImg = (CircularImageView) ViewHolder.get(convertView, R.id.photoImg);
									TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.nameTv);
									TextView dateTv = (TextView) ViewHolder.get(convertView, R.id.dateTv);
									TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.contentTv);
									contentTv.setEllipsize(TextUtils.TruncateAt.END);
									LinearLayout starLayout = (LinearLayout) ViewHolder.get(convertView, R.id.starLayout);
									int size = DisplayUtil.dip2px(context, 40f);
									String url = URLConfig.getUrlDownloadAvatarImage(entity.avatar, size, size);
									MyPicasso.with(context).load(url).placeholder(R.drawable.default_portrait)
											.error(R.drawable.default_portrait).fit().tag(context).into(photoImg);
									View authImg = ViewHolder.get(convertView, R.id.authImg);
									if (entity.is_coach == 1) {
										authImg.setVisibility(View.VISIBLE);
									} else {
										authImg.setVisibility(View.GONE);
									}
									nameTv.setText(entity.nickname);
									contentTv.setText(entity.content);
									contentTv.setMaxLines(2);
									starParams.rightMargin = 10;
									dateTv.setText(DateUtil.formateDate(entity.created_time, "yyyy-MM-dd"));
									// A score of zero hides the star row for that comment.
									if (entity.score == 0) {
										starLayout.setVisibility(View.GONE);
									} else {
										starLayout.removeAllViews();
										starLayout.setVisibility(View.VISIBLE);
										// Stars per row: the whole part is drawn as full stars,
										// any remaining fraction as one half star, and the rest as
										// empty stars. Score 3.5 gives 3 full, 1 half and 1 empty;
										// 3.2 also gives 1 half; 4 gives 4 full and 1 empty.
										int fullStarSize = (int) Math.floor(entity.score);
										int halfStarSize = (int) Math.ceil(entity.score - fullStarSize);
										int emptyStarSize = 5 - fullStarSize - halfStarSize;
										for (int j = 0; j < fullStarSize; j++) {
											ImageView img = new ImageView(context);
											img.setBackgroundResource(R.drawable.courselist_star_full);
											starLayout.addView(img, starParams);
										}
										for (int j = 0; j < halfStarSize; j++) {
											ImageView img = new ImageView(context);
											img.setBackgroundResource(R.drawable.courselist_star_half);
											starLayout.addView(img, starParams);
										}
										for (int j = 0; j < emptyStarSize; j++) {
											ImageView img = new ImageView(context);
											img.setBackgroundResource(R.drawable.courselist_star_empty);
											starLayout.addView(img, starParams);
										}
									}

									// Tapping a row opens the full list, using the same coach or
									// shop keys as the all-comments link in onClick.
									convertView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(CourseDetailActivity.this, CourseCommentsListActivity.class);
											if (course.data.is_coach_class) {
												intent.putExtra("from", "coach");
												intent.putExtra("coach_id", course.data.teacher_user.uid);
											} else {
												intent.putExtra("SHOP_NAME", course.data.shop_name);
												intent.putExtra("IMAGE", course.data.image);
												intent.putExtra("SHOP_ID", course.data.shop_id);
												intent.putExtra("CATEGORY_ID", course.data.category.id);
											}
											startActivity(intent);
										}
									});

									commentLayout.addView(convertView, params);
								}
								hasCommentLayout.setVisibility(View.VISIBLE);
								lookAllCommentLayout.setVisibility(View.VISIBLE);
								// The total from this response overwrites the count text that
								// initView may have set.
								commentsView.setText("查看全部" + dianPingEntity.data.count + "条");
							}
						}
					}

					@Override
					public void onExcepton(String e) {
						super.onExcepton(e);

					}
				});
	}

	/**
	 * These defaults allow booking until initAppointView runs; onClick only reads them after
	 * course has loaded.
	 */
	private boolean can_appoint = true;

	private boolean can_comment = false;

	/**
	 * Chooses the booking path from the pre-check. When the course is free for members (vip_free
	 * 1), a member allowed to book as a member gets the free confirmation prompt, and any other
	 * member goes to PurchaseActivity with the membership end date. Non-members on free courses
	 * and every ordinary course also go to PurchaseActivity, with a formatted class date instead.
	 */
	private void appointPreCheckSuccessful(com.android.ignite.register.bo.Result result) {
		PreCheckEntity.Entity preCheckEntity = (PreCheckEntity.Entity) result.getResult();
		boolean vip_free = (course.data.payment.vip_free == 1);
		boolean isvip = preCheckEntity.isvip;
		boolean appoint_as_vip = preCheckEntity.appoint_as_vip;
		String vip_to = preCheckEntity.vip_to;
		if (vip_to != null) {
			// Keeps only the part before the first space, which drops the time from vip_to.
			vip_to = vip_to.replaceAll(" .+$", "");
		}
		final int _course_id = course.data.course_id;
		final int _id = course.data.id;
		String template1 = "yyyy-MM-dd HH:mm:ss";
		String template2 = "yyyy年MM月dd日";
		if (vip_free) {
			// 私教课
			if (isvip) {
				// 是私教会员
				if (appoint_as_vip) {
					// 可以免费预约
					baseHandler.sendEmptyMessage(VIP_APPOINT_CONFIRM);
				} else {
					// 去购买
					Intent intent = new Intent(this, PurchaseActivity.class);
					String course_name = course.data.course_name;
					String shop_name = course.data.shop_name;
					intent.putExtra("COURSE_NAME", course_name);
					intent.putExtra("SHOP_NAME", shop_name);
					intent.putExtra("DATE", vip_to);
					intent.putExtra("COURSE_ID", _course_id);
					intent.putExtra("CLASS_ID", _id);
					intent.putExtra("DATA", preCheckEntity);
					startActivity(intent);
				}
			} else {
				// 不是私教会员
				// 去购买
				Intent intent = new Intent(this, PurchaseActivity.class);
				StringBuffer sb = new StringBuffer();
				try {
					String time_from = course.data.time_from;
					String time_to = course.data.time_to;
					Locale locale = Locale.getDefault();
					SimpleDateFormat sdf1 = new SimpleDateFormat(template1, locale);
					SimpleDateFormat sdf2 = new SimpleDateFormat(template2, locale);
					Date date_time_from = sdf1.parse(time_from);
					DateTime dateAndTime = new DateTime(time_from);
					int week_index = dateAndTime.getWeekDay() - 1;
					String[] weekArray = getResources().getStringArray(R.array.week_array);
					// The pattern removes everything up to the last space and a trailing :00, so a
					// value ending in 09:30:00 becomes 09:30.
					String _time_from = time_from.replaceAll(".* |:00$", "");
					String _time_to = time_to.replaceAll(".* |:00$", "");
					// Builds the yyyy年MM月dd日 date, the weekday in brackets and the time range. If
					// parsing throws, nothing is appended and DATE is an empty string.
					sb.append(sdf2.format(date_time_from)).append("(" + weekArray[week_index] + ")")
							.append(_time_from + "-" + _time_to);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String shop_name = course.data.shop_name;
				String course_name = course.data.course_name;
				intent.putExtra("DATE", sb.toString());
				intent.putExtra("SHOP_NAME", shop_name);
				intent.putExtra("COURSE_NAME", course_name);
				intent.putExtra("COURSE_ID", _course_id);
				intent.putExtra("CLASS_ID", _id);
				intent.putExtra("DATA", preCheckEntity);
				startActivity(intent);
			}
		} else {
			// 普通课
			Intent intent = new Intent(this, PurchaseActivity.class);
			String course_name = course.data.course_name;
			String shop_name = course.data.shop_name;
			// Same date text as the non-member branch above.
			StringBuffer sb = new StringBuffer();
			try {
				String time_from = course.data.time_from;
				String time_to = course.data.time_to;
				Locale locale = Locale.getDefault();
				SimpleDateFormat sdf1 = new SimpleDateFormat(template1, locale);
				SimpleDateFormat sdf2 = new SimpleDateFormat(template2, locale);
				Date date_time_from = sdf1.parse(time_from);
				DateTime dateAndTime = new DateTime(time_from);
				int week_index = dateAndTime.getWeekDay() - 1;
				String[] weekArray = getResources().getStringArray(R.array.week_array);
				String _time_from = time_from.replaceAll(".* |:00$", "");
				String _time_to = time_to.replaceAll(".* |:00$", "");
				sb.append(sdf2.format(date_time_from)).append("(" + weekArray[week_index] + ")")
						.append(_time_from + "-" + _time_to);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("SHOP_NAME", shop_name);
			intent.putExtra("COURSE_NAME", course_name);
			intent.putExtra("DATE", sb.toString());
			intent.putExtra("COURSE_ID", _course_id);
			intent.putExtra("CLASS_ID", _id);
			intent.putExtra("DATA", preCheckEntity);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends 2223 whenever the screen leaves the foreground.
		baseHandler.sendEmptyMessage(2223);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is routed to onBack; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 按下物理按键返回键
	 */
	public void onBack() {
		// ISJUMPFROMWEBVIEW is a static flag; clearing it here limits its effect to one back
		// press.
		if (ConfigUtil.ISJUMPFROMWEBVIEW) {
			ConfigUtil.ISJUMPFROMWEBVIEW = false;
			finish();
		} else {
			String from = getIntent().getStringExtra("from");
			// When the screen was opened from a notification, the main screen is started with
			// CLEAR_TOP before this one finishes, so back leads to the main screen.
			if (!TextUtils.isEmpty(from) && from.equals("notify")) {
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Adapter for the horizontal shop gallery. It reads course.data.shop_images on each call
	 * rather than holding a copy, so it follows whatever course currently holds.
	 */
	class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = 0;
			try {
				// A missing course or image list is caught and counted as zero items.
				size = course.data.shop_images.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return size;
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
			final String image = (String) getItem(position);
			// New cells are square ImageViews sized by dimension_90 and centre-cropped; recycled
			// cells keep those settings and only get a new image.
			if (convertView == null) {
				convertView = new ImageView(getBaseContext());
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				float d90 = getResources().getDimension(R.dimen.dimension_90);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) d90, (int) d90);
				convertView.setLayoutParams(lp);
			}
			float d90 = getResources().getDimension(R.dimen.dimension_90);
			// The image is requested at the cell size in pixels.
			String url = URLConfig.getUrlDownloadOtherImage(image.toString(), (int) d90, (int) d90);
			MyPicasso.with(getBaseContext()).load(url).fit().placeholder(R.color.place_img_color)
					.error(R.color.place_img_color).tag(getBaseContext()).into((ImageView) convertView);
			// The image name is also kept in the view tag under R.id.data.
			convertView.setTag(R.id.data, image);
			return convertView;
		}
	}
}
