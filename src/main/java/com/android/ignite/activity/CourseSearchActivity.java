/*
 * Searches courses by keyword and pages the results into a pull-to-refresh list. Pressing Enter
 * resets paging and empties the list, then getSearchData sends the page and keyword through the
 * parameter map built in setLayout. Scrolling to the bottom bumps curPage and calls it again, and
 * pull-to-refresh sets isRefresh so the next response replaces the list instead of adding to it.
 * isLoading stops overlapping requests, and isEnd stops paging once a page comes back with fewer
 * than 20 items. When started with FROM "add_course", tapping a course returns it to the caller as
 * the result instead of opening its detail screen.
 */
package com.android.ignite.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.ignite.R;
import com.android.ignite.adapter.CourseListAdapter;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.customView.CustomListView;
import com.android.ignite.entity.CourseListEntity;
import com.android.ignite.util.KeyBoardUtils;
import com.android.ignite.util.Session;

import java.util.ArrayList;
import java.util.HashMap;

//课程搜索界面
public class CourseSearchActivity extends BaseActivity{
	
	public static final int REQUEST_CODE = 355 ;
	private CustomListView listView;
	private EditText searchEt;//关键字输入
	private ArrayList<CourseListEntity.CourseEntity> list;//数据

	/**
	 * Request parameters shared by every search; "page" and "keyword" are overwritten on each
	 * call, and the rest are fixed here in setLayout.
	 */
	private HashMap<String, Object> map = null;
	private boolean isRefresh;//是否刷新
	private String keywords;
	private View delete;
	private CourseListAdapter adapter;
	private View footerView;
	/**
	 * One-based page index: reset to 1 for a new search or refresh, raised on scroll-to-bottom,
	 * and lowered again when a request fails.
	 */
	private int curPage = 1;//当前页
	/**
	 * True from request start until onFinish; while set, getSearchData does nothing and scrolling
	 * cannot queue another page.
	 */
	private boolean isLoading;
	/**
	 * Set once a page returns fewer than 20 items, which stops further scroll loading until the
	 * next reset.
	 */
	private boolean isEnd;
	private View emptyLayout;
	/**
	 * Value of the FROM extra; "add_course" switches the screen to picking a course for the
	 * caller.
	 */
	private String from;
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_search_course);
		list = new ArrayList<CourseListEntity.CourseEntity>();
		map = new HashMap<String, Object>();
		map.put("city_id", Session.getCity_id());
		// Page size of 20, matching the check in onSuccess where a shorter page marks the end of
		// the results.
		map.put("count", 20);
		map.put("type", 0);
		map.put("area_id", Session.getCity_id());//坐标,城市id
		GPSInfo gps = Session.getGpsInfo();
		// Location is sent only when Session has GPS info; otherwise lng and lat are left out of
		// the request.
		if (gps != null) {
			map.put("lng", gps.getLongitude());
			map.put("lat", gps.getLatitude());
		}
		from = this.getIntent().getStringExtra("FROM");
	}

	@Override
	protected void findViews() {
		searchEt = (EditText) findViewById(R.id.searchEt);
		if(!TextUtils.isEmpty(from) && from.equals("add_course")){
			searchEt.setHint("搜索课程");
		}
		listView = (CustomListView)findViewById(R.id.listView);
		delete = findViewById(R.id.delete);
		emptyLayout = findViewById(R.id.emptyLayout);
		// 设置底部
		footerView = LayoutInflater.from(baseAct).inflate(
				R.layout.layout_footerview, null);
		resetListView();
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.cancel).setOnClickListener(this);
		delete.setOnClickListener(this);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps keywords in step with the trimmed text on every edit, so the Enter handler
				// and later page loads use what is typed now.
				String msg = searchEt.getText().toString().trim();
				keywords = msg;
				if (!TextUtils.isEmpty(msg)) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		searchEt.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (TextUtils.isEmpty(keywords)) {
						showCenterToast("请输入搜索关键字");
					} else {
						KeyBoardUtils.closeKeybord(searchEt, baseAct);
						// A new search starts again from page 1 and clears old rows at once,
						// before the request returns.
						curPage = 1;
						isEnd = false;
						list.clear();
						if (adapter != null) adapter.notifyDataSetChanged();
						showProgressDialog("正在努力搜索...");
						getSearchData();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it as usual.
				return false;
			}
		});
		
		listView.setCustomListViewListener(new CustomListView.ICustomListViewListener() {
			@Override
			public void onRefresh() {
				// isRefresh makes onSuccess clear the list before adding page 1, and makes
				// onFinish end the refresh animation.
				isRefresh = true;
				resetListView();
				getSearchData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only when the last row is visible, more than 5 rows exist, no request
				// is running, the end has not been reached, and the list already has data.
				if (totalItemCount != 0 && totalItemCount > 5 && !isLoading && !isEnd && list.size() > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {// 判断滚动到底部
					curPage++;
					getSearchData();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of list indices: position 1 maps to list.get(0).
				if (position - 1 < list.size()) {
					CourseListEntity.CourseEntity entity = list.get(position - 1);
					if(!TextUtils.isEmpty(from) && from.equals("add_course")){
						Intent data = CourseSearchActivity.this.getIntent();
						data.putExtra("DATA", entity);
						baseAct.setResult(Activity.RESULT_OK, data);
						finish();
					}else{
						Intent intent = new Intent(getBaseContext(),
								CourseDetailActivity.class);
						intent.putExtra("ID", entity.course_class_id);
						startActivity(intent);
					}
					
				}
			}
		});
	}
	
	
	private void resetListView(){
		curPage = 1;
		isEnd = false;
	}

	@Override
	protected void initDatas() {
	}
	
	/**
	 * Sends one page request unless one is already running; the response decides the empty view,
	 * the footer, isEnd and how rows are added to list.
	 */
	private void getSearchData(){
		if (!isLoading) {
			isLoading = true;
			map.put("page", curPage);
			map.put("keyword", keywords);
			MyAsyncHttpClient.get("trade/class/query", map, new BaseAHRHandler(){
				@Override
				public void onSuccess(String data) {
					String json = new String(data);
					CourseListEntity entity = gson.fromJson(json,
							CourseListEntity.class);
					// A code other than 200 only shows the server message and leaves the list
					// unchanged.
					if(entity.code != 200 ){
						showToast(entity.msg);
					}else{
						// An empty first page shows the empty layout. An empty later page takes
						// the else branch: size 0 is below 20, so isEnd is set and "no more data"
						// is shown.
						if(entity.data.size() <= 0 && curPage == 1){//没有数据
							emptyLayout.setVisibility(View.VISIBLE);
						}else{
							emptyLayout.setVisibility(View.GONE);
							if(isRefresh)list.clear();
							// The footer is always removed first and added back only for a full
							// page, so at most one footer is attached.
							if (listView.getFooterViewsCount() > 0)listView.removeFooterView(footerView);//底部加载
							// For example, 20 items add the footer and allow more paging, while 13
							// items set isEnd.
							if(entity.data.size() < 20){
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footerView);
								}
								isEnd = true;
								if(curPage > 1)showToast(R.string.no_more_data);
							}else{
								listView.addFooterView(footerView);
							}
							list.addAll(entity.data);
							if(adapter == null){
								adapter = new CourseListAdapter(baseAct, list);
								adapter.setIsSearch(true);
								if(!TextUtils.isEmpty(from) && from.equals("add_course")){
									adapter.setIsAddCourse(true);
								}
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
							
							// Scrolls back to the top only for a first page.
							if(curPage == 1)listView.setSelection(0);
						}
					}
				}
				
				@Override
				public void onStart() {
					super.onStart();
					isLoading = true;
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					cancelDialog();
					isLoading = false;
					if(isRefresh){
						isRefresh = false;
						listView.onRefreshComplete();
					}
				}
				
				@Override
				public void onExcepton(String data) {
					super.onExcepton(data);
					// Steps back a page so the next scroll asks for the same page again; page 1 is
					// never lowered below 1.
					if (curPage > 1) curPage--;
				}
				
				@Override
				public void onFailure(int code) {
					if (curPage > 1) curPage--;
					showToast(R.string.data_error);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Hides the soft keyboard whenever the screen leaves the foreground.
		 KeyBoardUtils.closeKeybord(searchEt, baseAct);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Clearing the text fires onTextChanged, which empties keywords and hides this delete
			// button.
			searchEt.setText("");
			break;
		case R.id.cancel:
			baseAct.finish();
			break;
		default:
			break;
		}
	}

}
