/*
 * Shows one branch shop's details: its photo pager, contact info, facilities, categories, coaches
 * and a seven-day course schedule, and lets the user favourite, share, map, call or chat.
 * initDatas fetches the shop detail and today's courses in parallel; the detail callback fills the
 * views through setViewData, which builds the pager indicators and the day menus. Two horizontal
 * day menus, one inline and one pinned under the top bar while scrolling, share one list of days
 * and mirror each other's selection and scroll offset. The top bar restyles itself depending on
 * whether the square image pager is still on screen.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.CoachGridAdapter;
import com.android.ignite.adapter.DayMenuAdapter;
import com.android.ignite.adapter.ShopCategoryAdapter;
import com.android.ignite.adapter.ShopCourseListAdapter;
import com.android.ignite.adapter.ViewPagerScreenAdapter;
import com.android.ignite.appoint.activity.ShareActivity;
import com.android.ignite.baidu.activity.BaiduMapActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.customView.NoScrollGridView;
import com.android.ignite.customView.NoScrollListView;
import com.android.ignite.customView.StickyScrollView;
import com.android.ignite.entity.ChatGroupEntity;
import com.android.ignite.entity.CourseDetailEntity;
import com.android.ignite.entity.CourseListEntity;
import com.android.ignite.entity.DayEntity;
import com.android.ignite.entity.ResponseShopDetailEntity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.android.ignite.util.log.LogManager;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 分店详情界面
 */
public class ShopDetailActivity extends BaseActivity {

