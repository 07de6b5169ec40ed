/*
 * Shows course listings in two swipeable tabs, normal courses and private courses, filtered by
 * day, time range, category and location, and pages them in from the "trade/class/courses"
 * endpoint. One shared params map holds the whole query: the incoming "query_param" extra and the
 * city seed it, and every filter choice writes into it. The three header filters open one shared
 * popup whose two ListViews are rebound to date, category or area adapters. A confirming tap
 * updates params, resets the current tab's paging state and calls getCourseData. findViews reads
 * params built in setLayout, and setEvents relies on the popup and page views made in those two,
 * so their order matters.
 */
package com.android.ignite.course.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.adapter.CourseConditionLeftAdapter;
import com.android.ignite.adapter.CourseConditionRightAdapter;
import com.android.ignite.adapter.ShopAndCourseListAdapter;
import com.android.ignite.baidu.activity.BaiduMapActivity;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.bo.Area;
import com.android.ignite.course.entity.Item;
import com.android.ignite.course.server.AreaServer;
import com.android.ignite.customView.CustomListView;
import com.android.ignite.entity.CourseCategoryEntity;
import com.android.ignite.entity.CourseCategoryEntity.Category;
import com.android.ignite.entity.Day;
import com.android.ignite.entity.ShopAndCourseListEntity;
import com.android.ignite.entity.ShopAndCourseListEntity.ShopAndCourseEntity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.register.bo.Result;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.ViewHolder;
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

/**
 * Each tab keeps its own page view, list, adapter, page counter and loading flags in parallel
 * arrays indexed by tab position; currentSelectPos picks which set the filters and loads act on.
 */
public class CourseListActivity extends BaseActivity {

	private ImageView datePopImg, categoryPopImg, positionPopImg;
	private ImageView dateImg, categoryImg, positionImg;
	private RelativeLayout dateLayout, categoryLayout, positionLayout;
	private ListView leftListView, rightListView;
	private PopupWindow pop;
	private int screenWidth;
	private CourseConditionLeftAdapter dateAdapter;
	private CourseConditionRightAdapter dateHourAdapter, privateCategoryAdapter, normalCategoryAdapter, positionAdapter;
	private CourseConditionLeftAdapter positionLeftAdapter;

	private ViewPager viewPager;
	
	/**
	 * Every per-tab array is allocated with length NUM in findViews, and index i belongs to
	 * ViewPager page i.
	 */
	private CustomListView[] listViews;
	private View[] views, emptyViews, footerViews;
	private TextView[] titleViews;
	private View[] dividerViews;
	
	private View bottomDividerView;
	
	private ShopAndCourseListAdapter[] adapters;

	/** 是否在加载 */
	private boolean[] isRefresh, isEnd, isLoading;
	/** 当前页 */
	private int[] curPage;;
	/** 上拉加载 、下拉刷新 */
	private ArrayList<ShopAndCourseEntity>[] lists = null;
	/**
	 * Raw "key=value&key=value" string from the launching intent; setLayout splits it into params,
	 * and an absent extra becomes an empty string.
	 */
	private String query_param;
	/**
	 * Request query shared by every load: filters, paging ("page", "count"), "type" 1 or 2, and
	 * location keys ("lng"/"lat"/"radius" or "area_id") are all put here and sent as-is by
	 * getCourseData.
	 */
	private HashMap<String, Object> params;
	private TextView dateTv,  categoryTv, positionTv;
	/**
	 * Index 0 is always the local "nearby" entry built in findViews; server areas are appended
	 * after it by getPositionData.
	 */
	private ArrayList<Area> areaList = new ArrayList<Area>();
	/**
	 * Items of the area currently shown in the popup's right column, refilled by
	 * getSecondCityData; itemString holds their names in the same order.
	 */
	private ArrayList<Item> itemList = new ArrayList<Item>();
	private ArrayList<String> areaString = new ArrayList<String>();
	private ArrayList<String> itemString = new ArrayList<String>();
	private ArrayList<String> normalCategoryString = new ArrayList<String>();
	private ArrayList<String> privateCategoryString = new ArrayList<String>();
	private ArrayList<String> dateString = new ArrayList<String>();
	/**
	 * Seven Day entries starting today, in the same order as dateString, so a left-list position
	 * indexes both.
	 */
	private ArrayList<Day> dayList = new ArrayList<Day>();
	private ArrayList<Category> normalCategoryList;
	private ArrayList<Category> privateCategoryList;

	private int normalColor, selectColor;
	private CustomAlertDialog alertDialog;
	
	private String[] week;//周一\周二\周三\周四\周五\周六\周日
	/**
	 * Decides whether a right-column location tap sends GPS coordinates with a radius (true) or an
	 * area id (false).
	 */
	private boolean isNear = true;//默认为智能范围
	
	/**
	 * Which popup is open: 0 date, 1 category, 2 position, -1 none; onDismiss reads it to restore
	 * the right arrow and then clears it.
	 */
	private int selectIndex = -1;

