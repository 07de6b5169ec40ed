/*
 * Shows one booked appointment, fetched by the id passed in the launching Intent, and lets the
 * user cancel it, comment on it, share it, call or chat with the shop, and open its map, images,
 * coach and comments. doCreate binds the views in init and posts LOAD. handleMessage then fetches
 * the detail on a background thread and stores it in appointDetail, the shared state that every
 * later method reads. On success initMapView, getCommentData and initView fill the screen in that
 * order. Clicks go through onClick. Cancelling goes through a confirm dialog, then CANCEL_APPOINT,
 * then LOAD again. When the comment screen returns a result, onActivityResult reloads the detail
 * and requests a share coupon.
 */
package com.android.ignite.appoint.activity;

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
import com.android.ignite.activity.ChatActivity;
import com.android.ignite.activity.ExerciseRuleActivity;
import com.android.ignite.activity.ShopDetailActivity;
import com.android.ignite.adapter.CoachTagGridAdapter;
import com.android.ignite.appoint.server.AppointServer;
import com.android.ignite.appoint.server.CouponServer;
import com.android.ignite.baidu.activity.BaiduMapActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseCommentsListActivity;
import com.android.ignite.customView.NoScrollGridView;
import com.android.ignite.entity.AppointDetailResponseEntity;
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
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.activity.ViewImagesActivity;
import com.android.ignite.register.bo.Result;
import com.android.ignite.util.BitmapUtil;
import com.android.ignite.util.Config;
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
	 * Intent extra key for the appointment id; doCreate uses -1 when it is missing.
	 */
	public static final String ID = "ID";
	/**
	 * Message codes handled in handleMessage; GET_SHARE_COUPON and CANCEL_APPOINT run network
	 * calls, DIAL opens the dialer and LOAD fetches the detail.
	 */
	private static final int LOAD = 1001;
	private static final int DIAL = 1002;
	private static final int CANCEL_APPOINT = 1004;
	private static final int GET_SHARE_COUPON = 200;

	/**
	 * Request code for AppointCommentActivity; onActivityResult reloads only for this code.
	 */
	private static final int RESPONSE_CODE = 5555;

	/**
	 * sdf4 parses the server's time strings, sdf1 and sdf3 format the date and the clock time for
	 * display, and sdf2 produces the plain date that date4j parses; all four are used only by
	 * initDate, which runs on the main thread.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("M月d日",
			Locale.getDefault());
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm",
			Locale.getDefault());
	private static final SimpleDateFormat sdf4 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private TextView courseNameView;
	private TextView dateTimeView;
	private TextView shopNameView;
	private TextView addressView;
	private TextView phoneView;
	private TextView scoreView;
	private TextView statusView;
	private TextView statusDescView;
	private TextView appointmentCodeView;
	private TextView appointNumberView;
	private TextView cancelAppointView;
	private TextView star1View;
	private TextView star2View;
	private TextView star3View;
	private TextView star4View;
	private TextView star5View;
	private TextView priceView;
	private ImageView coachImg, authImg;
	private TextView coachNameTv, coachSignTv;
	private LinearLayout commentLayout;
	private View hasCommentLayout, lookAllCommentLayout;
	private NoScrollGridView tagGridView;
	private TextView wifiTextView;
	private TextView showerTextView;
	private View shopImagesLayout;
	private HorizontalListView imagesListView;
	private View coachLayoutView;
	private View statusBarView;
	private View reasonView;
	private View appointNumberLayout;
	private View starLayoutView;
	private View buttombarView;
	private View ptView;
	private View promoLayout;
	private View promoLineView;
	private TextView promoView;
	private View kefuView;
	private View kefuLineView;
	private View commentTips;
	private View shopDividerView;

	private ImageView wifiIconView;
	private ImageView showerIconView;
	private ImageView snapView;
	private ImageView imageView;

	private TextView commentsView;

	private TextView collapsTv;

	private View contentLayout;

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private View shopLayout;
	// 活动Icon
	private ImageView zheView, songView, jianView, cuView;

	/**
	 * Holds star1 to star5 in that order, so a star's index in this list is its rank for initStar.
	 */
	private ArrayList<TextView> stars = new ArrayList<TextView>();
	private LayoutInflater inflater;
	private int id;
	/**
	 * Stays null until the first successful LOAD; the click branches that check it do nothing
	 * before then.
	 */
	private AppointDetailResponseEntity.AppointDetailDataEntity appointDetail = null;

	/**
	 * Result Intent returned by AppointCommentActivity; back() hands it to the caller with
	 * RESULT_OK.
	 */
	private Intent backIntent;

	/**
	 * Kept for the comment rows built inside the HTTP callback in getCommentData.
	 */
	private Context context;

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_appoint_detail);

		inflater = LayoutInflater.from(this);

		context = this;

		// Missing extra gives -1, which is still sent to the server by LOAD.
		id = getIntent().getIntExtra(ID, -1);
		// Views must be bound before LOAD runs, because its callbacks write straight into them.
		init();

		// Posted rather than run directly, so the fetch starts after doCreate returns.
		baseHandler.sendEmptyMessage(LOAD);

		contentLayout = findViewById(R.id.contentLayout);
		// Content stays hidden until a successful LOAD makes it visible, so the user never sees
		// empty placeholders.
		contentLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		final int what = msg.what;

		// Requests the share coupon after a comment and opens CouponShareActivity with the amount,
		// the link and the whole JSON object.
		if (what == GET_SHARE_COUPON) {
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();

					try {
						result.setResult(CouponServer.getTradeEnvelopeGet());
					} catch (Exception e) {
						// The success flag is only ever changed here, on failure; an IOException
						// becomes the generic network message, and any other exception passes its
						// message through TextViewUtil.getString.
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message_text = TextViewUtil.getString(
									AppointDetailActivity.this, e.getMessage());
							result.setResult(message_text);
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
						// The cast assumes getTradeEnvelopeGet returns a JSONObject. With
						// org.json, a missing amount reads as NaN and a missing sharelink as an
						// empty string.
						JSONObject obj = (JSONObject) result.getResult();
						
						double amount = obj.optDouble("amount");
						String link = obj.optString("sharelink");

						Intent intent = new Intent(getBaseContext(),
								CouponShareActivity.class);
						intent.putExtra("AMOUNT", amount);
						intent.putExtra("LINK", link);
						intent.putExtra("EXTRA", obj.toString());

						startActivity(intent);
					} else {
						String msg_text = (String) result.getResult();
						// error message
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}
			}.execute();
		} else if (what == CANCEL_APPOINT) {
			// Cancels appointDetail.id. This code is reached only through the confirm dialog
			// posted from the cancel_appoint click.
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						AppointServer.tradeAppointCancel(appointDetail.id);
					} catch (Exception e) {
						result.setSuccess(false);

						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message_text = TextViewUtil.getString(
									getBaseContext(), e.getMessage());
							result.setResult(message_text);
						}

						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);

					if (result.isSuccess()) {
						// Reloads, so the status bar and the cancel link reflect the cancelled
						// state.
						baseHandler.sendEmptyMessage(LOAD);
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}
			}.execute();
		} else if (what == DIAL) {
			String mobile = (String) msg.obj;
			// ACTION_DIAL only fills in the dialer with the number; the user still has to place
			// the call.
			Uri uri = Uri.parse("tel:" + mobile);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else if (what == LOAD) {
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected void onPreExecute() {
					// show loading view
					baseHandler.sendEmptyMessage(1111);
				}

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						// Fetches the detail for the id read in doCreate; the result object is
						// cast to AppointDetailResponseEntity on success.
						result.setResult(AppointServer
								.getTradeAppointDetail(id));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							String message_text = TextViewUtil.getString(
									AppointDetailActivity.this, e.getMessage());
							result.setResult(message_text);
						}

						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);

					// loading completed
					baseHandler.sendEmptyMessage(2223);

					if (result.isSuccess()) {
						contentLayout.setVisibility(View.VISIBLE);
						AppointDetailResponseEntity entity = (AppointDetailResponseEntity) result.getResult();

						appointDetail = entity.data;

						// 判断是否有大堂经理
						ArrayList<CourseDetailEntity.Entity.Kefu> kefuList = appointDetail.kefu;
						// The chat entry is shown only when there is at least one service contact
						// and the first one is not the signed-in user; toChat relies on that first
						// entry existing.
						if (kefuList != null && kefuList.size() > 0) {
							CourseDetailEntity.Entity.Kefu kefu = kefuList.get(0);
							if (kefu.uid != Session.getUid()) {
								kefuView.setVisibility(View.VISIBLE);
								kefuLineView.setVisibility(View.VISIBLE);
							}
						}

						List<String> shopImages = appointDetail.shop_images;
						// An empty or null image list hides the whole images strip instead of
						// showing an empty one.
						if (shopImages != null && shopImages.size() != 0) {
							shopImagesLayout.setVisibility(View.VISIBLE);
							imagesListView.setAdapter(new ImagesAdapter());
						} else {
							shopImagesLayout.setVisibility(View.GONE);
						}

						// All three read appointDetail, so they can run only after it has been
						// assigned above.
						initMapView();
						getCommentData();

						initView();
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}

			}.execute();
		}
	}

	private void init() {
		// Every clickable view registers this activity, so onClick dispatches on the view id.
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
		findViewById(R.id.buttom_bar).setOnClickListener(this);
		findViewById(R.id.shop_layout).setOnClickListener(this);

		cancelAppointView = (TextView) findViewById(R.id.cancel_appoint);
		cancelAppointView.setOnClickListener(this);

		imageView = (ImageView) findViewById(R.id.image);
		courseNameView = (TextView) findViewById(R.id.course_name);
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
		wifiTextView = (TextView) findViewById(R.id.wifi_text);
		showerIconView = (ImageView) findViewById(R.id.shower_icon);
		showerTextView = (TextView) findViewById(R.id.shower_text);

		starLayoutView = findViewById(R.id.star_layout);
		buttombarView = findViewById(R.id.buttom_bar);
		commentTips = findViewById(R.id.comment_tips);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// Scans the MapView's children and hides the built-in zoom buttons, because the map serves
		// only as a static preview.
		int count = mMapView.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mBaiduMap = mMapView.getMap();

		snapView = (ImageView) findViewById(R.id.snapshot);
		// Gestures are off because initMapView swaps the live map for a snapshot image.
		mBaiduMap.getUiSettings().setAllGesturesEnabled(false);

		imagesListView = (HorizontalListView) findViewById(R.id.images);
		imagesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped position becomes the starting image in ViewImagesActivity.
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

	private void initPromoView() {
		// A null event hides both the promo row and its divider; otherwise the event title is
		// shown.
		CourseDetailEntity.Entity.Event eventEntity = appointDetail.event;
		if (eventEntity != null) {
			promoLayout.setVisibility(View.VISIBLE);
			promoLineView.setVisibility(View.VISIBLE);
			promoView.setText(eventEntity.title);
		} else {
			promoLayout.setVisibility(View.GONE);
			promoLineView.setVisibility(View.GONE);
		}
	}

	private void viewImage(int position) {
		Intent intent = new Intent(getBaseContext(), ViewImagesActivity.class);
		intent.putExtra("DATA", appointDetail.shop_images);
		intent.putExtra("POSITION", position);
		// TYPE 200 and DELETE false are passed so that ViewImagesActivity opens the images without
		// the option to delete them.
		intent.putExtra("TYPE", 200);
		intent.putExtra("DELETE", false);
		startActivity(intent);
	}

	private void toChat() {
		String token = Session.getToken();
		// A null token sends the user to login instead of chat.
		if (token == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			// Uses the same first service contact that decided the chat entry's visibility in
			// LOAD; its uid is sent as a string.
			CourseDetailEntity.Entity.Kefu kefu = appointDetail.kefu.get(0);

			ChatGroupEntity entity = new ChatGroupEntity();
			entity.group_title = kefu.kefu.nickname;

			Intent intent = new Intent(getBaseContext(), ChatActivity.class);
			String uid = kefu.uid + "";
			intent.putExtra("uid", uid);
			intent.putExtra("CHAT_GROUP", entity);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// This local id shadows the appointment-id field; here it is the clicked view's id.
		int id = view.getId();
		if (id == R.id.promo_layout) {
			Intent intent = new Intent(this, ExerciseRuleActivity.class);
			intent.putExtra("TITLE", appointDetail.event.title);
			intent.putExtra("CONTENT", appointDetail.event.description);
			startActivity(intent);
		} else if (id == R.id.call_center_layout) {
			toChat();
		} else if (id == R.id.shop_layout) {
			if (appointDetail != null) {
				Intent intent = new Intent(getBaseContext(),
						ShopDetailActivity.class);
				intent.putExtra("ID", appointDetail.shop_id);
				startActivity(intent);
			}
		} else if (id == R.id.cancel_appoint) {
			// Slots 1 and 2 stay null. Slot 0 holds the dialog content, slots 3 and 4 the button
			// labels, slot 5 the confirm text, and arg1 carries the code to post when the user
			// confirms.
			Object[] obj = new Object[6];
			obj[0] = getString(R.string.appoint_cancel_content);
			obj[3] = getString(R.string.yes);
			obj[4] = getString(R.string.no);
			obj[5] = getString(R.string.appoint_cancel_confirm);
			// two-button confirm dialog, runs CANCEL_APPOINT on confirm
			baseHandler.obtainMessage(4443, CANCEL_APPOINT, -1,
					obj).sendToTarget();
		} else if (id == R.id.lookAllCommentLayout
				|| id == R.id.pingjiaLayout) {
			if (appointDetail != null) {
				Intent intent = new Intent(this,
						CourseCommentsListActivity.class);
				
				// Coach classes list comments by coach uid; shop classes list them by category,
				// shop name, image and shop id. getCommentData and the comment rows use the same
				// split.
				if (appointDetail.is_coach_class) {
					intent.putExtra("from", "coach");
					intent.putExtra("coach_id", appointDetail.teacher_user.uid);
				} else {
					intent.putExtra("CATEGORY_ID", appointDetail.category.id);
					intent.putExtra("SHOP_NAME", appointDetail.shop_name);
					intent.putExtra("IMAGE", appointDetail.image);
					intent.putExtra("SHOP_ID", appointDetail.shop_id);
				}

				startActivity(intent);
			}
		} else if (id == R.id.buttom_bar) {
			if (appointDetail != null) {
				Intent intent = new Intent(this, AppointCommentActivity.class);
				intent.putExtra("APPOINT_ID", appointDetail.id);
				// Whatever result the comment screen returns triggers the reload in
				// onActivityResult.
				startActivityForResult(intent, RESPONSE_CODE);
			}
		} else if (id == R.id.start1 || id == R.id.start2 || id == R.id.start3
				|| id == R.id.start4 || id == R.id.start5) {
			initStar(view);
		} else if (id == R.id.address_layout) {
			if (appointDetail != null) {

				Intent intent = new Intent(this, BaiduMapActivity.class);
				// Builds a list holding a single JSON location string. If the shop name is empty,
				// the address becomes the title and title_address is left out.
				try {
					JSONObject obj = new JSONObject();
					obj.put("lat", appointDetail.lat);
					obj.put("lng", appointDetail.lng);
					obj.put("id", appointDetail.shop_id);

					String title = appointDetail.shop_name;
					if (TextUtils.isEmpty(title)) {
						title = appointDetail.address;
					} else {
						obj.put("title_address", appointDetail.address);
					}

					obj.put("title", title);

					ArrayList<String> locations = new ArrayList<String>();
					locations.add(obj.toString());
					intent.putExtra("DATA", locations);
				} catch (Exception e) {
					e.printStackTrace();
				}

				startActivity(intent);
			}
		} else if (id == R.id.phone_layout) {
			if (appointDetail != null) {
				baseHandler.obtainMessage(DIAL, appointDetail.phone)
						.sendToTarget();
			}
		} else if (id == R.id.cancel) {
			back();
		} else if (id == R.id.share_layout) {
			if (appointDetail != null) {

				Intent intent = new Intent(getBaseContext(),
						ShareActivity.class);
				intent.putExtra("LINK", appointDetail.sharelink);
				// The tag holds the image URL that initView used for the header image.
				intent.putExtra("IMAGE_URL", (String) imageView.getTag());

				String session_content = getSessionContent();
				intent.putExtra("SESSTION_CONTENT", session_content);

				String session_title = getString(R.string.share_session_for_course);
				intent.putExtra("SESSTION_TITLE", session_title);

				String timeline_title = getString(
						R.string.share_timeline_for_course,
						appointDetail.category.name);
				intent.putExtra("TIMELINE_TITLE", timeline_title);

				startActivity(intent);

				overridePendingTransition(R.anim.push_bottom_in, 0);
			}
		}else if (id == R.id.coachLayout) {
			if (appointDetail != null) {
				if (appointDetail.teacher_user != null) {
					CourseDetailEntity.Entity.Teacher teacher = appointDetail.teacher_user;
					Intent intent = new Intent(this,
							FollowProfileActivity.class);
					// teacher.uid is a string here and must parse as an int.
					intent.putExtra("U_ID", Integer.parseInt(teacher.uid));
					intent.putExtra("FROM", 3);// 教练
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Builds the share text from the category name, a star string and the start time.
	 */
	private String getSessionContent() {
		String category_Name = appointDetail.category.name;
		
		double shop_category_score = appointDetail.shop_category_score;
		String stars_text = "";
		// The score is rounded to whole stars at the .5 boundaries: 3.6 gives four stars, 0.4
		// gives none.
		if (shop_category_score >= 4.5) {
			stars_text = "★★★★★";
		} else if (shop_category_score >= 3.5) {
			stars_text = "★★★★";
		} else if (shop_category_score >= 2.5) {
			stars_text = "★★★";
		} else if (shop_category_score >= 1.5) {
			stars_text = "★★";
		} else if (shop_category_score >= 0.5) {
			stars_text = "★";
		}

		String time_from = appointDetail.time_from;
		// The regex anchors on the end of the string, so only the final two-digit seconds group is
		// removed.
		time_from = time_from.replaceAll("-", ".").replaceAll(":\\d{2}$", "");// yyyy.MM.dd
																				// HH:mm

		String result = getString(R.string.share_session_content_for_course,
				category_Name, "" + stars_text, time_from);

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity, and the key event still goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// A result is set only after the comment screen returned one; otherwise the caller gets no
		// result data.
		if (backIntent != null) {
			setResult(RESULT_OK, backIntent);
			finish();
		} else {
			finish();
		}
	}

	private void initView() {
		// The view's current size is put into the download URL, so the server returns an image
		// sized for it.
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		String uri = URLConfig.getUrlDownloadOtherImage(appointDetail.image,
				width, height);
		// onClick reads this tag back as the share image URL.
		imageView.setTag(uri);

		MyPicasso.with(getBaseContext()).load(uri)
				.placeholder(R.color.place_img_color)
				.error(R.color.place_img_color).fit().tag(this).into(imageView);

		// Coach classes have no shop block, so it is hidden together with its divider.
		if (appointDetail.is_coach_class) {
			shopLayout.setVisibility(View.GONE);
			shopDividerView.setVisibility(View.GONE);
		} else {
			shopLayout.setVisibility(View.VISIBLE);
			shopDividerView.setVisibility(View.VISIBLE);
		}

		initTeacher();
		initAppointStatusView();

		String start = appointDetail.time_from;
		String end = appointDetail.time_to;

		initDate(start, end);

		courseNameView.setText(appointDetail.course_name);
		shopNameView.setText(appointDetail.shop_name);
		addressView.setText(appointDetail.address);
		phoneView.setText(appointDetail.phone);

		String full_desc = appointDetail.full_desc;
		if (TextUtils.isEmpty(full_desc)) {
			collapsTv.setText("");
		} else {
			// Any '<' is taken to mean the text is HTML; plain text is set as-is.
			if (full_desc.contains("<")) {
				collapsTv.setText(Html.fromHtml(full_desc));
			} else {
				collapsTv.setText(full_desc);
			}
		}

		initEventIcons();

		String course_price = appointDetail.price + "";
		// For example 99.0 becomes "99", while 99.5 keeps its decimal because the pattern only
		// matches trailing zeros.
		course_price = course_price.replaceAll("\\.0+$", "");// 去除 .0 ,.00,.000
		priceView.setText(course_price);

		initAppointNumberView();

		initCommentView();

		initFacilitiesView();

		initScoreView();

		initButtombarView(end);
		
		initPromoView();
	}

	/**
	 * 初始化活动Icon
	 */
	private void initEventIcons() {
		// If event_icons is null, the four icons keep the visibility set in the layout.
		if (appointDetail.type == 2) {// 私教
			ptView.setVisibility(View.VISIBLE);
		} else {
			ptView.setVisibility(View.GONE);
		}
		
		ShopAndCourseListEntity.Event_icons event_icons = appointDetail.event_icons;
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
	 * 教练视图
	 */
	private void initTeacher() {
		CourseDetailEntity.Entity.Teacher teacher = appointDetail.teacher_user;
		if (teacher == null) {
			coachLayoutView.setVisibility(View.GONE);
		} else {
			// The avatar is requested at 68dp converted to pixels, for both width and height.
			int size = DisplayUtil.dip2px(this, 68);
			String imageUrl = URLConfig.getUrlDownloadAvatarImage(
					teacher.avatar, size, size);
			coachImg.setTag(imageUrl);
			MyPicasso.with(getBaseContext()).load(imageUrl)
					.placeholder(R.drawable.coach_default_photo)
					.error(R.drawable.coach_default_photo).fit().tag(this)
					.into(coachImg, new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() {
							// After Picasso loads the avatar, the loaded bitmap is replaced with a
							// round copy; a drawable that is not a BitmapDrawable throws here and
							// is only logged.
							try {
								Bitmap obmp = ((BitmapDrawable) coachImg
										.getDrawable()).getBitmap();
								coachImg.setImageBitmap(BitmapUtil
										.toRoundBitmap(obmp));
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

			// The tag grid is shown only when the teacher has tags; is_coach 1 shows the verified
			// badge.
			if (teacher.tags != null && teacher.tags.size() > 0) {
				tagGridView.setVisibility(View.VISIBLE);
				tagGridView.setAdapter(new CoachTagGridAdapter(this,
						teacher.tags));
			} else {
				tagGridView.setVisibility(View.GONE);
			}

			if (teacher.is_coach == 1) {
				authImg.setVisibility(View.VISIBLE);
			} else {
				authImg.setVisibility(View.GONE);
			}
		}
	}

	private void initFacilitiesView() {
		boolean has_wifi = appointDetail.facilities.wifi;
		boolean has_shower = appointDetail.facilities.shower;

		int color = getResources().getColor(R.color.facilities_unavailable);

		// Only the unavailable state is drawn, with the grey icon and text colour; the available
		// look comes from the layout.
		if (!has_wifi) {
			wifiIconView.setBackgroundResource(R.drawable.wifi_no);
			wifiTextView.setTextColor(color);
		}

		if (!has_shower) {
			showerIconView.setBackgroundResource(R.drawable.shower_no);
			showerTextView.setTextColor(color);
		}
	}

	private void initButtombarView(String time_to_text) {
		int appoint_status = appointDetail.use_status;

		int comment_status = appointDetail.comment_status;

		// The bar that opens AppointCommentActivity appears only when use_status is 2 and
		// comment_status is 1.
		if (comment_status == 1 && appoint_status == 2) {
			buttombarView.setVisibility(View.VISIBLE);
		} else {
			buttombarView.setVisibility(View.GONE);
		}

		// Tips show for use_status 1; for use_status 2 they show if comment_status is 1 or
		// is_autocmt is 1; in every other case they are hidden.
		if (appoint_status == 1) {
			commentTips.setVisibility(View.VISIBLE);
		} else if (appoint_status == 2) {
			if (comment_status == 1) {
				commentTips.setVisibility(View.VISIBLE);
			} else {
				if (appointDetail.is_autocmt == 1) {
					commentTips.setVisibility(View.VISIBLE);
				}else {
					commentTips.setVisibility(View.GONE);
				}
			}
		} else {
			commentTips.setVisibility(View.GONE);
		}
	}

	private void initAppointNumberView() {
		String appoint_number = appointDetail.appointment_number;

		// Without an appointment number the whole row is hidden, and the cancel link keeps its
		// layout visibility.
		if (!TextUtils.isEmpty(appoint_number)) {
			appointNumberLayout.setVisibility(View.VISIBLE);

			String appoint_unmber_text = getString(R.string.appoint_unmber,
					appoint_number);
			appointNumberView.setText(appoint_unmber_text);

			boolean can_cancel = appointDetail.can_cancel;
			if (can_cancel) {
				cancelAppointView.setVisibility(View.VISIBLE);
			} else {
				cancelAppointView.setVisibility(View.GONE);
			}
		} else {
			appointNumberLayout.setVisibility(View.GONE);
		}
	}

	private void initAppointStatusView() {
		statusBarView.setVisibility(View.VISIBLE);
		String _appointment_code = appointDetail.appointment_code;

		String appoint_code_text = getString(
				R.string.appointment_code_argument, _appointment_code);
		appointmentCodeView.setText(appoint_code_text);

		int use_status = appointDetail.use_status;
		// Status 2 is shown as ended and 3 as cancelled, and the cancelled case also hides the
		// code; any other value is shown as booked, in green, with the reason view when cancelling
		// is not allowed.
		if (use_status == 2) {
			statusDescView.setText(R.string.course_end);
			statusView.setBackgroundResource(R.drawable.appoint_end);
			statusBarView.setBackgroundResource(R.color.course_dark_gray);
		} else if (use_status == 3) {
			appointmentCodeView.setVisibility(View.INVISIBLE);
			statusDescView.setText(R.string.course_cancel);
			statusView.setBackgroundResource(R.drawable.appoint_end);
			statusBarView.setBackgroundResource(R.color.course_dark_gray);
		} else {
			statusDescView.setText(R.string.course_appoint);
			statusView.setBackgroundResource(R.drawable.appoint_yes);
			statusBarView.setBackgroundResource(R.color.appoint_green);

			boolean can_cancel = appointDetail.can_cancel;
			if (!can_cancel) {
				reasonView.setVisibility(View.VISIBLE);
			} else {
				reasonView.setVisibility(View.GONE);
			}
		}

		int is_checkin = appointDetail.is_checkin;
		// A check-in overrides whatever status text was chosen above.
		if (is_checkin == 1) {
			statusDescView.setText(R.string.appoint_used);
		}
	}

	private void initCommentView() {
		int total_review_texts = appointDetail.total_review_texts;

		// Both this method and the getCommentData callback write commentsView, so whichever runs
		// last sets the text.
		if (total_review_texts > 0) {
			commentsView.setText("查看全部" + total_review_texts + "条 ");
		}
	}

	private void initScoreView() {
		double shop_category_score = appointDetail.shop_category_score;

		// A score of zero or less hides the score text and the star row, but the stars below are
		// still set.
		if (shop_category_score > 0) {
			DecimalFormat df = new DecimalFormat("##0.0");
			scoreView.setText(getString(R.string.score_argument,
					df.format(shop_category_score)));

			starLayoutView.setVisibility(View.VISIBLE);
		} else {
			scoreView.setText("");
			starLayoutView.setVisibility(View.GONE);
		}
		
		int resId2 = R.drawable.ic_star_highhighted2;// 半颗
		int resId0 = R.drawable.ic_star_normal;// 空
		
		// Each whole step fills stars, and a remainder of 0.5 or more adds a half star. For
		// example 3.7 gives stars 1 to 3 full, star 4 half and star 5 empty; 5 or more fills all
		// five.
		if (shop_category_score < 1) {
			if (shop_category_score < 0.5) {
				star1View.setBackgroundResource(resId0);
			} else {
				star1View.setBackgroundResource(resId2);
			}
			
			star2View.setBackgroundResource(resId0);
			star3View.setBackgroundResource(resId0);
			star4View.setBackgroundResource(resId0);
			star5View.setBackgroundResource(resId0);
		} else {
			int resId1 = R.drawable.ic_star_highhighted;// 满
			
			if (shop_category_score < 2) {
				star1View.setBackgroundResource(resId1);
				
				if (shop_category_score < 1.5) {
					star2View.setBackgroundResource(resId0);
				} else {
					star2View.setBackgroundResource(resId2);
				}

				star3View.setBackgroundResource(resId0);
				star4View.setBackgroundResource(resId0);
				star5View.setBackgroundResource(resId0);
			} else if (shop_category_score < 3) {
				star1View.setBackgroundResource(resId1);
				star2View.setBackgroundResource(resId1);
				
				if (shop_category_score < 2.5) {
					star3View.setBackgroundResource(resId0);
				} else {
					star3View.setBackgroundResource(resId2);
				}

				star4View.setBackgroundResource(resId0);
				star5View.setBackgroundResource(resId0);
			} else if (shop_category_score < 4) {
				star1View.setBackgroundResource(resId1);
				star2View.setBackgroundResource(resId1);
				star3View.setBackgroundResource(resId1);
				
				if (shop_category_score < 3.5) {
					star4View.setBackgroundResource(resId0);
				} else {
					star4View.setBackgroundResource(resId2);
				}

				star5View.setBackgroundResource(resId0);
			} else if (shop_category_score < 5) {
				star1View.setBackgroundResource(resId1);
				star2View.setBackgroundResource(resId1);
				star3View.setBackgroundResource(resId1);
				star4View.setBackgroundResource(resId1);
				
				if (shop_category_score < 4.5) {
					star5View.setBackgroundResource(resId0);
				} else {
					star5View.setBackgroundResource(resId2);
				}
			} else {
				star1View.setBackgroundResource(resId1);
				star2View.setBackgroundResource(resId1);
				star3View.setBackgroundResource(resId1);
				star4View.setBackgroundResource(resId1);
				star5View.setBackgroundResource(resId1);
			}
		}
	}

	private void initDate(String start, String end) {
		StringBuffer date_sb = new StringBuffer();

		try {
			// Both times must match yyyy-MM-dd HH:mm:ss; a parse failure is only logged and leaves
			// the previous text.
			Date start_date = sdf4.parse(start);
			Date end_date = sdf4.parse(end);

			date_sb.append(sdf1.format(start_date));

			String start_sb = sdf3.format(start_date);
			String end_sb = sdf3.format(end_date);

			DateTime dateAndTime = new DateTime(sdf2.format(start_date));

			// date4j numbers weekdays 1 to 7 starting with Sunday, so week_array must start with
			// Sunday at index 0.
			int week_index = dateAndTime.getWeekDay() - 1;

			String[] weekArray = getResources().getStringArray(
					R.array.week_array);

			// The result reads as date, then the weekday in brackets, then start-end, for example
			// "(weekday) 09:00-10:30" after the date.
			date_sb.append("(" + weekArray[week_index] + ") ").append(
					start_sb + "-" + end_sb);

			dateTimeView.setText(date_sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initStar(View star) {
		// Stars up to and including the clicked index are highlighted, so index 2 lights the first
		// three. A view not in the list gives -1, which clears all five.
		int index = stars.indexOf(star);
		int i = 0;

		for (TextView item : stars) {
			if (i++ <= index) {
				item.setBackgroundResource(R.drawable.ic_star_highhighted);
			} else {
				item.setBackgroundResource(R.drawable.ic_star_normal);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_CANCELED) {
			// Any result that is not cancelled is kept for back(), whatever request produced it.
			backIntent = data;
			if (requestCode == RESPONSE_CODE) {
				baseHandler.sendEmptyMessage(LOAD);
				baseHandler.sendEmptyMessage(GET_SHARE_COUPON);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's resume, pause and destroy passed on to it.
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

	private void initMapView() {
		BitmapDescriptor bitmapDescriptor = null;

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_map_location);
		int width = (int) getResources().getDimension(R.dimen.map_icon);
		// The marker icon is scaled to the map_icon dimension. The original is recycled only when
		// createScaledBitmap returned a new bitmap, since recycling a shared one would break the
		// marker.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, width, false);
		if (bm != resizedBitmap) {
			bm.recycle();
		}

		bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resizedBitmap);

		// lat and lng arrive as strings; unparsable values throw here, before the map is set up.
		double lat = Double.parseDouble(appointDetail.lat);
		double lng = Double.parseDouble(appointDetail.lng);

		LatLng cenpt = new LatLng(lat, lng);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		try {
			LatLng latLng = new LatLng(lat, lng);
			// The gcj02 conversion applies only to the marker position; the map center above uses
			// the raw values. Marker errors are swallowed.
			if ("gcj02".equals(Config.getCoorType())) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(latLng);
				latLng = converter.convert();
			}

			MarkerOptions option = new MarkerOptions().position(latLng)
					.icon(bitmapDescriptor).zIndex(1).draggable(false);
			mBaiduMap.addOverlay(option);
		} catch (Exception e) {
		}
		
		// 在百度地图加载完成以后再调用 Snapshot()
		baseHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

					@Override
					public void onSnapshotReady(Bitmap arg0) {
						snapView.setImageBitmap(arg0);
						snapView.setVisibility(View.VISIBLE);
						mMapView.setVisibility(View.GONE);
					}
				});
			}
		}, 1500);
	}

	/**
	 * Feeds the horizontal shop-image strip from appointDetail.shop_images.
	 */
	class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = 0;
			try {
				// A null list is caught here and reported as zero items.
				size = appointDetail.shop_images.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return size;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			String image = (String) getItem(position);

			float d90 = getResources().getDimension(R.dimen.dimension_90);
			// New cells are square ImageViews, dimension_90 on each side, cropped to fill;
			// recycled cells are reused as they are.
			if (convertView == null) {
				convertView = new ImageView(getBaseContext());
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) d90, (int) d90);
				convertView.setLayoutParams(lp);
			}

			String url = URLConfig.getUrlDownloadOtherImage(image.toString(),
					(int) d90, (int) d90);
			MyPicasso.with(getBaseContext()).load(url).fit()
					.placeholder(R.color.place_img_color)
					.error(R.color.place_img_color).tag(getBaseContext())
					.into((ImageView) convertView);

			// Stores the raw image name on the cell under R.id.data.
			convertView.setTag(R.id.data, image);

			return convertView;
		}
	}
	
	/**
	 * Fetches the first page of comments, at most two, and builds their rows by hand into
	 * commentLayout.
	 */
	private void getCommentData(){
		HashMap<String, Object> params=new HashMap<String,Object>();
		if (appointDetail.is_coach_class) {
			params.put("coach_uid", appointDetail.teacher_user.uid);
		} else {
			params.put("shop_id", appointDetail.shop_id);
			params.put("category_id", appointDetail.category.id);
		}

		params.put("page", 1);
		params.put("count", 2);
		MyAsyncHttpClient.get("trade/dianping/query", params, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				 DianPingResponseEntity dianPingEntity = gson.fromJson(data, DianPingResponseEntity.class);
				 if (null != dianPingEntity) {
					 if(dianPingEntity.data.data.size() == 0){
						 hasCommentLayout.setVisibility(View.GONE);
					 }else{
						    // Cleared first, so a reload after a comment does not duplicate the
						    // rows.
						    commentLayout.removeAllViews();
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							int starSize = (int) getResources().getDimension(R.dimen.course_list_star_width);
							LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);
							for (int j = 0; j < dianPingEntity.data.data.size(); j++) {
								DianPingResponseEntity.CommentEntity entity = dianPingEntity.data.data.get(j);
								
								View convertView = inflater.inflate(R.layout.course_comment_item, null);
								CircularImageView photoImg = (CircularImageView) ViewHolder.get(convertView, R.id.photoImg);
								TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.nameTv);
								TextView dateTv = (TextView) ViewHolder.get(convertView, R.id.dateTv);
								TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.contentTv);
								contentTv.setEllipsize(TextUtils.TruncateAt.END);
								LinearLayout starLayout = (LinearLayout) ViewHolder.get(convertView, R.id.starLayout);
								int size = DisplayUtil.dip2px(context, 40);
								String url = URLConfig.getUrlDownloadAvatarImage(entity.avatar, size, size);
								MyPicasso.with(context).load(url).placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait).fit().tag(context).into(photoImg);
								View authImg = (View) ViewHolder.get(convertView, R.id.authImg);

								if (entity.is_coach == 1) {
									authImg.setVisibility(View.VISIBLE);
								} else {
									authImg.setVisibility(View.GONE);
								}
								nameTv.setText(entity.nickname);
								contentTv.setText(entity.content);
								contentTv.setMaxLines(2);
								// starParams is one object shared by every star in every row, so
								// this margin applies to all of them.
								starParams.rightMargin = 10;
								dateTv.setText(DateUtil.formateDate(entity.created_time, "yyyy-MM-dd"));
								if (entity.score == 0) {
									starLayout.setVisibility(View.GONE);
								} else {
									starLayout.removeAllViews();
									starLayout.setVisibility(View.VISIBLE);

									// For example a score of 3.5 gives 3 full, ceil(0.5) = 1 half
									// and 1 empty star, and 4 gives 4, 0 and 1, so each row has
									// five stars for scores from 0 to 5.
									int fullStarSize = (int) Math.floor(entity.score);// 满
									int halfStarSize = (int) Math.ceil(entity.score - fullStarSize);// 半
									// 空
									int emptyStarSize = 5 - fullStarSize - halfStarSize;

									for (int i = 0; i < fullStarSize; i++) {
										ImageView img = new ImageView(context);
										img.setBackgroundResource(R.drawable.courselist_star_full);
										starLayout.addView(img, starParams);
									}

									for (int i = 0; i < halfStarSize; i++) {
										ImageView img = new ImageView(context);
										img.setBackgroundResource(R.drawable.courselist_star_half);
										starLayout.addView(img, starParams);
									}

									for (int i = 0; i < emptyStarSize; i++) {
										ImageView img = new ImageView(context);
										img.setBackgroundResource(R.drawable.courselist_star_empty);
										starLayout.addView(img, starParams);
									}

								}
								
								// 跳转到评论列表页
								convertView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(AppointDetailActivity.this, CourseCommentsListActivity.class);
										
										if (appointDetail.is_coach_class) {
											intent.putExtra("from", "coach");
											intent.putExtra("coach_id", appointDetail.teacher_user.uid);
										} else {
											intent.putExtra("CATEGORY_ID", appointDetail.category.id);
											intent.putExtra("SHOP_NAME", appointDetail.shop_name);
											intent.putExtra("IMAGE", appointDetail.image);
											intent.putExtra("SHOP_ID", appointDetail.shop_id);
										}
										
										startActivity(intent);
									}
								});
								
								commentLayout.addView(convertView, params);
							}
							hasCommentLayout.setVisibility(View.VISIBLE);
							lookAllCommentLayout.setVisibility(View.VISIBLE);
							
							// Replaces the count set in initCommentView with the total that came
							// back with this query.
							commentsView.setText("查看全部" + dianPingEntity.data.count + "条");
					 }
				 }
			}
		});
	}
}