	// EXTRA名称
	public static final String ID = "ID";
	/**
	 * dateListView sits above the course list; cloneDateListView lives in rel_sticky and only
	 * shows once the sticky header callback reports it pinned.
	 */
	private HorizontalListView cloneDateListView, dateListView;
	ImageView iv_xing;
	TextView tv_collect;
	private RelativeLayout rel_back, rel_topbar, rel_sticky;
	private ImageView iv_share, tv_back;
	private TextView tv_bartitle, tv_collect_name;
	private StickyScrollView scrollView;
	private LinearLayout indicatorLayout;
	private FrameLayout layout_images;
	private View emptyView;
	private ShopCourseListAdapter courseAdater;
	private ShopCategoryAdapter categoryAdapter;
	private ImageView[] indicatorImgs;
	private TextView tv_address, tv_phone, tv_wifi, tv_shower, tv_des;
	private NoScrollListView courseCategoryListView;// 课程分类列表
	private NoScrollListView courseListView;// 课程列表
	private NoScrollGridView coachGridView;// 教练列表
	private ViewPager viewPager;
	private ResponseShopDetailEntity.ShopDetail shopDetail;
	/**
	 * Request map built in initDatas with the shop "id"; the favourite click adds "shop_id" to
	 * this same map and reuses it for the fav and unfav posts, so it must exist before any click.
	 */
	HashMap<String, Object> params;
	private int shopId;
	private View kefuView, kefuLineView;
	// 收藏
	boolean flag = true;
	// 适用于分享
	private int currentImageIndex = 0;
	/**
	 * Seven entries starting today, filled once by initDaysView and backing the adapters of both
	 * day menus.
	 */
	private ArrayList<DayEntity> days = new ArrayList<DayEntity>();
	/**
	 * Top of the course list captured the first time the sticky menu appears, and reset to 0 when
	 * it hides; 0 means unknown, which disables the scroll-back in dayMenuOnClick.
	 */
	private int courseListViewMarginTop = 0;
	private int screenWidth = 0;
	/**
	 * 50dp converted to pixels; used as the sticky header offset and, doubled, as the margin kept
	 * above the course list after a day is picked.
	 */
	private int topBarHeight;
	/**
	 * Guards against restyling the top bar on every scroll event; it only turns true once the shop
	 * name has been applied, so before data arrives the white style is reapplied on each scroll.
	 */
	private boolean topBarBackgroundChange = true;
	// 1为dateListView,2为cloneDateListView
	private int menuType = 1;

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_shop_detail);
	}

	@Override
	protected void findViews() {
		iv_xing = (ImageView) findView(R.id.iv_xing);
		tv_collect = (TextView) findView(R.id.whether_collect);
		scrollView = (StickyScrollView) findView(R.id.scrollView);
		tv_bartitle = (TextView) findView(R.id.tv_bartitle);
		tv_collect_name = (TextView) findView(R.id.collect_shop_name);

		tv_back = (ImageView) findView(R.id.tv_back);
		rel_back = (RelativeLayout) findView(R.id.rel_back);
		iv_share = (ImageView) findView(R.id.iv_share);
		rel_topbar = (RelativeLayout) findView(R.id.rel_topbar);

		indicatorLayout = (LinearLayout) findView(R.id.indicatorLayout);
		tv_address = (TextView) findView(R.id.tv_address);
		tv_phone = (TextView) findView(R.id.tv_phone);
		tv_wifi = (TextView) findView(R.id.tv_wifi);
		tv_shower = (TextView) findView(R.id.tv_shower);
		tv_des = (TextView) findView(R.id.tv_des);
		dateListView = (HorizontalListView) findView(R.id.dateListView);
		cloneDateListView = (HorizontalListView) findView(R.id.cloneDateListView);
		rel_sticky = (RelativeLayout) findView(R.id.rel_sticky);
		courseCategoryListView = (NoScrollListView) findView(R.id.courseCategoryListView);
		courseListView = (NoScrollListView) findView(R.id.courseListView);
		scrollView = (StickyScrollView) findView(R.id.scrollView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		layout_images = (FrameLayout) findView(R.id.layout_images);
		emptyView = findViewById(android.R.id.empty);
		coachGridView = (NoScrollGridView) findView(R.id.coachGridView);
		kefuLineView = findViewById(R.id.call_center_line);
		kefuView = findViewById(R.id.call_center_layout);
		kefuView.setOnClickListener(this);
		// Screen width doubles as the pager height, since setViewPager makes the pager square; the
		// scroll listener compares the scroll offset against it.
		screenWidth = DisplayUtil.getScreenWidth(getApplicationContext());
		topBarHeight = DisplayUtil.dip2px(getApplicationContext(), 50);
		shopId = getIntent().getIntExtra(ID, 0);
		// The course adapter is attached here so getCourseData can clear and refill it even if its
		// response arrives before the shop detail.
		courseAdater = new ShopCourseListAdapter(this);
		courseListView.setAdapter(courseAdater);
	}

	/**
	 * Called on creation and again from onNewIntent with the new shopId. The detail request and
	 * the course query for today are independent, so either may finish first.
	 */
	@Override
	protected void initDatas() {
		showLoadingDialog();
		params = new HashMap<String, Object>();
		params.put("id", shopId);
		MyAsyncHttpClient.get("trade/shop/detail", params,
				new BaseAHRHandler() {
					@Override
					public void onSuccess(String data) {
						try {
							cancelDialog();
							data = new String(data);
							ResponseShopDetailEntity response = gson.fromJson(
									data, ResponseShopDetailEntity.class);
							// A non-200 code or missing data shows the server message, or a
							// generic error when it is empty, and leaves the scroll view hidden.
							if (response.code != 200
									|| response.data == null) {
								showToast(TextUtils.isEmpty(response.msg) ? getString(R.string.data_error)
										: response.msg);
								return;
							} else {
								scrollView.setVisibility(View.VISIBLE);

								// is_fav 0 means not yet favourited, so flag true makes the next
								// tap post a fav; 1 sets flag false so the next tap unfavourites.
								// Other values leave the icon and flag untouched.
								shopDetail = response.data;
								// 是否收藏
								if (shopDetail.is_fav == 0) {
									iv_xing.setImageResource(R.drawable.no_collect);
									tv_collect.setText("收藏");
									flag = true;
								} else if (shopDetail.is_fav == 1) {
									iv_xing.setImageResource(R.drawable.sucess_collect);
									tv_collect.setText("已收藏");
									flag = false;
								}
							}
						} catch (Exception e) {
							LogManager.LogShow(e);
							showToast(R.string.data_error);
						}
						// Runs even after a parse error, but only fills the views once shopDetail
						// has been set and the pager has not been released by onDestroy.
						if (shopDetail != null && viewPager != null) {
							setViewData();
						}
					}
				});
		getCourseData(DateUtil.curDateStr());
	}

	@Override
	protected void onResume() {
		super.onResume();
		String from = getIntent().getStringExtra("from");
		// Counts an analytics event only when the screen was opened from a notification, marked by
		// the "from" extra equal to "notify".
		if (!TextUtils.isEmpty(from) && from.equals("notify")) {
			MobclickAgent.onEvent(this, "push_open_shopdetail");
		}
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.rel_back).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.ll_phone).setOnClickListener(this);
		findView(R.id.click_shoucang_view).setOnClickListener(this);

		courseCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (null != categoryAdapter
								&& categoryAdapter.getCount() > position) {
							ResponseShopDetailEntity.ShopCategory category = (ResponseShopDetailEntity.ShopCategory) categoryAdapter
									.getItem(position);
							Intent intent = new Intent(ShopDetailActivity.this,
									ShopCategoryCourseActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// A zero score opens the category with its bare name; otherwise the
							// score is truncated to one decimal and appended, so 4.37 gives 43,
							// then 4.3, and the title "Yoga(4.3)".
							if (category.score == 0) {
								intent.putExtra("title", category.name);
							} else {
								intent.putExtra(
										"title",
										category.name
												+ "("
												+ ((int) (category.score * 10))
												/ 10.0 + ")");
							}
							intent.putExtra("shopid", shopId);
							intent.putExtra("categoryid", category.id);
							startActivity(intent);
						}
					}
				});
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dayMenuOnClick(position, 1);
			}
		});
		// menuType says which menu is visible; only that one pushes its scroll offset to the
		// other, so the two do not keep driving each other in a loop.
		dateListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState,
					int scrollX) {
				if (menuType == 1) {
					cloneDateListView.scrollTo(scrollX);
				}
			}
		});
		cloneDateListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState,
					int scrollX) {
				if (menuType == 2) {
					dateListView.scrollTo(scrollX);
				}
			}
		});
		cloneDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dayMenuOnClick(position, 2);
			}
		});
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (null != courseAdater && courseAdater.getCount() > position) {
					Intent intent = new Intent(getBaseContext(),
							CourseDetailActivity.class);
					intent.putExtra("ID", courseAdater
							.getItem(position).course_class_id);
					startActivity(intent);
				}
			}
		});
		// The first callback reacts to vertical scroll, the second to the sticky header being
		// pinned or released.
		scrollView.setCustomScrollLinstener(new StickyScrollView.CustomScrollLinstener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// 根据当前滑动的Y值进行顶部显示隐藏操作
				if (t >= screenWidth) {// 顶部ViewPager不可见
					// The pager is screenWidth pixels tall, so once t reaches that the images are
					// scrolled away and the bar switches to the white background with gray icons
					// and shows the shop name.
					if (!topBarBackgroundChange) {
						tv_bartitle.setTextColor(IgniteApplication.getRes().getColor(R.color.darkgray));
						rel_topbar
								.setBackgroundColor(getResources().getColor(R.color.white));
						tv_back.setImageResource(R.drawable.ic_navgation_back_normal);
						iv_share.setImageResource(R.drawable.ic_share_gray_normal);
						if (shopDetail != null) {
							topBarBackgroundChange = true;
							tv_bartitle.setText(shopDetail.name);
							tv_collect_name.setText(shopDetail.name);
							tv_collect_name.setSelected(true);

						}
						tv_bartitle.setVisibility(View.VISIBLE);
					}
				} else {// 顶部ViewPager可见
					// While any of the image pager is visible the bar goes back to the translucent
					// overlay with white icons, hides the title and re-arms the one-time white
					// styling.
					tv_bartitle.setTextColor(0xffffffff);
					rel_topbar.setBackgroundResource(R.drawable.overlay1);
					topBarBackgroundChange = false;
					tv_back.setImageResource(R.drawable.ic_navgation_back_white_normal);
					iv_share.setImageResource(R.drawable.ic_share_white_normal);
					tv_bartitle.setVisibility(View.GONE);
				}
			}

			@Override
			public void dispatchDraw(int l, int c) {
				if (l == 1) {
					// l equal to 1 means the sticky header is pinned, so the floating clone menu
					// is shown and takes over scroll syncing; any other value hides it and resets
					// the saved course list position.
					menuType = 2;
					// 记录课程列表的顶部位置，用于点击日期后滚动定位
					if (courseListViewMarginTop == 0) {
						courseListViewMarginTop = courseListView.getTop();
					}
					rel_sticky.setVisibility(View.VISIBLE);
				} else {
					menuType = 1;
					courseListViewMarginTop = 0;
					rel_sticky.setVisibility(View.GONE);
				}
			}
		});
		coachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (shopDetail != null) {
					// Positions outside the teacher list, or an empty or missing list, end the
					// click without navigation.
					if (shopDetail.teachers != null
							&& shopDetail.teachers.size() > 0
							&& shopDetail.teachers.size() > position) {
					} else
						return;
					CourseDetailEntity.Entity.Teacher teacher = shopDetail.teachers.get(position).teacher_user;
					if (teacher != null) {
						Intent intent = new Intent(baseAct,
								FollowProfileActivity.class);
						// The teacher uid is a string parsed to int here; FROM 3 tells the profile
						// screen where it was opened from.
						intent.putExtra("U_ID",
								Integer.parseInt(teacher.uid));
						intent.putExtra("FROM", 3);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every branch except back, favourite and chat depends on shopDetail; share is skipped
		// until it has loaded.
		int resId = v.getId();
		switch (resId) {
		// 返回
		case R.id.rel_back:
			onBack();
			break;
		// 分享
		case R.id.iv_share:
			if (shopDetail != null) {
				Intent intent = new Intent(getBaseContext(),
						ShareActivity.class);
				intent.putExtra("LINK", shopDetail.sharelink);
				try {
					// The share thumbnail is a square half the screen width, taken from whichever
					// image the pager is currently on; a failure to build it only logs and shares
					// without an image.
					int widthAndHeight = screenWidth / 2;
					String imageURL = URLConfig.getUrlDownloadOtherImage(
							shopDetail.images[currentImageIndex],
							widthAndHeight, widthAndHeight);
					intent.putExtra("IMAGE_URL", imageURL);
				} catch (Exception e) {
					LogManager.LogShow(e);
				}
				// The session texts come from string resources, with the shop name and full
				// address filled in by getSessionContent.
				String session_content = getSessionContent();
				intent.putExtra("SESSTION_CONTENT", session_content);
				String session_title = getString(R.string.share_session_for_shop);
				intent.putExtra("SESSTION_TITLE", session_title);
				String timeline_title = getString(
						R.string.share_timeline_for_shop, shopDetail.name);
				intent.putExtra("TIMELINE_TITLE", timeline_title);
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, 0);
			}
			break;
		// 地址
		case R.id.ll_address:
			Intent intent = new Intent(this, BaiduMapActivity.class);
			try {
				JSONObject obj = new JSONObject();
				// The map screen receives a list holding one JSON string with the coordinates, id
				// and address, plus the name as title when it is not empty.
				obj.put("lat", shopDetail.lat);
				obj.put("lng", shopDetail.lng);
				obj.put("id", shopDetail.id);
				obj.put("title_address", shopDetail.address);
				if (!TextUtils.isEmpty(shopDetail.name)) {
					obj.put("title", shopDetail.name);
				}
				ArrayList<String> locations = new ArrayList<String>();
				locations.add(obj.toString());
				intent.putExtra("DATA", locations);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent);
			break;
		// 电话
		case R.id.ll_phone:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Uri uri1 = Uri.parse("tel:" + shopDetail.phone);
			Intent intent1 = new Intent(Intent.ACTION_DIAL, uri1);
			startActivity(intent1);
			break;
		// 收藏
		case R.id.click_shoucang_view:
			// 收藏后开启收藏接口 // 再次点击取消收藏
			params.put("shop_id", shopDetail.id);
			// The flag is flipped as soon as the request is sent, not in its callback, so a failed
			// request still toggles the next action.
			if (flag) {
				collectShop(flag);
				flag = false;
			} else if (!flag) {

				collectShop(flag);
				flag = true;
			}
			break;
		// 客服
		case R.id.call_center_layout:
			toChat();
			break;
		default:
			break;
		}
	}

	/**
	 * True posts a favourite, false removes it; only the success callbacks update the star icon,
	 * the label and the toast, so a failed call leaves the old display.
	 */
	private void collectShop(boolean flag) {
		if (flag) {
			MyAsyncHttpClient.post("trade/shop/fav", params,
					new BaseAHRHandler() {
						@Override
						public void onSuccess(String data) {
							showToast("收藏成功");
							iv_xing.setImageResource(R.drawable.sucess_collect);
							tv_collect.setText("已收藏");
						}
					});
		} else if (!flag) {
			MyAsyncHttpClient.post("trade/shop/unfav", params,
					new BaseAHRHandler() {
						@Override
						public void onSuccess(String data) {
							showToast("取消收藏成功");
							iv_xing.setImageResource(R.drawable.no_collect);
							tv_collect.setText("收藏");
						}
					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by onBack and reported as unhandled by returning false; every other key
		// goes to the default handling.
		boolean rlt = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rlt = false;
			onBack();
		} else {
			rlt = super.onKeyDown(keyCode, event);
		}
		return rlt;
	}

	/**
	 * A screen reached from a web view just closes and clears the static marker; a screen opened
	 * from a notification first brings the main screen to the front, so back does not leave the
	 * app.
	 */
	public void onBack() {
		if (ConfigUtil.ISJUMPFROMWEBVIEW) {
			ConfigUtil.ISJUMPFROMWEBVIEW = false;
			finish();
		} else {
			String from = getIntent().getStringExtra("from");
			// nofity点击回退时返回到应用程序主界面
			if (!TextUtils.isEmpty(from) && from.equals("notify")) {
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Builds the shared address by putting each area entry in front of the street address.
	 */
	private String getSessionContent() {
		String shop_name = shopDetail.name;
		String address = shopDetail.address;
		String[] area = shopDetail.area;
		if (area != null) {
			// Each entry is prepended, so the last one ends up first: area ["A","B"] with address
			// "X" gives "AX", then "BAX".
			for (int i = 0; i < area.length; i++) {
				address = area[i] + address;
			}
		}
		return getString(R.string.share_session_content_for_shop, shop_name,
				address);
	}

	/**
	 * 设置控件的数据
	 */
	private void setViewData() {
		// 设为选中状态以便文字跑马灯滚动
		tv_collect_name.setSelected(true);
		tv_collect_name.setText(shopDetail.name);
		tv_bartitle.setText(shopDetail.name);
		tv_address.setText(shopDetail.address);
		tv_phone.setText(shopDetail.phone);
		if (shopDetail.facilities != null) {
			if (shopDetail.facilities.wifi) {
				tv_wifi.setTextColor(getResources().getColor(R.color.orange));
				tv_wifi.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wifi_yes, 0, 0);
			}
			if (shopDetail.facilities.shower) {
				tv_shower
						.setTextColor(getResources().getColor(R.color.orange));
				tv_shower.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shower_yes, 0, 0);
			}
		}
		// 分店分类列表
		List<ResponseShopDetailEntity.ShopCategory> list = shopDetail.category;
		// The category list keeps no adapter when the shop has no categories, and its click
		// handler then ignores taps because categoryAdapter is null.
		if (null != list && list.size() > 0) {
			categoryAdapter = new ShopCategoryAdapter(this);
			categoryAdapter.addAll(shopDetail.category);
			courseCategoryListView.setAdapter(categoryAdapter);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String des = shopDetail.description;
				if (TextUtils.isEmpty(des)) {
					tv_des.setText("");
					return;
				}
				// Any '<' in the description makes it render as HTML; otherwise it is shown as
				// plain text.
				if (des.contains("<")) {
					tv_des.setText(Html.fromHtml(des));
				} else {
					tv_des.setText(des);
				}
			}
		});

		// The pager and day menus must be ready before the scroll view is told the header offset
		// and which view to scale on overscroll.
		setViewPager();// 设置图片变化小红点
		initDaysView();// 设置日历图
		scrollView.setHeadViewTopOffset(topBarHeight);
		scrollView.setScaleLayoutView(viewPager);
		if (shopDetail.teachers != null && shopDetail.teachers.size() > 0) {
			findView(R.id.coachLayout).setVisibility(View.VISIBLE);
			coachGridView.setAdapter(new CoachGridAdapter(baseAct,
					shopDetail.teachers));
		} else {
			findView(R.id.coachLayout).setVisibility(View.GONE);
		}
		List<CourseDetailEntity.Entity.Kefu> kefuList = shopDetail.kefu;
		if (kefuList != null && kefuList.size() > 0) {
			CourseDetailEntity.Entity.Kefu kefu = kefuList.get(0);
			// The chat entry appears only when the first support account is not the logged-in
			// user, so staff do not chat with themselves.
			if (kefu.uid != Session.getUid()) {
				kefuView.setVisibility(View.VISIBLE);
				kefuLineView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置导航图片
	 */
	private void setViewPager() {

		// Without images the image frame stays hidden and no pager adapter or indicators are
		// created.
		if (shopDetail.images == null || shopDetail.images.length == 0) {
			return;
		}
		layout_images.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// 宽度
		params.width = DisplayUtil.getScreenWidth(getApplicationContext());
		// The pager is forced square at full screen width, which is the threshold used by the top
		// bar scroll listener.
		params.height = params.width;
		viewPager.setLayoutParams(params);

		// Each dot is 7dp square with a 7dp gap on its right.
		int imgSize = DisplayUtil.dip2px(baseAct, 7);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(imgSize,
				imgSize);
		ll.rightMargin = imgSize;

		indicatorImgs = new ImageView[shopDetail.images.length];
		// A single image gets no dots; the array keeps one empty slot per image either way, which
		// is why setPageCountIndicator repeats this check.
		if (shopDetail.images.length > 1) {
			for (int i = 0; i < shopDetail.images.length; i++) {
				indicatorImgs[i] = new ImageView(baseAct);
				// 设置图片, 初始第一个小红点为点亮状态
				if (i == 0) {
					indicatorImgs[i].setImageResource(R.drawable.indicator_on);
				} else {
					indicatorImgs[i]
							.setImageResource(R.drawable.indicator_normal);
				}
				indicatorImgs[i].setLayoutParams(ll);
				indicatorLayout.addView(indicatorImgs[i]);
			}
		}

		viewPager.setAdapter(new ViewPagerScreenAdapter(this,
				shopDetail.images));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The index follows the page under the left edge while dragging, and share uses it
				// to pick its thumbnail.
				currentImageIndex = position;
				setPageCountIndicator();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setPageCountIndicator();
	}

	private void setPageCountIndicator() {
		// Lights only the dot matching currentImageIndex; with one image the slots are empty and
		// nothing is touched.
		if (shopDetail.images.length > 1) {
			for (int i = 0; i < indicatorImgs.length; i++) {
				if (i == currentImageIndex) {
					indicatorImgs[i].setImageResource(R.drawable.indicator_on);
				} else {
					indicatorImgs[i]
							.setImageResource(R.drawable.indicator_normal);
				}
			}
		}
	}

	/**
	 * 初始化dateListView和cloneDateListView的日历数据
	 * 
	 * */
	private void initDaysView() {
		// sdf1 gives the "yyyy-MM-dd" value sent to the course query; sdf2 gives the short
		// month-day label.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日",
				Locale.getDefault());
		String current_date = sdf1.format(new Date());
		try {
			String[] week = getResources().getStringArray(R.array.week_array);
			for (int i = 0; i < 7; i++) {
				DayEntity day = new DayEntity();
				day.value = current_date;

				Date date = sdf1.parse(current_date);
				DateTime dateAndTime = new DateTime(current_date);
				// date4j numbers weekdays 1 to 7, so subtracting 1 indexes the seven-entry week
				// array.
				int week_index = dateAndTime.getWeekDay() - 1;
				// Only the entry that matches the current date is labelled as today with its
				// weekday; the others show month and day, then the weekday.
				if (DateUtil.curDateStr().equals(current_date)) {
					day.name = getString(R.string.today) + "(" + week[week_index]
							+ ")";
				} else {
					day.name = sdf2.format(date) + " " + week[week_index];
				}
				// Advances by one day; a date-only date4j value prints as "yyyy-MM-dd", so the
				// next pass parses it with sdf1 again.
				current_date = dateAndTime.plusDays(1).toString();
				days.add(day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 课程列表上方的日历控件
		dateListView.setAdapter(new DayMenuAdapter(this, days));
		// 顶部悬浮的日历控件
		cloneDateListView.setAdapter(new DayMenuAdapter(this, days));
	}

	/**
	 * Selects the tapped day in both menus, copies the tapped menu's scroll offset to the other
	 * one, reloads courses for that date, then pulls the page back up if it is scrolled past the
	 * course list.
	 */
	private void dayMenuOnClick(int position, int type) {
		// Both menus share the same days list, so the value returned for the first is the same
		// date the second would give.
		String day = getDayValueByDayMenuOnClick(position, dateListView);
		getDayValueByDayMenuOnClick(position, cloneDateListView);
		if (type == 1) {
			cloneDateListView.setScrollX(dateListView.getScrollX());
		} else {
			dateListView.setScrollX(cloneDateListView.getScrollX());
		}

		getCourseData(day);

		// With the list top at 900 and a bar height of 150, the target is 600; a scroll offset of
		// 800 is past it, so the page scrolls to 600, keeping the list just below both sticky
		// bars.
		if ((courseListViewMarginTop - topBarHeight * 2) < scrollView
				.getScrollY() && courseListViewMarginTop > 0) {
			scrollView.scrollTo(0, courseListViewMarginTop - topBarHeight * 2);
		}
	}

	/**
	 * 选中日历控件中点击的日期并刷新界面
	 * 
	 * @param position
	 *            点击的位置
	 * @param mHorizontalListView
	 *            要更新的日历控件
	 * @return DayEntity对象的value值
	 */
	private String getDayValueByDayMenuOnClick(int position,
			HorizontalListView mHorizontalListView) {
		// The position is stored as a tag and set as selection before refreshing, so the day
		// adapter can redraw the chosen cell highlighted.
		mHorizontalListView.setTag(position);
		mHorizontalListView.setSelection(position);
		BaseAdapter dayAdapter = (BaseAdapter) mHorizontalListView
				.getAdapter();
		dayAdapter.notifyDataSetChanged();
		DayEntity entity = (DayEntity) dayAdapter.getItem(position);
		return entity.value;
	}

	/**
	 * 联系客服，未登录时跳转到登录界面
	 * */
	private void toChat() {
		// A missing token means nobody is logged in, so the login screen opens instead; otherwise
		// the chat goes to the first support account, whose uid is passed as a string.
		if (Session.getToken() != null) {
			// 与第一个客服聊天
			CourseDetailEntity.Entity.Kefu kefu = shopDetail.kefu.get(0);
			ChatGroupEntity chatGroupEntity = new ChatGroupEntity();
			chatGroupEntity.group_title = kefu.kefu.nickname;
			Intent intent = new Intent(getBaseContext(), ChatActivity.class);
			int uid = kefu.uid;
			intent.putExtra("uid", uid + "");
			intent.putExtra("CHAT_GROUP", chatGroupEntity);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Uses its own parameter map, separate from the shared favourite map, with the shop id and a
	 * "yyyy-MM-dd" date.
	 */
	private void getCourseData(String date) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", shopId);
		params.put("date", date);
		MyAsyncHttpClient.get("trade/class/query", params,
				new BaseAHRHandler() {

					@Override
					public void onSuccess(String data) {
						CourseListEntity response = null;
						try {
							response = JsonUtil.fromJson(data,
									CourseListEntity.class);
						} catch (Exception e) {
							LogManager.LogShow(e);
							showToast(R.string.data_error);
						}
						// A parse failure or error code empties the list, so courses from the
						// previously selected day never stay on screen.
						if (null == response) {
							courseAdater.clear();
							return;
						}
						if (response.code != 200) {
							courseAdater.clear();
							if (!TextUtils.isEmpty(response.msg)) {
								showToast(response.msg);
							}
						} else {
							// The adapter made in findViews is normally present, so the usual path
							// clears and refills it.
							if (null == courseAdater) {
								courseAdater = new ShopCourseListAdapter(
										ShopDetailActivity.this);
								courseAdater.addAll(response.data);
								courseListView.setAdapter(courseAdater);
							} else {
								courseAdater.clear();
								courseAdater.addAll(response.data);
							}
						}
					}

					@Override
					public void onFailure(int statusCode) {
						showToast(R.string.data_error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success or failure and shows the empty view whenever
						// the list ends up with no courses.
						if (null == courseAdater || courseAdater.getCount() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Drops the day list, indicator dots, detail and pager, so the late detail callback's null
	 * checks skip setViewData.
	 */
	@Override
	protected void onDestroy() {
		days.clear();
		if (null != indicatorLayout) {
			indicatorLayout.removeAllViews();
		}
		shopDetail = null;
		indicatorImgs = null;
		viewPager = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for the same activity instance replaces the shop id and reloads everything,
		// including today's courses.
		shopId = intent.getIntExtra(ID, 0);
		initDatas();
	}

	/**
	 * 全角转换为半角
	 */

	public static String ToDBC(String input) {
		// Converts full-width characters to their ordinary forms in a copy of the input.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space and becomes a normal space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// The full-width forms 65281 to 65374 shift down by 65248 onto ASCII 33 to 126, so
			// full-width 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
