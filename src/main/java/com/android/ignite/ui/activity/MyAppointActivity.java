/*
 * Shows the user's appointments on two swipeable pages, index 0 for "active" and index 1 for
 * "inactive". Each page has its own list, footer, empty view, page counter and loading flags, held
 * in parallel arrays of size NUM. Tapping a title or swiping calls setPageSelect, which recolors
 * the titles and loads the first data when that page has no rows. Pull-to-refresh and scrolling to
 * the bottom go through getAppointData, which requests for currentSelectPos and captures it so the
 * reply lands on the page that asked. A red dot on the second title follows the NoticeManager
 * count and is cleared when that page is shown.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.AppointListAdapter;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.model.entity.AppointListEntity;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAppointActivity extends BaseActivity {
	/**
	 * Number of pages; every per-page array below is sized by it and indexed 0 for active, 1 for
	 * inactive.
	 */
	private final int NUM = 2;
	private ViewPager viewPager;
	private View[] views;
	private View[] emptyViews;
	private View[] footerViews;
	private CustomListView[] listViews;
	private View []dividerViews;
	private TextView []titleViews;
	
	private boolean[] isRefresh;// 是否刷新
	private boolean[] isEnd;// 是否到底了
	private boolean[] isLoading;
	private int []curPage;
	private ArrayList<AppointListEntity.AppointEntity>[] lists = null;
	/**
	 * One map reused for every request: lat and lng are set once in setLayout, and status, page
	 * and count are overwritten before each call.
	 */
	private HashMap<String, Object> params;
	private AppointListAdapter[] adapters;
	
	private int selectColor;
	private int normalColor;
	/**
	 * Title and divider ids in page order, matched by index to titleViews and dividerViews.
	 */
	private final int []titleIds = new int[]{
		R.id.appointedTv, R.id.endTv
	};
	private final int []dividerIds = new int[]{
		R.id.appointedDivider, R.id.endDivider
	};
	private int currentSelectPos = 0;
	private View endAppointRedDot;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_appoint);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		normalColor = getResourceColor(R.color.light_gray);
		selectColor = getResourceColor(R.color.orange);
		
		params = new HashMap<String, Object>();
		GPSInfo gpsInfo = Session.getGpsInfo();
		if (gpsInfo != null) {
			double lat = gpsInfo.getLatitude();
			double lng = gpsInfo.getLongitude();
			// A coordinate equal to 0 is treated as absent and left out of the request.
			if (lat != 0) {
				params.put("lat", lat);
			}
			if (lng != 0) {
				params.put("lng", lng);
			}
		}
	}

	@Override
	protected void findViews() {
		endAppointRedDot = findView(R.id.end_appoint_red_dot);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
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
		adapters = new AppointListAdapter[NUM];
		// Each page gets its own inflated copy of the same layout, so listView, emptyLayout and
		// goAppointTv are looked up inside views[i] rather than in the Activity.
		for (int i = 0; i < NUM; i++) {
			views[i] = inflater.inflate(R.layout.layout_appoint_page_content, null);
			
			listViews[i] = (CustomListView)ViewFinder.findViewCached(views[i], R.id.listView);
			emptyViews[i] = ViewFinder.findViewCached(views[i], R.id.emptyLayout);
			
			footerViews[i] = inflater.inflate(R.layout.layout_footerview, null);
			
			// Titles and dividers come from the Activity layout, unlike the page content.
			titleViews[i] = (TextView) findViewById(titleIds[i]);
			dividerViews[i] = findViewById(dividerIds[i]);
			
			curPage[i] = 1;
			lists[i] = new ArrayList<AppointListEntity.AppointEntity>();
			
			ViewFinder.findViewCached(views[i], R.id.goAppointTv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转到首页
					Config.putCache("TO_FRAGMENT_HOME", true);
					baseAct.finish();
				}
			});
		}
		
		// The adapter needs the views filled in above, and resetListView indexes listViews, so
		// both calls must come after the loop.
		viewPager.setAdapter(new ViewPagerAdapter());
		resetListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume so the red dot follows a count that may change while this
		// screen is hidden.
		initAppointRedDot();
	}
	
	private void initAppointRedDot() {
		int need_dp = NoticeManager.getNoticeManager().getNeedDianping();
		if (need_dp > 0) { // 显示红点
			endAppointRedDot.setVisibility(View.VISIBLE);
		} else {
			endAppointRedDot.setVisibility(View.GONE);
		}
	}
	
	private void resetListView() {
		// Works only on the selected page: it removes that page's footer and rewinds it to page 1
		// with paging enabled again.
		if (listViews[currentSelectPos].getFooterViewsCount() > 0) {
			listViews[currentSelectPos].removeFooterView(footerViews[currentSelectPos]);
		}
		curPage[currentSelectPos] = 1;
		isEnd[currentSelectPos] = false;
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.appointedLayout).setOnClickListener(this);
		findViewById(R.id.endLayout).setOnClickListener(this);
		setListViewEvents();
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setPageSelect(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initDatas() {
		showLoadingDialog();
		// Selecting page 0 starts its first load because its list begins empty.
		setPageSelect(0);
	}
	
	private void setPageSelect(int index) {
		currentSelectPos = index;
		for (int i = 0; i < NUM; i++) {
			if (i == index) {
				titleViews[i].setTextColor(selectColor);
				dividerViews[i].setVisibility(View.VISIBLE);
			}else {
				titleViews[i].setTextColor(normalColor);
				dividerViews[i].setVisibility(View.GONE);
			}
		}
		// A page that already holds rows keeps them when revisited; only an empty page reloads
		// from page 1.
		if (lists[index] == null || lists[index].size() <= 0) {
			// 加载数据
			showLoadingDialog();
			curPage[index] = 1;
			getAppointData();
		}
		
		// Zeroing the count before initAppointRedDot hides the dot at once.
		if (index == 1) {
			//看了已结束的约 清空红点
			NoticeManager.getNoticeManager().setNeedDianping(0);
			initAppointRedDot();
		}
	}
	
	private void setListViewEvents() {
		for (int i = 0; i < NUM; i++) {
			// Copy of the loop index for the listeners to capture, so each one checks its own
			// page's flags.
			final int index = i;
			listViews[index].setCustomListViewListener(new CustomListView.ICustomListViewListener() {
				
				@Override
				public void onRefresh() {
					// The reset and the request both act through currentSelectPos, the page being
					// shown.
					if (!isLoading[index]) {
						isRefresh[index] = true;
						resetListView();
						getAppointData();
					}
				}
			});
			listViews[index].setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Starts the next page once the last row is visible, e.g. 15 first visible
					// plus 6 visible equals 21 total; isEnd stops this after a short page.
					if(totalItemCount != 0 && totalItemCount > 5 
							&& !isLoading[index] && !isEnd[index] 
							&& firstVisibleItem + visibleItemCount == totalItemCount) {
						curPage[index]++;
						getAppointData();
					}
				}
			});
		}
	}
	
	private void getAppointData() {
		// The local copy shadows the field, so switching pages later does not redirect this
		// request's callbacks to the other page.
		final int currentSelectPos = this.currentSelectPos;
		// Blocks a second request for the same page while one is in flight; the other page can
		// still load at the same time.
		if (!isLoading[currentSelectPos]) {
			
			isLoading[currentSelectPos] = true;
			String status;
			if (currentSelectPos == 0) {
				status = "active";
			}else {
				status = "inactive";
			}
			params.put("status", status);
			// e.g. scrolling the inactive page to its second page sends status "inactive", page 2,
			// count 20.
			params.put("page", curPage[currentSelectPos]);
			params.put("count", 20);
			final String statusName = status;
			MyAsyncHttpClient.get("trade/appoint/query", params, new BaseAHRHandler() {
				@Override
				public void onStart() {
					super.onStart();
					isLoading[currentSelectPos] = true;
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					cancelDialog();
					// Cleared when the request finishes, so the next scroll or refresh can load
					// again.
					isLoading[currentSelectPos] = false;
					if (isRefresh[currentSelectPos]) {
						isRefresh[currentSelectPos] = false;
						listViews[currentSelectPos].onRefreshComplete();
					}
				}
				
				@Override
				public void onSuccess(String data) {
					String json = new String(data);
					AppointListEntity entity = gson.fromJson(json, AppointListEntity.class);
					// A non-200 code shows the server's message and leaves the rows untouched.
					if (entity.code != 200) {
						showToast(entity.msg);
					} else {
						// An empty first page clears the rows, shows the empty layout and returns.
						if (entity.data.size() <= 0 && curPage[currentSelectPos] == 1) {
							lists[currentSelectPos].clear();
							if (adapters[currentSelectPos] != null) {
								adapters[currentSelectPos].notifyDataSetChanged();
							}
							emptyViews[currentSelectPos].setVisibility(View.VISIBLE);
							return ;
						} else {
							emptyViews[currentSelectPos].setVisibility(View.GONE);
						}
						
						// Page 1 or a refresh replaces the rows; later pages append to them.
						if (isRefresh[currentSelectPos] || curPage[currentSelectPos] == 1) {
							lists[currentSelectPos].clear();
						}
						
						// The footer is removed first and added back only when more pages may
						// follow, so at most one copy stays attached.
						if (listViews[currentSelectPos].getFooterViewsCount() > 0) {
							listViews[currentSelectPos].removeFooterView(footerViews[currentSelectPos]);
						}
						
						if(entity.data.size() < 20) {
						}
						// A full page of 20 rows means more may follow; a shorter page ends
						// paging, and past page 1 it also shows the no-more-data toast, e.g. 7
						// rows on page 3.
						boolean more = entity.data.size() >= 20;
						if (!more) {
							if (more) {
								listViews[currentSelectPos].removeFooterView(footerViews[currentSelectPos]);
							}
							isEnd[currentSelectPos] = true;
							if (curPage[currentSelectPos] > 1) {
								showToast(R.string.no_more_data);
							}
						} else {
							listViews[currentSelectPos].addFooterView(footerViews[currentSelectPos]);
						}
						lists[currentSelectPos].addAll(entity.data);
						// The adapter is created on the first non-empty reply and given the status
						// string once; later replies only notify it that the shared list changed.
						if (adapters[currentSelectPos] == null) {
							adapters[currentSelectPos] = new AppointListAdapter(baseAct, lists[currentSelectPos]);
							adapters[currentSelectPos].setStatus(statusName);
							listViews[currentSelectPos].setAdapter(adapters[currentSelectPos]);
						}else {
							adapters[currentSelectPos].notifyDataSetChanged();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			baseAct.finish();
			break;
		// Title taps change the pager item, which reaches setPageSelect through onPageSelected.
		case R.id.appointedLayout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.endLayout:
			viewPager.setCurrentItem(1);
			break;
		case R.id.map:
			if (lists[currentSelectPos] == null || lists[currentSelectPos].size() <= 0) {
				return;
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Pages are the prebuilt views array, so each page keeps its list and state when the pager
	 * removes it and adds it back.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 0 carry APPOINT_ID and score; matching rows on the current page
		// get comment_status 0 and the new score, and the list is redrawn.
		if (requestCode == 0) { // 评论过的约
			if (resultCode == RESULT_OK) {
				int id = data.getIntExtra("APPOINT_ID", -1);
				// -1 is the default when no APPOINT_ID extra was sent, and in that case nothing is
				// updated.
				if (id != -1) {
					int score = data.getIntExtra("score", 0);
					if (lists[currentSelectPos] != null) {
						for (int i = 0; i < lists[currentSelectPos].size(); i++) {
							AppointListEntity.AppointEntity entity = lists[currentSelectPos].get(i);
							if (entity.id == id) {
								entity.comment_status = 0;
								entity.myscore = score;
								if (adapters[currentSelectPos] != null) {
									adapters[currentSelectPos].notifyDataSetChanged();
								}
							}
						}
					}
				}
				
			}
		}
	}
}
