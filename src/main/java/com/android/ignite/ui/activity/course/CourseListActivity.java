/*
 * Shows courses on two swipeable tabs, normal courses (index 0) and private-coach courses (index
 * 1), loaded from the server 15 rows at a time and filtered by date and time span, category, and
 * distance or area. setLayout parses the "query_param" intent extra into the shared params map and
 * builds the popup, and findViews then reads params and creates the per-tab views and state
 * arrays, so setLayout must run first. initDatas loads the filter options and selects the starting
 * tab. A single PopupWindow serves all three filters: its item clicks write into params, reset the
 * current tab and call getCourseData, which sends params as the request.
 */
package com.android.ignite.ui.activity.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.CourseConditionLeftAdapter;
import com.android.ignite.adapter.CourseConditionRightAdapter;
import com.android.ignite.adapter.ShopCourseListAdapter;
import com.android.ignite.course.CityService;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.Area;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.entity.CourseCategoryEntity;
import com.android.ignite.model.entity.Day;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.model.entity.course.Item;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity {
	
	/**
	 * Pages are the prebuilt entries of views, and each page's key object is the View itself, so
	 * isViewFromObject is an identity check and the page count follows views.length.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Ignores positions past the array, so a stale position cannot index out of bounds.
			if (views.length > position)
			container.removeView(views[position]);
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views[position]);
			return views[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/** 距离筛选项 */
	ArrayList<Area> areaList = new ArrayList<>();
	/** 位置筛选项 */
	ArrayList<Item> itemList = new ArrayList<>();
	/** 位置筛选项  String */
	ArrayList<String> areaString = new ArrayList<>();
	/** 距离筛选项  String */
	ArrayList<String> itemString = new ArrayList<>();
	/**  普通课程类别 */
	ArrayList<CourseCategoryEntity.Category> normalCategoryList;
	/** 普通课程类别  String */
	ArrayList<String> normalCategoryString = new ArrayList<>();
	/** 私人教练类别 */
	ArrayList<CourseCategoryEntity.Category> privateCategoryList;
	/** 私人教练类别  String */
	ArrayList<String> privateCategoryString = new ArrayList<>();
	/** 日期筛选项 */
	private ArrayList<String> dateString = new ArrayList<>();

	/** 日期列表 */
	ArrayList<Day> dayList = new ArrayList<>();

	/**
	 * Indexed by tab. Each list is handed to that tab's ShopCourseListAdapter, so the code clears
	 * it and appends to it in place instead of replacing it.
	 */
	ArrayList<ShopAndCourseListEntity.ShopAndCourseEntity>[] lists = null; // 普通课程、私教课程的数据
	
	/** 当前的筛选分类 */
	int[] categorySelectPos;
	/** 当前的页码 */
	int[] curPage ;
	/** 是否刷新 */
	boolean[] isRefresh;
	/** 是否到底部 */
	boolean[] isEnd;
	/** 是否正在加载中 */
	boolean[] isLoading;
	
	/** 距离筛选项的左侧Adapter */
	CourseConditionLeftAdapter positionLeftAdapter;
	/** 距离筛选项的右侧Adapter */
	CourseConditionRightAdapter positionAdapter;
	/** 全部类别筛选项的Adapter */
	CourseConditionRightAdapter normalCategoryAdapter;
	/** 私教类别筛选项的Adapter */
	CourseConditionRightAdapter privateCategoryAdapter;
	/** 日期筛选项的Adapter */
	CourseConditionLeftAdapter dateAdapter;
	/**
	 * Right column of the date popup. It lists the dateHour labels, whose positions line up with
	 * the timespan values.
	 */
	CourseConditionRightAdapter dateHourAdapter;
	
	/**
	 * An entry stays null until its tab gets its first non-empty response; after that the same
	 * adapter is reused through notifyDataSetChanged.
	 */
	ShopCourseListAdapter[] adapters ;
	
	/** 普通课程和私教课程分页数量 */
	private final int NUM = 2;

	/**
	 * Left column of the shared popup. Its adapter and click listener are replaced each time the
	 * date or position header is tapped.
	 */
	private ListView leftListView;

	/**
	 * Right column of the shared popup. Every filter header rebinds its adapter and listener.
	 */
	private ListView rightListView;

	/**
	 * Raw "key=value&key=value" text from the intent. It is set to empty when the extra is absent,
	 * so every course is shown.
	 */
	private String query_param;
	
	/**
	 * Entry i is the title of tab i. It must stay the same length as NUM.
	 */
	private final int[] titleIds = { R.id.normalCourseTv, R.id.privateCourseTv };
	
	private final int[] dividerIds = { R.id.normalCourseDivider, R.id.privateCourseDivider };

	private TextView[] titleViews;

	private View[] dividerViews;
	
	/**
	 * Title color for the tab that is not selected; setPageSelect applies it.
	 */
	private int normalColor;

	private int selectColor;

	/**
	 * One inflated page layout per tab, served by ViewPagerAdapter.
	 */
	private View[] views; // 普通课程、私教课程的布局

	CustomListView[] listViews; // 普通课程、私教课程的数据列表

	View[] emptyViews; // 无数据提示

	View[] footerViews; // 正在加载数据
	
	/**
	 * Sent as query parameters by getCourseData. Values from query_param are Strings and values
	 * put by the code are numbers, so readers always compare through toString().
	 */
	HashMap<String, Object> params; // 筛选条件

	private ViewPager viewPager;

	/**
	 * Built once in initPop and reused by all three filter headers. Its dismiss listener restores
	 * the header arrows.
	 */
	PopupWindow pop;

	private View bottomDividerView;

	/**
	 * Screen width in pixels, used as the popup width.
	 */
	private int screenWidth;
	
	private RelativeLayout dateLayout, categoryLayout, positionLayout;

	ImageView dateImg, categoryImg, positionImg;
	
	ImageView datePopImg, categoryPopImg, positionPopImg; // 当前下拉的箭头

	TextView dateTv, categoryTv, positionTv; // 标题栏上的选项

	/**
	 * Made visible while the popup is open and hidden again in the dismiss listener.
	 */
	View floatView;

	/** 是否为附近（距离）筛选 */
	boolean isNear = true;

	/** 当前选中筛选项 */
	int selectIndex = -1;

	/**
	 * Offers to open the system location settings. It is built in setLayout and cancelled in
	 * onDestroy if it is still showing.
	 */
	private CustomAlertDialog alertDialog;

	/**
	 * Weekday names from R.array.week_array, read at dt.getWeekDay() - 1. date4j numbers weekdays
	 * 1 (Sunday) to 7, so a Monday (2) reads index 1.
	 */
	private String[] week;
	/**
	 * The tab on screen. Most per-tab methods read this field instead of taking a tab argument.
	 */
	int currentSelectPos = 0;

	ImageView	iv_map;

	/**
	 * Day label picked in the date column. It goes onto dateTv only once a time span is also
	 * picked.
	 */
	String selectDateStr;

	// 时间段筛选项
	private String[] dateHour = new String[] { "全天(06:00 - 22:00)","上午(06:00 - 11:00)", "中午(11:00 - 14:00)", "下午(14:00 - 18:30)",
			"晚上(18:30 - 22:00)" };
	private ArrayList<String> dateHourList = new ArrayList<>();


	/**
	 * Same order as dateHour, so one clicked position picks both the label and the value sent. For
	 * example, position 2 sends "11:00:00-14:00:00".
	 */
	String[] timespan = new String[] {"06:00:00-22:00:00","06:00:00-11:00:00","11:00:00-14:00:00","14:00:00-18:30:00","18:30:00-22:00:00"};

	/**
	 * Turns the view from -180 to 0 degrees around its centre over 500 ms, and fillAfter keeps the
	 * end state. Callers swap the background first, so the new arrow image turns into place.
	 */
	final void arrowRotate(View img) {
		RotateAnimation animation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		img.startAnimation(animation);
	}
	
	/**
	 * 获取类别的数据
	 */
	@SuppressWarnings("unchecked")
	private void getCategoryData() {
		// type=1 asks for normal-course categories. city_id is appended only when the session has
		// a city.
		String url = "trade/class/category?type=1";
		//拼接参数
		if(UserSession.getCity()!=null){
			url = url+"&city_id="+UserSession.getCityId();
		}
		SignedHttpClient.requestGet(url, new JsonResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String result = new String(response);
				CourseCategoryEntity entity = gson.fromJson(result,
						CourseCategoryEntity.class);
				// On code 200, a synthetic "全部类别" entry with id 0 is put first, so index 0 always
				// means every category. The server's categories follow it.
				if (entity.code == 200) {
					normalCategoryList = new ArrayList<>();
					CourseCategoryEntity.Category category = new CourseCategoryEntity.Category();
					category.id = 0;
					category.name = "全部类别";
					normalCategoryList.add(category);
					normalCategoryList.addAll(entity.data);
					String selectCategoryId = "";
					// Stays -1 unless an entry's id text equals the category in params, such as
					// "7" from query_param.
					int position = -1;
					if (params.containsKey("category")) {
						selectCategoryId = params.get("category").toString();
					}
					for (int i = 0; i < normalCategoryList.size(); i++) {
						normalCategoryString
								.add(normalCategoryList.get(i).name);
						if ((normalCategoryList.get(i).id + "")
								.equals(selectCategoryId)) {
							categoryTv
									.setText(normalCategoryList.get(i).name);
							position = i;
						}
					}
					// With no match, selection falls back to index 0. The header text changes only
					// while the normal tab is showing, so the private tab's header is left alone.
					if (position==-1) {
						if (currentSelectPos == 0) {
							categoryTv.setText(normalCategoryList
									.get(0).name);
						}
						position = 0;
					}
					// The adapter is created only here, so until this request succeeds
					// normalCategoryAdapter is null. onPageSelected checks normalCategoryList
					// before touching the adapter.
					normalCategoryAdapter = new CourseConditionRightAdapter(
							baseAct, normalCategoryString);
					normalCategoryAdapter.setSelectedPosition(position);
					// Remembered so that switching back to tab 0 restores this category into
					// params and the header.
					categorySelectPos[0] = position;
				} else {
					showToast(entity.msg);
				}
			}

			@Override
			public void onFailure(int statusCode) {
				showToast(com.android.ignite.R.string.data_error);
			}
		});
	}
	
	/**
	 * 获取课程的具体数据
	 */
	final void getCourseData() {
		// The tab that made the request; the callbacks below apply the response to it.
		final int currentSelectPos = this.currentSelectPos;
		// Allows only one request per tab at a time. The scroll listener checks the same flag
		// before asking for the next page.
		if (isLoading[currentSelectPos]) {
			return;
		}
		isLoading[currentSelectPos] = true;
		String url = "trade/class/courses";
		// Page and page size are written into the shared params map on every call. The count of 15
		// is the size that the end-of-list test compares against.
		params.put("page", curPage[currentSelectPos]);
		params.put("count", 15);
		SignedHttpClient.requestGetWithParamsDefault(url, params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(String response) {
						ShopAndCourseListEntity entity = gson.fromJson(
								response, ShopAndCourseListEntity.class);
						// An empty first page shows the empty view and greys out and disables the
						// map button, because goToMap centres on the first row. An empty later
						// page goes to the else branch instead, where it counts as the last page.
						if (entity.data.size() <= 0
								&& curPage[currentSelectPos] == 1) {
							emptyViews[currentSelectPos]
									.setVisibility(View.VISIBLE);
							iv_map.setBackgroundResource(R.drawable.ic_courselist_loc_normal);
							findView(R.id.map).setClickable(false);
						}else{
							iv_map.setBackgroundResource(R.drawable.ic_courselist_loc);
							findView(R.id.map).setClickable(true);
							emptyViews[currentSelectPos]
									.setVisibility(View.GONE);
							// A pull-to-refresh or a first page replaces the rows; any other page
							// is appended.
							if (isRefresh[currentSelectPos]
									|| curPage[currentSelectPos] == 1) {
								lists[currentSelectPos].clear();
							}
							// The footer is removed before deciding whether to add it back, so it
							// is never attached twice.
							if (listViews[currentSelectPos].getFooterViewsCount() > 0) {
								listViews[currentSelectPos]
										.removeFooterView(footerViews[currentSelectPos]);
							}
							// A short page is the last page. For example, 9 rows on page 3 set
							// isEnd, which stops further paging, and show no_more_data. A first
							// page of 9 rows ends without the toast.
							if (entity.data.size() < 15) {
								if (listViews[currentSelectPos]
										.getFooterViewsCount() > 0) {
									listViews[currentSelectPos]
											.removeFooterView(footerViews[currentSelectPos]);
								}
								isEnd[currentSelectPos] = true;
								if (curPage[currentSelectPos] > 1) {
									showToast(com.android.ignite.R.string.no_more_data);
								}
							} else {
								// A full page keeps the footer as a loading indicator for the next
								// page.
								listViews[currentSelectPos]
										.addFooterView(footerViews[currentSelectPos]);
							}
							lists[currentSelectPos].addAll(entity.data);
							if (adapters[currentSelectPos] == null) {
								adapters[currentSelectPos] = new ShopCourseListAdapter(
										baseAct, lists[currentSelectPos]);
								listViews[currentSelectPos]
										.setAdapter(adapters[currentSelectPos]);
							} else {
								adapters[currentSelectPos]
										.notifyDataSetChanged();
							}
							// A new first page jumps back to the top of the list.
							if (curPage[currentSelectPos] == 1) {
								listViews[currentSelectPos].setSelection(0);
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// Sets the flag again when the handler starts, alongside the one set
						// before the request.
						isLoading[currentSelectPos] = true;
					}

					@Override
					public void onFinish() {
						// Hides the loading dialog and clears the loading flag so a next page or
						// refresh can run. It also ends the pull-to-refresh animation if one was
						// running.
						super.onFinish();
						cancelDialog();
						isLoading[currentSelectPos] = false;
						if (isRefresh[currentSelectPos]) {
							isRefresh[currentSelectPos] = false;
							listViews[currentSelectPos].onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						// The loading flag is cleared in onFinish, not here.
						showToast(com.android.ignite.R.string.data_error);
					}
				});
	}
	
	/**
	 * 获取位置筛选数据
	 */
	private void getPositionData() {
		// Fetches the current city's areas on a background thread. An IOException becomes the
		// net_exception message and any other exception becomes data_error, and Result carries
		// either the area list or that message.
		AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result result = new Result();
				try {
					result.setResult(CityService.getAreas(UserSession
							.getCityId()));
				} catch (Exception e) {
					result.setSuccess(false);
					if (e instanceof IOException) {
						result.setResult(getString(R.string.net_exception));
					} else {
						result.setResult(getStr(R.string.data_error));
					}
					e.printStackTrace();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				// Skips all UI work if the activity is already finishing.
				if (!isFinishing()) {
					if (result.isSuccess()) {
						ArrayList<Area> areaList = (ArrayList<Area>) result
								.getResult();
						// Server areas are appended after the entries already in the field, so
						// index 0 stays the distance group added in findViews.
						CourseListActivity.this.areaList.addAll(areaList);
						for (int i = 0; i < areaList.size(); i++) {
							areaString.add(areaList.get(i).getName());
						}
						positionLeftAdapter = new CourseConditionLeftAdapter(
								baseAct, areaString);
						positionLeftAdapter.setSelectedPosition(0);
						if (CourseListActivity.this.areaList.size() > 0) {
							isNear = true;
							// Loads the distance choices into itemList and itemString for the
							// right column. A radius in params is then matched against the item
							// keys; failing that, an area_id in params is located through
							// initDefaultArea.
							getSecondCityData(0);
							positionAdapter = new CourseConditionRightAdapter(baseAct,itemString);
							positionAdapter.setSelectedPosition(0);

							if (params.containsKey("radius")) {
								for (int i = 0; i < itemList.size(); i++) {
									if (itemList.get(i).getId().toString()
											.equals(params.get("radius").toString())) {
										positionAdapter.setSelectedPosition(i);
										// Leaves onPostExecute as soon as the matching radius is
										// selected.
										return;
									}
								}
								positionAdapter.setSelectedPosition(0);
							} else if (params.containsKey("area_id")) {
								initDefaultArea(params.get("area_id").toString());
							}
						}
					} else {
						String msg = (String) result.getResult();
						showToast(msg);
					}
				}
			}

		};
		task.execute(new Void[0]);

	}
	
	/**
	 * 获取私人教练类别数据
	 */
	@SuppressWarnings("unchecked")
	private void getPrivateCategoryData() {

        // type=2 asks for private-coach categories. city_id is added the same way as for normal
        // categories.
        String url = "trade/class/category?type=2";
        //拼接参数
        if(UserSession.getCity()!=null){
            url = url+"&city_id="+UserSession.getCityId();
        }
		SignedHttpClient.requestGet(url,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(String response) {
						String result = new String(response);
						CourseCategoryEntity entity = gson.fromJson(result,
								CourseCategoryEntity.class);
						if (entity.code == 200) {
							privateCategoryList = new ArrayList<>();
							CourseCategoryEntity.Category category = new CourseCategoryEntity.Category();
							category.id = 0;
							category.name = "全部类别";
							privateCategoryList.add(category);
							privateCategoryList.addAll(entity.data);
							
							for (int i = 0; i < privateCategoryList.size(); i++) {
								privateCategoryString
										.add(privateCategoryList.get(i).name);
							}
							String selectCategoryId = "";
							if (params.containsKey("category")) {
								selectCategoryId = params
										.get("category").toString();
							}
							// The category in params is applied to this tab only when params type
							// is "2"; otherwise the private tab starts on index 0.
							if (params.containsKey("type")){
								if(params.get("type").toString().equals("2")) {
									int position = -1;
									for (int i = 0; i < privateCategoryList.size(); i++) {
										if ((privateCategoryList.get(i).id + "")
												.equals(selectCategoryId)) {
											categoryTv.setText(privateCategoryList.get(i).name);
											position = i;
										}
									}
									// With no match, selection falls back to index 0. The header
									// is set only if tab 0 is showing, because this branch runs
									// only when type is "2".
									if (position==-1) {
										if (currentSelectPos == 0) {
											categoryTv.setText(privateCategoryList.get(0).name);
										}
										position = 0;
									}
									privateCategoryAdapter = new CourseConditionRightAdapter(
											baseAct,
											privateCategoryString);
									privateCategoryAdapter.setSelectedPosition(position);
									categorySelectPos[1] = position;
								}else{
									privateCategoryAdapter = new CourseConditionRightAdapter(
											baseAct, privateCategoryString);
									privateCategoryAdapter.setSelectedPosition(0);
									categorySelectPos[1] = 0;
									// The header is changed only if the private tab is the one on
									// screen.
									if (currentSelectPos == 1) {
										categoryTv.setText(privateCategoryList.get(0).name);
									}
								}
							}else{
								privateCategoryAdapter = new CourseConditionRightAdapter(
										baseAct, privateCategoryString);
								privateCategoryAdapter.setSelectedPosition(0);
								categorySelectPos[1] = 0;
								if (currentSelectPos == 1) {
									categoryTv.setText(privateCategoryList.get(0).name);
								}
							}
						} else {
							showToast(entity.msg);
						}
					}

					@Override
					public void onFailure(int statusCode) {
						showToast(com.android.ignite.R.string.data_error);
					}
				});
	}

	/**
	 * 获取距离筛选的二级数据
	 * 
	 * @param cityPos
	 */
	final void getSecondCityData(int cityPos) {
		// Rebuilds itemList and itemString in place from the chosen area's JSON array of {key,
		// name} objects. positionAdapter is constructed over itemString, and the left-column click
		// calls notifyDataSetChanged after this runs.
		JSONArray jArray = areaList.get(cityPos).getAreas();
		itemList.clear();
		itemString.clear();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jo = jArray.optJSONObject(i);
			Item item = new Item();
			// optString returns an empty string for a missing key, so a malformed entry still adds
			// an item.
			item.setId(jo.optString("key"));
			item.setName(jo.optString("name"));
			itemList.add(item);
			itemString.add(item.getName());
		}
	}

	private void goToMap() {
		// Centres the map on the first row's shop coordinates. An empty list or a coordinate that
		// cannot be parsed is caught, and the map then opens without centre extras.
		Intent it = new Intent(baseAct,BaiduMapActivity.class);
		try
		{
			ShopAndCourseListEntity.ShopAndCourseEntity shopAndCourseEntity = lists[currentSelectPos].get(0);
			String lat = null;
			lat = shopAndCourseEntity.shop.lat;
			String lng = shopAndCourseEntity.shop.lng;
			it.putExtra("CENTER_LAT",Double.parseDouble(lat));
			it.putExtra("CENTER_LNG",Double.parseDouble(lng));
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// FROM is always "mark" on this path.
		it.putExtra("FROM","mark");
		startActivity(it);
	}

	/**
	 * 初始化日期数据
	 */
	private void initDays() {
		// current defaults to 1, so the date column highlights index 1 unless the date in params
		// equals one of the generated days. days = 6 with an inclusive loop gives seven days,
		// starting today.
		int current = 1;
		int todayIndex = 0;
		int days = 6;
		// The time-span column is rebuilt on each call, with "全天" (index 0) selected.
		dateHourList.clear();
		for (int i = 0; i < dateHour.length; i++) {
			dateHourList.add(dateHour[i]);
		}
		dateHourAdapter = new CourseConditionRightAdapter(
				baseAct, dateHourList);
		dateHourAdapter.setSelectedPosition(0);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日",Locale.getDefault());
		String current_day = sdf.format(new Date());
		String selectDate = DateUtil.curDateStr();

		String selectedDate = "";
		if(params!=null){
			if(params.containsKey("date")){
				selectedDate = params.get("date").toString();
			}
		}

		try {
			for (int i = 0; i <= days; i++) {
				Day day = new Day();
				day.timestamp = current_day;

				// Remembers which generated day equals the date already in params, and that index
				// becomes the highlighted row.
				if (!TextUtils.isEmpty(selectedDate) && selectedDate.equals(day.timestamp)) {
					current = i;
				}
				Date date = sdf.parse(current_day);
				DateTime dt = new DateTime(current_day);
				int weekDay = dt.getWeekDay() - 1;
				// When DateUtil.curDateStr() equals the generated day, that day is labelled today.
				// Because todayIndex starts at 0, index 1 is always labelled tomorrow, and the
				// rest are formatted as month and day.
				if (selectDate.equals(current_day)) {
					day.date = getString(R.string.today) + "      ";
					todayIndex = i;
				} else if (i == todayIndex + 1) {
					day.date = getString(R.string.tomorrow) + "      ";
				} else {
					day.date = sdf2.format(date);
				}
				day.week = week[weekDay];

				// Advances the date string by one day for the next pass, which parses it again
				// with sdf and DateTime.
				current_day = dt.plusDays(1).toString();
				dayList.add(day);
				dateString.add(day.date + "   " + day.week);
			}
			// Reached only if all seven days parse. An exception skips it and leaves dateAdapter
			// unset.
			dateAdapter = new CourseConditionLeftAdapter(
					baseAct, dateString);
			dateAdapter.setSelectedPosition(current);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the server areas for a sub-area whose key equals areaId, starting at index 1
	 * because index 0 holds the distance choices. The local itemList is only for this search. On a
	 * match it switches to area mode, loads that area into the field lists, selects both columns
	 * and sets positionTv; with no match, selection stays as the caller left it.
	 */
	final void initDefaultArea(String areaId) {
		boolean isFind = false;
		//先找地区的id
		for (int i = 1; i < areaList.size(); i++) {
			JSONArray jArray = areaList.get(i).getAreas();
			ArrayList<Item> itemList = new ArrayList<>();
			for (int j = 0; j < jArray.length(); j++) {
				JSONObject jo = jArray.optJSONObject(j);
				Item item = new Item();
				item.setId(jo.optString("key"));
				item.setName(jo.optString("name"));
				itemList.add(item);
			}
			// 遍历地区集合找到了相应的Id
			for (int j = 0; j < itemList.size(); j++) {
				Item item = itemList.get(j);
				if (areaId.equals(item.getId())) {
					// 默认选择找到的地区集合
					isNear = false;
					getSecondCityData(i);
					positionAdapter = new CourseConditionRightAdapter(baseAct,itemString);
					isFind = true;
					positionLeftAdapter.setSelectedPosition(i);
					positionAdapter.setSelectedPosition(j);
					positionTv.setText(item.getName());
					break;
				}
			}
			if (isFind) {
				break;
			}
		}
	}
	
	/**
	 * 初始化弹出的PopupWindow
	 */
	private void initPop() {
		// Builds the two-column filter popup once. It is screen-wide, its height comes from a
		// dimension resource, and it is focusable with a transparent background and outside touch
		// enabled so that a tap outside dismisses it.
		View popView = LayoutInflater.from(baseAct).inflate(
				R.layout.layout_course_condition_pop, null);
		leftListView = (ListView) ViewFinder.findViewCached(popView,
				R.id.leftListView);
		rightListView = (ListView) ViewFinder.findViewCached(popView,
				R.id.rightListView);
		pop = new PopupWindow(baseAct);
		pop.setContentView(popView);
		pop.setWidth(screenWidth);
		pop.setHeight((int) getResources().getDimension(
				R.dimen.course_condition_pop_height));
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
	}
	
	@Override
	protected void findViews() {
		dateTv = (TextView) findViewById(R.id.dateTv);
		categoryTv = (TextView) findViewById(R.id.categoryTv);
		positionTv = (TextView) findViewById(R.id.positionTv);
		datePopImg = (ImageView) findViewById(R.id.datePopArrow);
		categoryPopImg = (ImageView) findViewById(R.id.categoryPopArrow);
		positionPopImg = (ImageView) findViewById(R.id.positionPopArrow);
		dateImg = (ImageView) findViewById(R.id.dateImg);
		categoryImg = (ImageView) findViewById(R.id.caimg);
		positionImg = (ImageView) findViewById(R.id.paimg);
		iv_map = (ImageView) findView(R.id.iv_map);

		dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
		categoryLayout = (RelativeLayout) findViewById(R.id.categoryLayout);
		positionLayout = (RelativeLayout) findViewById(R.id.positionLayout);
		floatView = (View) findView(R.id.floatView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		LayoutInflater inflater = LayoutInflater.from(baseAct);
		// Every per-tab array is sized by NUM, and each slot i belongs to tab i.
		views = new View[NUM];
		emptyViews  = new View[NUM];
		footerViews = new View[NUM];
		listViews = new CustomListView[NUM];
		titleViews = new TextView[NUM];
		dividerViews = new View[NUM];
		curPage = new int[NUM];
		isRefresh = new boolean[NUM];
		isEnd = new boolean[NUM];
		isLoading = new boolean[NUM];
		// Java cannot create an array of a generic type, so this is a raw ArrayList array filled
		// with typed lists below.
		lists = new ArrayList[NUM];
		adapters = new ShopCourseListAdapter[NUM];
		categorySelectPos = new int[NUM];
		
		// Each tab gets its own inflated page, list view, empty view and footer view, and starts
		// on page 1 with category index 0.
		for (int i = 0; i < NUM; i++) {
			views[i] = inflater.inflate(R.layout.layout_course_page_content,
					null);
			listViews[i] = (CustomListView) ViewFinder.findViewCached(views[i],
					R.id.listView);
			emptyViews[i] = ViewFinder.findViewCached(views[i],R.id.emptyLayout);
			footerViews[i] = inflater.inflate(R.layout.layout_footerview, null);
			titleViews[i] = (TextView) findViewById(titleIds[i]);
			dividerViews[i] = (View) findViewById(dividerIds[i]);
			curPage[i] = 1;
			lists[i] = new ArrayList<>();
			categorySelectPos[i] = 0;
		}
		
		// The adapter is attached only after views is filled, because ViewPagerAdapter reads that
		// array directly.
		viewPager.setAdapter(new ViewPagerAdapter());
		
		// Acts on currentSelectPos, which is still 0 at this point.
		resetListView();
		
		bottomDividerView = findViewById(R.id.bottomDividerView);

		SimpleDateFormat sdf1 = new SimpleDateFormat("M月d日", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		// A date from params is checked by constructing a DateTime and is shown as month-day with
		// the weekday on a new line. Any parse failure is swallowed and leaves dateTv unchanged.
		if(params.containsKey("date")) {
			try {
				String date = params.get("date").toString();
				//日期格式验证
				DateTime dt = new DateTime(date);
				int weekDay = dt.getWeekDay() - 1;
				String today = sdf1.format(sdf2.parse(date));
				dateTv.setText(today + "\n" + week[weekDay]);
			}catch (Exception e){
			}
		}else {
			// With no date given, today's date is put into params so that the first request is for
			// today.
			String today = new DateTime(sdf2.format(new Date())).toString();
			params.put("date",today);

			try {
				DateTime dt = new DateTime(today);
				int weekDay = dt.getWeekDay() - 1;
				dateTv.setText("今天"+"\n"+week[weekDay]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The distance group is always the first area. Its items are radius choices keyed in
		// kilometres, and key "0" ("智能范围") is sent as a 5 km radius when clicked.
		Area area = new Area();
		area.setType(200);
		area.setName(getString(R.string.near_by));
		areaList.add(area);
		areaString.add(area.getName());
		

		JSONArray array = new JSONArray();
		area.setAreas(array);
		try {
			JSONObject obj = new JSONObject();
			obj.put("key", "0");
			obj.put("name", "智能范围");
			array.put(obj);
			
			obj = new JSONObject();
			obj.put("key", "0.5");
			obj.put("name", "500m");
			array.put(obj);
			
			obj = new JSONObject();
			obj.put("key", "1");
			obj.put("name", "1km");
			array.put(obj);

			obj = new JSONObject();
			obj.put("key", "2");
			obj.put("name", "2km");
			array.put(obj);

			obj = new JSONObject();
			obj.put("key", "5");
			obj.put("name", "5km");
			array.put(obj);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置列表
	 */
	final void reset() {
		isEnd[currentSelectPos] = false;
		isRefresh[currentSelectPos] = false;
		curPage[currentSelectPos] = 1;
		lists[currentSelectPos].clear();
		if (adapters[currentSelectPos] != null) {
			adapters[currentSelectPos].notifyDataSetChanged();
		}
		resetListView();
	}
	
	/**
	 * Drops the loading footer and puts the current tab back on page 1 with paging re-enabled.
	 * Rows are left alone; the next first page replaces them.
	 */
	final void resetListView(){
		if (listViews[currentSelectPos].getFooterViewsCount() > 0) {
			listViews[currentSelectPos]
					.removeFooterView(footerViews[currentSelectPos]);
		}
		curPage[currentSelectPos] = 1;
		isEnd[currentSelectPos] = false;
	}
	
	/**
	 * Pull-up loading is turned off, so paging is driven by the scroll listener. Pull-down refresh
	 * marks the tab as refreshing, which makes the next success replace its rows; resetListView
	 * and getCourseData act on the tab on screen.
	 */
	private void setListViewEvents() {
		for (int i = 0; i < NUM; i++) {
			final int index = i;
			listViews[i].setPullLoadEnable(false); // 不允许上拉
			listViews[i]
					.setCustomListViewListener(new CustomListView.ICustomListViewListener() {
						@Override
						public void onRefresh() {
							if (!isLoading[index]) {
								isRefresh[index] = true;
								resetListView();
								getCourseData();
							}
						}

						@Override
						public void onLoadMore() {
						}
					});

			listViews[i].setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Lists of 5 items or fewer never trigger paging.
					if (totalItemCount == 0 || totalItemCount <= 5) {
						return;
					}
					// When the last item is visible and the tab is neither loading nor finished,
					// the next page is requested. For example, scrolling to the bottom of a full
					// first page raises curPage from 1 to 2.
					if (!isLoading[index] 
							&& !isEnd[index]
							&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
						curPage[index]++; // 页数++
						getCourseData(); // 请求下一页数据
					}
				}
			});
		}
	}
	
	/**
	 * Records the tab, highlights its title and divider, and reloads it from page 1. Existing rows
	 * are kept until the first page's success handler clears them.
	 */
	final void setPageSelect(int position) {
		currentSelectPos = position;
		for (int i = 0; i < NUM; i++) {
			if (i == position) { // 普通、私教课程栏切换到选中状态
				titleViews[i].setTextColor(selectColor);
				dividerViews[i].setVisibility(View.VISIBLE);
			} else {
				titleViews[i].setTextColor(normalColor);
				dividerViews[i].setVisibility(View.GONE);
			}
		}
		showLoadingDialog();
		curPage[currentSelectPos] = 1; // 重置页数
		isEnd[currentSelectPos] = false;
		getCourseData();
	}

	@Override
	protected void initDatas() {
		showLoadingDialog();

		getPositionData();
		getCategoryData();
		getPrivateCategoryData();
		initDays();  // 日期和时间段筛选项

		if (params.containsKey("type")) {
			if (Integer.parseInt(params.get("type").toString()) == 2) {
				// If the page change listener also fires, the isLoading guard drops the second
				// request for the same tab while the first is running.
				viewPager.setCurrentItem(1);
				setPageSelect(1);
			} else {
				viewPager.setCurrentItem(0);
				params.put("type", 1);
				setPageSelect(0);
			}
		} else {
			params.put("type", 1);
			viewPager.setCurrentItem(0);
			setPageSelect(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is fully handled by onBack, and returning false stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack(); // 返回处理
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When AppUtils.debugEnabled is set, the flag is cleared and the activity finishes. Otherwise,
	 * if the intent's "from" is "notify", FragmentMainActivity is started with
	 * FLAG_ACTIVITY_CLEAR_TOP before this activity finishes.
	 */
	public void onBack() {
        if (AppUtils.debugEnabled) {
            AppUtils.debugEnabled = false;
			finish();
        } else {

			String from = getIntent().getStringExtra("from");
			if (!TextUtils.isEmpty(from) && from.equals("notify")) {
				Intent intent = new Intent(this,FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
            finish();
        }
	}

	@Override
	public void onClick(View v) {
		// The tab buttons only move the ViewPager; the page change listener then updates params
		// and reloads.
		switch (v.getId()) {
		case R.id.cancel:
			onBack();
			break;
		case R.id.normalCourseLayout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.privateCourseLayout:
			viewPager.setCurrentItem(1);
			break;
		case R.id.map:  //商家的地图
			goToMap();
			break;
		case R.id.dateLayout:
			// Only the tapped header shows its drop arrow; the dismiss listener hides all three.
			datePopImg.setVisibility(View.VISIBLE);
			categoryPopImg.setVisibility(View.GONE);
			positionPopImg.setVisibility(View.GONE);

			pop.showAsDropDown(bottomDividerView, 0, 0);
			pop.update();

			floatView.setVisibility(View.VISIBLE);

			leftListView.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.VISIBLE);

			// The date filter shows days on the left and time spans on the right. Both listeners
			// are re-registered on every open.
			leftListView.setAdapter(dateAdapter);
			rightListView.setAdapter(dateHourAdapter);

			leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Picking a day only stores the date and clears the time-span highlight. No
					// request is sent until a time span is picked.
					if (position < dayList.size()) {
						String timestamp = dayList.get(position).timestamp;
						params.put("date", timestamp);
							dateAdapter.setSelectedPosition(position);
							dateAdapter.notifyDataSetChanged();
							//保存选择的日期
							selectDateStr = dayList.get(position).date.trim()+"\n"+dayList.get(position).week;

							dateHourAdapter.setSelectedPosition(-1);
							dateHourAdapter.notifyDataSetChanged();

					}
				}
			});

			rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position < timespan.length) {

						params.put("timespan", timespan[position]);

						dateHourAdapter.setSelectedPosition(position);
						dateHourAdapter.notifyDataSetChanged();

						// If no day was picked while this popup was open, the existing date label
						// is kept.
						if(TextUtils.isEmpty(selectDateStr)){
							selectDateStr = dateTv.getText().toString();
						}

						dateTv.setText(selectDateStr);

						// Clears the tab before the new request so the first page for the new
						// filter replaces the old rows.
						reset();
						getCourseData();
						pop.dismiss();
					}
				}
			});


			// Shows the up arrow; selectIndex tells onDismiss which arrow to turn back.
			dateImg.setBackgroundResource(R.drawable.course_condition_arrow_up);
			arrowRotate(dateImg);
			selectIndex = 0;
			break;		
		case R.id.categoryLayout:
			datePopImg.setVisibility(View.GONE);
			categoryPopImg.setVisibility(View.VISIBLE);
			positionPopImg.setVisibility(View.GONE);
			
			pop.showAsDropDown(bottomDividerView, 0, 0);
			pop.update();
			
			floatView.setVisibility(View.VISIBLE);
			
			leftListView.setVisibility(View.GONE);
			rightListView.setVisibility(View.VISIBLE);
			// The category list depends on the tab: tab 0 uses the normal categories and tab 1 the
			// private ones.
			if (currentSelectPos == 0) {
				rightListView.setAdapter(normalCategoryAdapter);
				rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position < normalCategoryList.size()) {
							// Sends the category id; index 0 carries id 0, the "全部类别" entry.
							params.put("category",
									normalCategoryList.get(position).id);
							normalCategoryAdapter
									.setSelectedPosition(position);
							normalCategoryAdapter.notifyDataSetChanged();
							reset();
							getCourseData();
							pop.dismiss();
							categoryTv.setText(normalCategoryList
									.get(position).name);
							// Saved per tab so onPageSelected can restore it later.
							categorySelectPos[currentSelectPos] = position;
						}
					}
				});
			}else{
				rightListView.setAdapter(privateCategoryAdapter);
				rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position < privateCategoryList.size()) {
							params.put("category",
									privateCategoryList.get(position).id);
							privateCategoryAdapter
									.setSelectedPosition(position);
							privateCategoryAdapter.notifyDataSetChanged();
							reset();
							getCourseData();
							pop.dismiss();
							categoryTv.setText(privateCategoryList.get(position).name);
							categorySelectPos[currentSelectPos] = position;
						}
					
					}
				});
			}

			categoryImg.setBackgroundResource(R.drawable.course_condition_arrow_up);
			arrowRotate(categoryImg);
			selectIndex = 1;

			break;
		case R.id.positionLayout:
			datePopImg.setVisibility(View.GONE);
			categoryPopImg.setVisibility(View.GONE);
			positionPopImg.setVisibility(View.VISIBLE);
			
			pop.showAsDropDown(bottomDividerView, 0, 0);
			pop.update();
			
			floatView.setVisibility(View.VISIBLE);
			
			leftListView.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.VISIBLE);

			// Left column lists the areas, with the distance group first; right column lists the
			// choices of the selected area.
			leftListView.setAdapter(positionLeftAdapter);
			rightListView.setAdapter(positionAdapter);

			leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {  // 点击position
					// Index 0 switches to distance mode and any other index to area mode. The
					// right column is reloaded with no item highlighted, and no request is sent
					// yet.
					if (areaString.size() > 0) {
						isNear = position == 0;
						getSecondCityData(position);
						positionAdapter.setSelectedPosition(-1);
						positionAdapter.notifyDataSetChanged();

						positionLeftAdapter.setSelectedPosition(position);
						positionLeftAdapter.notifyDataSetChanged();
					}
				}
			});

			rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  // 距离筛选项
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position<itemList.size()){
						// In distance mode the session GPS coordinates and a radius are sent, and
						// any area_id is dropped. Key "0" becomes radius 5 and other keys are
						// parsed as floats, so "0.5" becomes 0.5. In area mode only area_id is
						// set.
						if(isNear){
							GPSInfo gpsInfo = UserSession.getGpsInfo();
							params.put("lng", gpsInfo.getLongitude());
							params.put("lat", gpsInfo.getLatitude());
							String key = itemList.get(position).getId();
							if(key.equals("0")){ // 智能范围
								params.put("radius", 5);
							}else{
								params.put("radius", Float.parseFloat(key));
							}
							if (params.containsKey("area_id")) {
								params.remove("area_id");
							}
						}else{
							params.put("area_id",
									itemList.get(position).getId());
						}
						positionTv.setText(itemList.get(position).getName());
						positionAdapter.setSelectedPosition(position);
						positionAdapter.notifyDataSetChanged();
						reset();
						getCourseData();
						pop.dismiss();
					} 
				}
			});

			positionImg.setBackgroundResource(R.drawable.course_condition_arrow_up);
			arrowRotate(positionImg);
			selectIndex = 2;

			break;
		}
	}
	
	@Override
	protected void setLayout() {
		// Reads the screen width for the popup, the two tab title colours and the weekday names
		// before the popup and params are built.
		setContentView(R.layout.activity_course_list);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				outMetrics);
		screenWidth = outMetrics.widthPixels;
		normalColor = getResourceColor(R.color.light_gray);
		selectColor = getResourceColor(R.color.orange);
		week = getResources().getStringArray(R.array.week_array);

		initPop();
		query_param = getIntent().getStringExtra("query_param");
		if (query_param==null) {
			query_param = "";   //显示全部课程
		}
		// params starts with the session city_id, and query_param pairs then override it. For
		// example, "type=2&category=7" stores "2" and "7" as Strings. Pieces without an "=" value
		// are skipped, and text after a second "=" is dropped.
		params = new HashMap<>();

		//default city_id
		params.put("city_id", UserSession.getCityId());
		String[] data = query_param.split("&");
		for (String str:data) {
			String[] param = str.split("=");
			if (param!=null&&param.length>1) {
				params.put(param[0],param[1]);
			}
		}

		alertDialog = new CustomAlertDialog(baseAct,
				CustomAlertDialog.DialogStyle.ALERT);
		alertDialog
				.setMessage(getStr(R.string.enable_gps_content))
				.setCustomTitle(
						getStr(R.string.enable_gps_title))
				.setPositiveButton(getStr(R.string.enable_gps_yes),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						})
				.setNegativeButton(getStr(R.string.enable_gps_no),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
	}
	
	@Override
	protected void setEvents() {
		// Every header and tab button routes to onClick, which switches on the view id.
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.map).setOnClickListener(this);
		findViewById(R.id.normalCourseLayout).setOnClickListener(this);
		findViewById(R.id.privateCourseLayout).setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		positionLayout.setOnClickListener(this);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Hides the overlay and the drop arrows, then rotates back the arrow named by
				// selectIndex (0 date, 1 category, 2 position). selectIndex returns to -1
				// afterwards.
				floatView.setVisibility(View.GONE);
				datePopImg.setVisibility(View.GONE);
				categoryPopImg.setVisibility(View.GONE);
				positionPopImg.setVisibility(View.GONE);
				switch (selectIndex) {
				case 0:
					dateImg.setBackgroundResource(R.drawable.course_condition_arrow);
					arrowRotate(dateImg);
					break;
				case 1:
					categoryImg.setBackgroundResource(R.drawable.course_condition_arrow);
					arrowRotate(categoryImg);
					break;
				case 2:
					positionImg.setBackgroundResource(R.drawable.course_condition_arrow);
					arrowRotate(positionImg);
					break;
				}
				selectIndex = -1;
			}
		});
		setListViewEvents();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Before reloading, the tab's type goes into params, and its remembered category
				// goes into params, the category adapter and the header. This is skipped while
				// that tab's category list has not loaded yet.
				if (position == 0) {
					params.put("type", 1);
					if (normalCategoryList!=null&&normalCategoryList.size()>0) {
						params.put("category",normalCategoryList.get(categorySelectPos[0]).id);
						normalCategoryAdapter.setSelectedPosition(categorySelectPos[0]);
						normalCategoryAdapter.notifyDataSetChanged();
						categoryTv.setText(normalCategoryList.get(categorySelectPos[0]).name);
					}
				}else{
					params.put("type", 2);
					if (privateCategoryList!=null&&privateCategoryList.size()>0) {
						params.put("category",privateCategoryList.get(categorySelectPos[1]).id);
						privateCategoryAdapter.setSelectedPosition(categorySelectPos[1]);
						privateCategoryAdapter.notifyDataSetChanged();
						categoryTv.setText(privateCategoryList.get(categorySelectPos[1]).name);
					}
				}
				
				// setPageSelect then reloads the new tab from page 1 using the updated params.
				setPageSelect(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Closes the GPS dialog if it is still showing when the activity is destroyed.
        if (alertDialog!=null&&alertDialog.isShowing()) {
            alertDialog.cancel();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Hides any loading dialog when the activity leaves the foreground.
        cancelDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Counts an analytics event each time the screen resumes with an intent whose "from" is
		// "notify".
		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from) && from.equals("notify")) {
			// 数据统计：从推送打开课程列表页面的次数
			MobclickAgent.onEvent(this, "push_open_courselist");
		}
	}
}