    private final int NUM = 2;
    private final int[] titleIds= {R.id.normalCourseTv,R.id.privateCourseTv};
    private final int []dividerIds = {R.id.normalCourseDivider,R.id.privateCourseDivider};
    private int currentSelectPos = 0;//0表示普通课，1表示私教课
    /**
     * Remembers the chosen category row per tab so that swiping back to a tab restores its
     * category in params and in the header.
     */
    private int[] categorySelectPos;
    //时间
    private String[] dateHour = {"全天(06:00 - 22:00)", "上午(06:00 - 11:00)", "中午(11:00 - 14:00)", "下午(14:00 - 18:30)", "晚上(18:30 - 22:00)"};
    private ArrayList<String> dateHourList = new ArrayList<String>();

    /**
     * Parallel to dateHour: the label at index i maps to the request value at index i, e.g.
     * tapping "上午" (index 1) sends "06:00:00-11:00:00".
     */
    private String[] timespan = {"06:00:00-22:00:00", "06:00:00-11:00:00", "11:00:00-14:00:00", "14:00:00-18:30:00", "18:30:00-22:00:00"};
    /**
     * Label chosen on the date list, written to dateTv only once a time range is also tapped; it
     * is kept across popup openings.
     */
    private String selectDateStr;

	/**
	 * Measures the screen before initPop because the popup width is taken from screenWidth, then
	 * turns query_param into params.
	 */
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_course_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		normalColor = getResourceColor(R.color.light_gray);
		selectColor = getResourceColor(R.color.orange);
		week = getResources().getStringArray(R.array.week_array);
		initPop();
		
		
		query_param = getIntent().getStringExtra("query_param");
		if (query_param == null) {
			query_param = "";
		}
		params = new HashMap<String, Object>();
		params.put("city_id", Session.getCity_id());
		// Example: "type=2&category=5" gives type "2" and category "5" as strings; a piece without
		// "=" or with an empty value is skipped, and for "a=b=c" only "b" is kept.
		String[] array = query_param.split("&");
		for (String s : array) {
			String[] item_array = s.split("=");
			if (item_array != null && item_array.length > 1) {
				params.put(item_array[0], item_array[1]);
			}
		}
		
		// Alert offering to open the system location settings; the positive button dismisses it
		// and starts the settings screen, the negative one only dismisses it.
		alertDialog = new CustomAlertDialog(baseAct, CustomAlertDialog.DialogStyle.ALERT);
		alertDialog.setMessage(getStr(R.string.enable_gps_content))
				.setCustomTitle(getStr(R.string.enable_gps_title))
				.setPositiveButton(getStr(R.string.enable_gps_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						})
				.setNegativeButton(getStr(R.string.enable_gps_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
	}

	/**
	 * Builds the two ViewPager pages and their per-tab state, then fills the date header and the
	 * local nearby area, both of which depend on params from setLayout.
	 */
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

		dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
		categoryLayout = (RelativeLayout) findViewById(R.id.categoryLayout);
		positionLayout = (RelativeLayout) findViewById(R.id.positionLayout);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		
		/**创建页面数据**/
		LayoutInflater inflater = LayoutInflater.from(baseAct);
		views = new View[NUM];
		emptyViews = new View[NUM];
		footerViews = new View[NUM];
		listViews = new CustomListView[NUM];
		titleViews = new TextView[NUM];
		dividerViews = new View[NUM];
		curPage = new int[NUM];
		isRefresh = new boolean[NUM];
		isEnd = new boolean[NUM];
		isLoading = new boolean[NUM];
		lists = new ArrayList[NUM];
		adapters = new ShopAndCourseListAdapter[NUM];
		categorySelectPos = new int[NUM];
		// Both pages inflate the same content layout; the footer is a separate view added and
		// removed by the paging code, and every tab starts on page 1.
		for (int i = 0; i < NUM; i++) {
			views[i] = inflater.inflate(R.layout.layout_course_page_content, null);
			listViews[i] = ViewHolder.get(views[i], R.id.listView);
			emptyViews[i] = ViewHolder.get(views[i], R.id.emptyLayout);
			footerViews[i] = inflater.inflate(R.layout.layout_footerview, null);
			titleViews[i] = (TextView) findViewById(titleIds[i]);
			dividerViews[i] = findViewById(dividerIds[i]);
			curPage[i] = 1;
			lists[i] = new ArrayList<ShopAndCourseEntity>();
			categorySelectPos[i] = 0;
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// currentSelectPos is still 0 here, so only the first tab is reset.
		resetListView();
		
		bottomDividerView = findViewById(R.id.bottomDividerView);

		SimpleDateFormat sdf = new SimpleDateFormat("M月d日",Locale.getDefault());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		// A date passed in is shown as "M月d日" plus its weekday; getWeekDay() minus one is the
		// index into week, and any parse failure leaves the header text unchanged.
		if (params.containsKey("date")) {
			try {
				String current_date = params.get("date").toString();
				int week_index = new DateTime(current_date).getWeekDay() - 1;
				String day = sdf.format(sdf1.parse(current_date));
				dateTv.setText(day + "\n" + week[week_index]);
			} catch (Exception e) {
			}
		} else {
			// With no date passed in, today's date is stored so the request and initDays both have
			// a "date" to work from.
			String today = new DateTime(sdf1.format(new Date())).toString();
			params.put("date", today);
			try {
				int week_index = new DateTime(today).getWeekDay() - 1;
				dateTv.setText("今天" + "\n" + week[week_index]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//初始化区域
		Area rangeArea = new Area();
		// Local nearby entry placed at areaList index 0; its sub-items use keys read as
		// kilometres, e.g. "0.5" labelled 500m, and key "0" means smart range.
		rangeArea.setType(200);
		rangeArea.setName(getString(R.string.near_by));
		areaList.add(rangeArea);
		areaString.add(rangeArea.getName());
		JSONArray rangeArray = new JSONArray();
		rangeArea.setAreas(rangeArray);
		try {
			JSONObject jo = new JSONObject();
			jo.put("key", "0");
			jo.put("name", "智能范围");
			rangeArray.put(jo);
			jo = new JSONObject();
			jo.put("key", "0.5");
			jo.put("name", "500m");
			rangeArray.put(jo);
			jo = new JSONObject();
			jo.put("key", "1");
			jo.put("name", "1km");
			rangeArray.put(jo);
			jo = new JSONObject();
			jo.put("key", "2");
			jo.put("name", "2km");
			rangeArray.put(jo);
			jo = new JSONObject();
			jo.put("key", "5");
			jo.put("name", "5km");
			rangeArray.put(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records an analytics event each time the screen resumes after being opened from a
	 * notification, i.e. the "from" extra equals "notify".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String from = getIntent().getStringExtra("from");
		if(!TextUtils.isEmpty(from) && from.equals("notify")){
			MobclickAgent.onEvent(this, "push_open_courselist");
		}
	}
	
	/**
	 * Prepares the current tab for a fresh page-1 load by dropping its footer and clearing the end
	 * flag; it does not clear the list.
	 */
	private void resetListView(){
		if(listViews[currentSelectPos].getFooterViewsCount() > 0){
			listViews[currentSelectPos].removeFooterView(footerViews[currentSelectPos]);
		}
		curPage[currentSelectPos] = 1;
		isEnd[currentSelectPos] = false;
	}

	/**
	 * Wires the header buttons to onClick, the popup dismiss handling, per-list pull and scroll
	 * paging, and tab swipes.
	 */
	@Override
	protected void setEvents() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.map).setOnClickListener(this);
		findViewById(R.id.normalCourseLayout).setOnClickListener(this);
		findViewById(R.id.privateCourseLayout).setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		positionLayout.setOnClickListener(this);

		// Runs for every popup close, whether by a selection or an outside tap: undims the page,
		// hides the pointer images and flips back the arrow of the header that opened it.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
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

				default:
					break;
				}
				selectIndex = -1;
			}
		});
		
		setListViewEvents();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//这里表示左滑切换到普通课，否则私教课
				if(position == 0){
					// Swiping sets "type" to 1 or 2 and restores that tab's saved category into
					// params, the adapter and the header; the category is skipped if that tab's
					// list has not loaded yet.
					params.put("type", 1);
					//分类名
					if(normalCategoryList != null && normalCategoryList.size() > 0){
						params.put("category", normalCategoryList.get(categorySelectPos[0]).id);
						normalCategoryAdapter.setSelectPos(categorySelectPos[0]);
						normalCategoryAdapter.notifyDataSetChanged();
						categoryTv.setText(normalCategoryList.get(categorySelectPos[0]).name);
					}
				}else{
					params.put("type", 2);
					if(privateCategoryList != null && privateCategoryList.size() > 0){
						params.put("category", privateCategoryList.get(categorySelectPos[1]).id);
						privateCategoryAdapter.setSelectPos(categorySelectPos[1]);
						privateCategoryAdapter.notifyDataSetChanged();
						categoryTv.setText(privateCategoryList.get(categorySelectPos[1]).name);
					}
				}
				// setPageSelect then reloads page 1 of the newly shown tab with the updated
				// params.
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
	
	/**
	 * Starts the area and both category loads in the background, builds the date list, then picks
	 * the starting tab from a passed "type"; any value other than 2 is treated as 1.
	 */
	@Override
	protected void initDatas() {
		showLoadingDialog();
		getPositionData();//获取区域信息
		getCategoryData();//获取课程类型信息
		getPrivateCategoryData();//获取课程类型信息
		initDays();
		//默认选择的是普通课，如果传递的参数是私教课则选择私教课
		if(params.containsKey("type")){
			// parseInt on toString works whether "type" is the String from query_param or an
			// Integer; a non-numeric value throws here.
			if(Integer.parseInt(params.get("type").toString()) == 2){
				viewPager.setCurrentItem(1);
				setPageSelect(1);
			}else{
				viewPager.setCurrentItem(0);
				params.put("type", 1);
				setPageSelect(0);
			}
		}else{
			params.put("type", 1);
			viewPager.setCurrentItem(0);
			setPageSelect(0);
		}
	}
	
	/**
	 * Makes index the current tab, highlights its title and divider, and loads its page 1; while a
	 * request for that tab is in flight, getCourseData sends nothing.
	 */
	private void setPageSelect(int index){
		currentSelectPos = index;
		for(int i = 0; i < NUM; i++){
			if(i == index){
				titleViews[i].setTextColor(selectColor);
				dividerViews[i].setVisibility(View.VISIBLE);
			}else{
				titleViews[i].setTextColor(normalColor);
				dividerViews[i].setVisibility(View.GONE);
			}
		}
		showLoadingDialog();
		curPage[index] = 1;
		getCourseData();
	}
	
	/**
	 * index is captured per loop pass so each list's listener reads its own tab's flags, while
	 * resetListView and getCourseData act on the current tab.
	 */
	private void setListViewEvents(){
		for(int i = 0; i < NUM; i++){
			final int index = i;
			listViews[index].setCustomListViewListener(new CustomListView.ICustomListViewListener() {
				@Override
				public void onRefresh() {
					if (isLoading[index] == false) {
						isRefresh[index] = true;
						resetListView();
						getCourseData();
					}
				}
			});
			listViews[index].setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Loads the next page only when more than 5 rows exist, no request is running,
					// the last page has not been seen, and the last row is visible (first +
					// visible == total).
					if (totalItemCount != 0) {
						if(totalItemCount > 5){
							if(isLoading[index] == false && isEnd[index] == false && (firstVisibleItem + visibleItemCount == totalItemCount)){
								curPage[index]++;
								getCourseData();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sends one page request for the current tab unless one is already running; isLoading is set
	 * before the call, and onFinish clears it whatever the outcome.
	 */
	private void getCourseData() {
		final int currentSelectPos = this.currentSelectPos;
		if (isLoading[currentSelectPos] == false) {
			isLoading[currentSelectPos] = true;
			// Page size is fixed at 20, and onSuccess treats any shorter page as the last one.
			params.put("page", curPage[currentSelectPos]);
			params.put("count", 20);
			MyAsyncHttpClient.get("trade/class/courses", params,
					new BaseAHRHandler() {

						// These callbacks use the tab that was current when the request was
						// sent, so a tab switch in between does not redirect their bookkeeping.
						@Override
						public void onStart() {
							super.onStart();
							isLoading[currentSelectPos] = true;
						}

						@Override
						public void onFinish() {
							super.onFinish();
							cancelDialog();
							isLoading[currentSelectPos] = false;
							if (isRefresh[currentSelectPos]) {
								isRefresh[currentSelectPos] = false;
								listViews[currentSelectPos]
										.onRefreshComplete();
							}
						}

						@Override
						public void onSuccess(String data) {
							String json = (new String(data));
							ShopAndCourseListEntity entity = gson.fromJson(json, ShopAndCourseListEntity.class);
							// An empty first page only shows the empty view; otherwise the rows
							// are added below.
							if(entity.data.size() <= 0 && curPage[currentSelectPos] == 1){
								emptyViews[currentSelectPos].setVisibility(View.VISIBLE);
							}else{
								emptyViews[currentSelectPos].setVisibility(View.GONE);
								// A refresh or page-1 load replaces the rows, while later pages
								// append to them.
								if (isRefresh[currentSelectPos] || curPage[currentSelectPos] == 1) {
									lists[currentSelectPos].clear();
								}
								// The footer is removed first and added again only for a full
								// page, so at most one footer is attached.
								if(listViews[currentSelectPos].getFooterViewsCount() > 0){
									listViews[currentSelectPos].removeFooterView(footerViews[currentSelectPos]);
								}
								// Example: page 1 returns 20 rows, so the footer is added; page 2
								// returns 7, so isEnd is set, the "no more data" toast shows, and
								// scrolling stops requesting.
								if (entity.data.size() < 20) {//最后一页
									if(listViews[currentSelectPos].getFooterViewsCount() > 0){
										listViews[currentSelectPos].removeFooterView(footerViews[currentSelectPos]);
									}
									isEnd[currentSelectPos] = true;
									if (curPage[currentSelectPos] > 1) {
										showToast(R.string.no_more_data);
									}
								}else{
									listViews[currentSelectPos].addFooterView(footerViews[currentSelectPos]);
								}
								lists[currentSelectPos].addAll(entity.data);
								// The adapter is created on the first non-empty result and bound
								// to this tab's list object, which later loads fill in place
								// before calling notifyDataSetChanged.
								if (adapters[currentSelectPos] == null){
									adapters[currentSelectPos] = new ShopAndCourseListAdapter(baseAct, lists[currentSelectPos]);
									listViews[currentSelectPos].setAdapter(adapters[currentSelectPos]);
								} else {
									adapters[currentSelectPos].notifyDataSetChanged();
								}
								// After a page-1 load the list jumps back to the top, so a changed
								// filter does not leave it scrolled partway.
								if (curPage[currentSelectPos] == 1) {
									listViews[currentSelectPos].setSelection(0);
								}
							}
						}

						@Override
						public void onFailure(int code) {
							showToast(R.string.data_error);
						}
					});
		}
	}

	/**
	 * Only the current tab's page is faded, e.g. 0.1 while a popup is open and 1 after it closes;
	 * the window itself is not dimmed.
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		views[currentSelectPos].setAlpha(bgAlpha);
	}

	
	/**
	 * Builds seven consecutive days from today as "yyyy-MM-dd" timestamps and labels them for the
	 * date popup's left list; the right list holds the five time ranges with the first
	 * preselected.
	 */
	private void initDays() {
		dateHourList.clear();
		for(int i = 0; i < dateHour.length; i++){
			dateHourList.add(dateHour[i]);
		}
		dateHourAdapter = new CourseConditionRightAdapter(baseAct, dateHourList);
		dateHourAdapter.setSelectPos(0);
		// Row 1 stays selected unless one of the seven timestamps equals params' "date", in which
		// case that row is selected instead.
		int defaultSelectPos = 1;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日",Locale.getDefault());
		
		String current_date = sdf1.format(new Date());
		String today = DateUtil.curDateStr();
		
		String defaultDate = "";
		if(params != null && params.containsKey("date")){
			defaultDate = params.get("date").toString();
		}
		try {
			int todayIndex = 0;
			for(int i = 0; i < 7; i++){
				Day day = new Day();
				day.timestamp = current_date;
				if(!TextUtils.isEmpty(defaultDate) && defaultDate.equals(day.timestamp)){
					defaultSelectPos = i;
				}
				Date date = sdf1.parse(current_date);
				
				DateTime dateAndTime = new DateTime(current_date);
				//星期几
				int week_index = dateAndTime.getWeekDay() - 1;
				// Today's row gets the today label and the row after it the tomorrow label; the
				// trailing spaces pad the label and are trimmed again when copied to the header.
				if(today.equals(current_date)){
					//今日
					day.date = getString(R.string.today) + "      ";
					todayIndex = i;
				}else if(i == todayIndex + 1){
					//明天
					day.date = getString(R.string.tomorrow) + "      ";
				}else{
					day.date =  sdf2.format(date);
				}
				day.week = week[week_index];
				// Each pass moves current_date forward by one day with date4j, so the seven
				// timestamps are consecutive.
				current_date = dateAndTime.plusDays(1).toString();
				dayList.add(day);
				dateString.add(day.date+ "   " + day.week);
			}
			// Any parse failure in the loop is only logged, and then dateAdapter is never created.
			dateAdapter = new CourseConditionLeftAdapter(baseAct, dateString);
			dateAdapter.setSelectPos(defaultSelectPos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * Loads normal-course categories (type=1) for the session city, puts an "all categories" row
	 * with id 0 first, and preselects the category passed in params.
	 */
	private void getCategoryData() {
		String url = "trade/class/category?type=1";//普通课种类为1
		if(Session.getCity() != null){
			url += ("&city_id=" + Session.getCity_id());
		}
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {
			
			@Override
			public void onSuccess(String data) {
				String json = (new String(data));
				CourseCategoryEntity entity = gson.fromJson(json, CourseCategoryEntity.class);
				// Any response code other than 200 shows the server message, and this tab's
				// category list stays null.
				if (entity.code != 200) {
					showToast(entity.msg);
				} else {
					normalCategoryList = new ArrayList<Category>();
					Category tempEntity = new Category();
					tempEntity.id = 0;
					tempEntity.name = "全部类别";
					normalCategoryList.add(tempEntity);
					normalCategoryList.addAll(entity.data);
					
					String defaultCategoryId = "";
					if(params.containsKey("category")){
						defaultCategoryId = params.get("category").toString();
					}
					int defaultPos = -1;
					
					// Ids are compared as strings, e.g. params category "5" with ids [0, 3, 5]
					// selects row 2; with no match, row 0 is used and the header is set only while
					// the normal tab is shown.
					for(int i = 0; i < normalCategoryList.size(); i++){
						normalCategoryString.add(normalCategoryList.get(i).name);
						if((normalCategoryList.get(i).id + "").equals(defaultCategoryId)){
							defaultPos = i;
							categoryTv.setText(normalCategoryList.get(i).name);
						}
					}
					if(defaultPos == -1){
						defaultPos = 0;
						if(currentSelectPos == 0){
							categoryTv.setText(normalCategoryList.get(0).name);
						}
					}
					normalCategoryAdapter = new CourseConditionRightAdapter(baseAct, normalCategoryString);
					normalCategoryAdapter.setSelectPos(defaultPos);
					categorySelectPos[0] = defaultPos;
				}
			}
			
			@Override
			public void onFailure(int code) {
				showToast(R.string.data_error);
			}
		});
	}
	
	/**
	 * Same as getCategoryData for private courses (type=2), except that the passed category is
	 * matched only when the requested type is private.
	 */
	private void getPrivateCategoryData() {
		String url = "trade/class/category?type=2";//私教课种类为2
		if(Session.getCity() != null){
			url += ("&city_id=" + Session.getCity_id());
		}
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {
			
			@Override
			public void onSuccess(String data) {
				String json = (new String(data));
				CourseCategoryEntity entity = gson.fromJson(json, CourseCategoryEntity.class);
				if (entity.code != 200) {
					showToast(entity.msg);
				} else {
					privateCategoryList = new ArrayList<Category>();
					Category tempEntity = new Category();
					tempEntity.id = 0;
					tempEntity.name = "全部类别";
					privateCategoryList.add(tempEntity);
					privateCategoryList.addAll(entity.data);
					
					for(int i = 0; i < privateCategoryList.size(); i++){
						privateCategoryString.add(privateCategoryList.get(i).name);
					}
					
					String defaultCategoryId = "";
					if(params.containsKey("category")){
						defaultCategoryId = params.get("category").toString();
					}
					// "type" may be an Integer put by this class or a String from query_param;
					// toString lets both compare with "2".
					int defaultPos = -1;
					//只在默认为私教课且已经设置了课程类型的情况下设置分类
					if(params.containsKey("type") && params.get("type").toString().equals("2")){
						for(int i = 0; i < privateCategoryList.size(); i++){
							if((privateCategoryList.get(i).id + "").equals(defaultCategoryId)){
								defaultPos = i;
								categoryTv.setText(privateCategoryList.get(i).name);
							}
						}
						if(defaultPos == -1){
							defaultPos = 0;
							if(currentSelectPos == 1){
								categoryTv.setText(privateCategoryList.get(0).name);
							}
						}
						privateCategoryAdapter = new CourseConditionRightAdapter(baseAct, privateCategoryString);
						privateCategoryAdapter.setSelectPos(defaultPos);
						categorySelectPos[1] = defaultPos;
					}else{
						privateCategoryAdapter = new CourseConditionRightAdapter(baseAct, privateCategoryString);
						privateCategoryAdapter.setSelectPos(0);
						categorySelectPos[1] = 0;
						if(currentSelectPos == 1){
							categoryTv.setText(privateCategoryList.get(0).name);
						}
					}
				}
			}
			
			@Override
			public void onFailure(int code) {
				showToast(R.string.data_error);
			}
		});
	}

	/**
	 * Loads the city's trade areas on a background thread and, on the main thread, appends them
	 * after the nearby entry, builds both position adapters and applies any radius or area_id
	 * passed in.
	 */
	private void getPositionData() {
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result result = new Result();
				try {
					int city_id = Session.getCity_id();
					result.setResult(AreaServer.getTradeAreaAreas(city_id));
				} catch (Exception e) {
					result.setSuccess(false);
					// The failure message depends on the exception: network I/O errors get the
					// network message, and anything else gets the generic data error.
					if (e instanceof IOException) {
						String message_text = getString(R.string.net_exception);
						result.setResult(message_text);
					}else{
						result.setResult(getStr(R.string.data_error));
					}
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				// A result that arrives after the activity started finishing is dropped, so no
				// views or adapters are touched.
				if(isFinishing()){
					return;
				}
				if (result.isSuccess()) {
					ArrayList<Area> areas = (ArrayList<Area>) result.getResult();
					areaList.addAll(areas);
					for(int i = 0; i < areas.size(); i++){
						areaString.add(areas.get(i).getName());
					}
					positionLeftAdapter = new CourseConditionLeftAdapter(baseAct, areaString);
					positionLeftAdapter.setSelectPos(0);
					if(areaList.size() > 0){
						//默认选择智能范围
						isNear = true;
						// The right column starts with the nearby radius choices, because areaList
						// index 0 is the local entry.
						getSecondCityData(0);
						positionAdapter = new CourseConditionRightAdapter(baseAct, itemString);
						positionAdapter.setSelectPos(0);
						// A passed radius is matched against the item keys as strings, e.g. "2"
						// selects the 2km row; when a radius is present, area_id is never checked.
						if(params.containsKey("radius")){
							for(int i = 0; i < itemList.size(); i++){
								if(itemList.get(i).getId().toString().equals(params.get("radius").toString())){
									positionAdapter.setSelectPos(i);
									return;
								}
							}
							positionAdapter.setSelectPos(0);
							return;
						}
						if(params.containsKey("area_id")){
							initDefaultArea(params.get("area_id").toString());
						}
					}
				} else {
					String msg_text = (String) result.getResult();
					showToast(msg_text);
				}
			}
		}.execute();
	}

	/**
	 * Finds which server area contains areaId, starting at index 1 to skip nearby, and on the
	 * first match loads that area into the right column and selects both rows and the header text.
	 */
	private void initDefaultArea(String areaId) {
		//从1开始，因为0是和附近的数据相对应
		for(int i = 1; i < areaList.size(); i++){
			Area area = areaList.get(i);
			JSONArray array = area.getAreas();
			ArrayList<Item> tempList = new ArrayList<Item>();
			for (int k = 0; k < array.length(); k++) {
				JSONObject jo = array.optJSONObject(k);
				Item item = new Item();
				item.setId(jo.optString("key"));
				item.setName(jo.optString("name"));
				tempList.add(item);
			}
			for(int j = 0; j < tempList.size(); j++){
				Item item = tempList.get(j);
				if(areaId .equals(item.getId())){
					//虽然此位置与区域列表数据位置虽然不对应，但是直接调用getSecondCityData使用areaList而非使用tempList
					isNear = false;
					getSecondCityData(i);
					// A new right adapter is built over itemString after getSecondCityData has
					// refilled it for area i.
					positionAdapter = new CourseConditionRightAdapter(baseAct, itemString);
					positionLeftAdapter.setSelectPos(i);
					positionAdapter.setSelectPos(j);
					positionTv.setText(item.getName());
					return;
				}
			}
		}
	}

	/**
	 * Replaces itemList and itemString in place with the sub-items of areaList[index], in the same
	 * order, so a right-column position indexes both.
	 */
	private void getSecondCityData(int index) {
		Area area = areaList.get(index);
		JSONArray array = area.getAreas();
		itemList.clear();
		itemString.clear();
		for (int k = 0; k < array.length(); k++) {
			JSONObject jo = array.optJSONObject(k);
			Item item = new Item();
			item.setId(jo.optString("key"));
			item.setName(jo.optString("name"));
			itemList.add(item);
			itemString.add(item.getName());
		}
	}

	/**
	 * Builds the single popup shared by all three filters: full screen width, fixed height, and
	 * two lists whose adapters and click listeners onClick swaps in each time.
	 */
	private void initPop() {
		View popView = LayoutInflater.from(baseAct).inflate(R.layout.layout_course_condition_pop, null);
		leftListView = ViewHolder.get(popView, R.id.leftListView);
		rightListView = ViewHolder.get(popView, R.id.rightListView);

		pop = new PopupWindow(baseAct);
		pop.setContentView(popView);
		pop.setWidth(screenWidth);
		pop.setHeight((int) getResources().getDimension(R.dimen.course_condition_pop_height));
		// Focusable and outside-touchable together with a background drawable let a tap outside or
		// the back key close the popup, which then runs the dismiss listener.
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
	}

	/**
	 * Closes the loading dialog when the screen leaves the foreground so it is not left showing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		cancelDialog();
	}

	/**
	 * Tab titles switch pages through the ViewPager so onPageSelected does the reload, while each
	 * filter header shows the shared popup under bottomDividerView and rebinds its lists.
	 */
	@Override
	public void onClick(View v) {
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
		case R.id.map:
			goToMap();
			break;
		case R.id.dateLayout:
			datePopImg.setVisibility(View.VISIBLE);
			categoryPopImg.setVisibility(View.GONE);
			positionPopImg.setVisibility(View.GONE);
			pop.showAsDropDown(bottomDividerView, 0, 0);
			pop.update();
			setBackgroundAlpha(0.1f);
			leftListView.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.VISIBLE);
			leftListView.setAdapter(dateAdapter);
			rightListView.setAdapter(dateHourAdapter);
			// Picking a day only stores the date and clears the time highlight; nothing reloads
			// until a time range is tapped.
			leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position < dayList.size()){
						String date = dayList.get(position).timestamp;
						params.put("date", date);
						dateAdapter.setSelectPos(position);
						dateAdapter.notifyDataSetChanged();
						selectDateStr = dayList.get(position).date.trim() + "\n" + dayList.get(position).week;
						dateHourAdapter.setSelectPos(-1);
						dateHourAdapter.notifyDataSetChanged();
					}
				}
			});
			// Example: tapping day row 2 and then time row 3 sends that day's timestamp with
			// "14:00:00-18:30:00"; if no day was tapped, the header keeps its current text.
			rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position < timespan.length){
						params.put("timespan", timespan[position]);
						dateHourAdapter.setSelectPos(position);
						dateHourAdapter.notifyDataSetChanged();
						if(TextUtils.isEmpty(selectDateStr)){
							selectDateStr = dateTv.getText().toString();
						}
						dateTv.setText(selectDateStr);
						reset();
						getCourseData();
						pop.dismiss();
					}
				}
			});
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
			setBackgroundAlpha(0.1f);

			leftListView.setVisibility(View.GONE);
			rightListView.setVisibility(View.VISIBLE);
			// The category list shown depends on the current tab, and a tap saves the row in
			// categorySelectPos so a swipe back can restore it.
			if(currentSelectPos == 0){
				rightListView.setAdapter(normalCategoryAdapter);
				rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(position < normalCategoryList.size()){
							params.put("category",normalCategoryList.get(position).id);
							normalCategoryAdapter.setSelectPos(position);
							normalCategoryAdapter.notifyDataSetChanged();
							reset();
							getCourseData();
							pop.dismiss();
							categoryTv.setText(normalCategoryList.get(position).name);
							categorySelectPos[currentSelectPos] = position;
						}
					}
				});
			}else{
				rightListView.setAdapter(privateCategoryAdapter);
				rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(position < privateCategoryList.size()){
							params.put("category",privateCategoryList.get(position).id);
							privateCategoryAdapter.setSelectPos(position);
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
			setBackgroundAlpha(0.1f);

			leftListView.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.VISIBLE);
			leftListView.setAdapter(positionLeftAdapter);
			rightListView.setAdapter(positionAdapter);
			// Left taps switch the right column to the chosen area's items and clear its
			// highlight; row 0 is the nearby list, so isNear follows it.
			leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (areaString.size() > 0) {
						if (position == 0) {
							// 智能距离
							isNear = true;
						} else {
							isNear = false;
						}
						getSecondCityData(position);
						positionAdapter.setSelectPos(-1);
						positionAdapter.notifyDataSetChanged();

						positionLeftAdapter.setSelectPos(position);
						positionLeftAdapter.notifyDataSetChanged();
					}
				}
			});
			rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// In nearby mode the request carries the session GPS position with a radius in
					// km, where key "0" becomes 5 and "0.5" becomes 0.5f, and any area_id is
					// removed; otherwise the item key is sent as area_id.
					if (position < itemList.size()) {
						if (isNear == true) {
							// 附近
							GPSInfo gpsInfo = Session.getGpsInfo();
							params.put("lng", gpsInfo.getLongitude());
							params.put("lat", gpsInfo.getLatitude());
							String areaId =itemList.get(position).getId();
							if(areaId.equals("0")){
								//智能范围
								params.put("radius", 5);
							}else{
								params.put("radius", Float.parseFloat(areaId));
							}
							if (params.containsKey("area_id")) {
								params.remove("area_id");
							}
						} else {
							params.put("area_id",itemList.get(position).getId());
						}
						positionTv.setText(itemList.get(position).getName());
						positionAdapter.setSelectPos(position);
						positionAdapter.notifyDataSetChanged();
						reset();
						getCourseData();
						pop.dismiss();
					}
				}
			});
			positionImg
					.setBackgroundResource(R.drawable.course_condition_arrow_up);
			arrowRotate(positionImg);
			selectIndex = 2;
			break;
		}
	}

	/**
	 * The back key goes through onBack instead of the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Leaving after a web-view jump clears that flag; leaving a screen opened from a notification
	 * first brings up the main activity with CLEAR_TOP, so the user lands there instead of
	 * exiting.
	 */
	public void onBack() {
		if(ConfigUtil.ISJUMPFROMWEBVIEW){
			ConfigUtil.ISJUMPFROMWEBVIEW = false;
			finish();
		} else {
			String from = getIntent().getStringExtra("from");
			if(!TextUtils.isEmpty(from) && from.equals("notify")){
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			  
				startActivity(intent);
			}
			finish();
		}
	}
	
	/**
	 * Spins the view from -180° to 0° about its centre over 500 ms and holds the end state, so the
	 * freshly set arrow image turns into place.
	 */
	private void arrowRotate(View view) {
		RotateAnimation rotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}
	
	/**
	 * Clears the current tab's rows and paging flags and refreshes its adapter so the old results
	 * vanish before the new filtered page 1 is requested.
	 */
	private void reset(){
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
	 * Opens the map screen centred on the first listed shop; if the list is empty or its
	 * coordinates fail to parse, the exception is logged and the map opens without a centre.
	 */
	private void goToMap() {
		Intent intent = new Intent(baseAct, BaiduMapActivity.class);
		try {
			ShopAndCourseEntity shopAndCourseEntity = lists[currentSelectPos].get(0);
			String lat = shopAndCourseEntity.shop.lat;
			String lng = shopAndCourseEntity.shop.lng;
			intent.putExtra("CENTER_LAT", Double.parseDouble(lat));
			intent.putExtra("CENTER_LNG",
					Double.parseDouble(lng));
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("FROM", "mark");
		startActivity(intent);
	}
	
	/**
	 * Serves the two pre-inflated page views and uses each view itself as its page key, which
	 * isViewFromObject checks by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
				return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views[position]);
			return views[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (views.length > position) {
				container.removeView(views[position]);
			}
		}
	}

	/**
	 * Cancels the location-settings alert if it is still showing when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
	}
}
