/*
 * Runs a course search screen. Typing stores the trimmed text in keywords and shows or hides the
 * clear button. Enter resets paging, empties the list and requests page 1 from "trade/class/query"
 * using the parameter map built in setLayout. Each response is appended to one shared list that
 * backs an adapter created on the first non-empty page. Scrolling to the last row loads the next
 * page, and pull-to-refresh reloads page 1 in place of the old rows. isLoading blocks overlapping
 * requests, and isEnd stops paging after a short page.
 */
package com.android.ignite.ui.activity;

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
import com.android.ignite.adapter.CourseListAdapter2;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseSearchActivity extends BaseActivity {

	CustomListView listView;
	View delete;
	EditText searchEt;
	CourseListAdapter2 adapter;
	ArrayList<CourseListEntity.CourseEntity> list;
	View emptyLayout;
	/**
	 * isLoading is true while a request is in flight, isRefresh makes the next successful response
	 * replace the list instead of appending, and isEnd is set once a page returns fewer than 15
	 * items.
	 */
	boolean isLoading, isRefresh, isEnd;
	String keywords, from;
	View footerView;
	/**
	 * Built once in setLayout and reused for every request; only "page" and "keyword" are
	 * overwritten per call.
	 */
	private HashMap<String, Object> map = null;
	/**
	 * 1-based page number; scrolling raises it before the request, and failures lower it again
	 * when it is above 1.
	 */
	int curPage = 1;
	public static final int REQUEST_CODE = 0x163;

	@Override
	protected void findViews() {
		searchEt = (EditText) findViewById(R.id.searchEt);
		// Depends on from having been read from the intent in setLayout; with FROM "add_course"
		// the screen picks a course for the caller.
		if (!TextUtils.isEmpty(from) && from.equals("add_course")) {
			searchEt.setHint("搜索课程");
		}
		listView = (CustomListView) findViewById(R.id.listView);
		delete = findViewById(R.id.delete);
		emptyLayout = findViewById(R.id.emptyLayout);
		footerView = LayoutInflater.from(baseAct).inflate(
				R.layout.layout_footerview, null);
		resetListView();
	}

	@Override
	protected void initDatas() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			baseAct.finish();
			break;

		case R.id.delete:
			searchEt.setText("");
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//隐藏键盘
		KeyboardUtils.hideKeyboard(searchEt, baseAct);
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.cancel).setOnClickListener(this);
		delete.setOnClickListener(this);
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The Enter handler reads this field rather than the widget, so it must stay in
				// step with every edit.
				keywords = searchEt.getText().toString().trim();
				if (!TextUtils.isEmpty(keywords)) {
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
				// 回车键触发搜索
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if(TextUtils.isEmpty(keywords)){
						showCenterToast("请输入搜索关键字");
					}else{
						KeyboardUtils.hideKeyboard(searchEt,baseAct);
						// Paging is reset and the old rows cleared before the request, so page 1
						// results are not appended after stale ones.
						resetListView();
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						showProgressDialog("正在努力搜索...");
						getSearchData();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it.
				return false;
			}
		});

		// Paging is driven by the scroll listener below, not by the list's own pull-up loading.
		listView.setPullLoadEnable(false);
		listView
				.setCustomListViewListener(new CustomListView.ICustomListViewListener() {

					@Override
					public void onRefresh() {
						// isRefresh makes onSuccess clear the list before adding page 1, so
						// refreshed rows replace the old ones rather than duplicating them.
						isRefresh = true;
						resetListView();
						getSearchData();
					}
					@Override
					public void onLoadMore() {
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
				// Pages only when more than 5 rows exist, no request is running, the end has not
				// been reached and data exists. For example, first visible 10 plus 6 visible rows
				// equals a total of 16, which triggers the next page.
				if (totalItemCount != 0 && totalItemCount > 5 && !isLoading
						&& !isEnd && list.size() > 0) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						curPage++;
						getSearchData();
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long arg3) {
				// Adapter positions run one ahead of list indexes. This check keeps the footer
				// row, whose position is past the data, from indexing the list.
				if(position - 1 <list.size()){
					CourseListEntity.CourseEntity item = list.get(position-1);
					if (!TextUtils.isEmpty(from) && from.equals("add_course")) {
						// The launching intent is reused as the result, carrying the chosen course
						// under "DATA".
						Intent intent = getIntent();
						intent.putExtra("DATA", item);
						baseAct.setResult(RESULT_OK, intent);
						finish();
					}else{
						Intent intent = new Intent(getBaseContext(),CourseDetailActivity.class);
						intent.putExtra("ID", item.course_class_id);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_search_course);
		list = new ArrayList<>();
		map = new HashMap<>();
		map.put("city_id", UserSession.getCityId());
		// count 15 is the page size; the "fewer than 15" test in onSuccess depends on this value
		// to detect the last page.
		map.put("count", 15);
		map.put("type", 0);
		map.put("area_id",UserSession.getCityId());
		GPSInfo info = UserSession.getGpsInfo();
		if (info != null) {
			map.put("lng", info.getLongitude());
			map.put("lat", info.getLatitude());
		}
		from = getIntent().getStringExtra("FROM");
	}

	final void resetListView() {
		curPage = 1;
		isEnd = false;
	}

	/**
	 * Does nothing while a request is running. isLoading is set before sending, so scroll events
	 * during the call cannot start another request; onFinish clears it.
	 */
	final void getSearchData() {
		if (!isLoading) {
			isLoading = true;
			map.put("page", curPage);
			map.put("keyword",keywords);
			SignedHttpClient.requestGetWithParamsDefault("trade/class/query",
					map, new JsonResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							isLoading = true;
						}

						@Override
						public void onSuccess(String content) {
							String res = new String(content);
							CourseListEntity entity = gson.fromJson(res,
									CourseListEntity.class);
							if (entity.code != 200) {
								showToast(entity.msg);
							} else {
								// Only an empty first page shows the empty layout. An empty later
								// page falls through, where size 0 is below 15 and sets isEnd.
								if (entity.data.size() <= 0 && curPage == 1) {
									emptyLayout.setVisibility(View.VISIBLE);
								} else {
									emptyLayout.setVisibility(View.GONE);
									if (isRefresh) {
										list.clear();
									}
									// The footer is removed first so the addFooterView below never
									// stacks a second copy.
									if(listView.getFooterViewsCount()>0){
										listView.removeFooterView(footerView);
									}
									// A short page marks the end. For example, 8 items on page 3
									// sets isEnd and shows the no-more-data toast, while a short
									// page 1 shows no toast.
									if (entity.data.size() < 15) {
										if(listView.getFooterViewsCount()>0){
											listView.removeFooterView(footerView);
										}
										isEnd = true;
										if (curPage > 1) {
											showToast(R.string.no_more_data);
										}
									} else {
										listView.addFooterView(footerView);
									}
									list.addAll(entity.data);
									// The adapter is created lazily on the first data so it can be
									// flagged as a search list, and as add-course when picking for
									// the caller.
									if (adapter == null) {
										adapter = new CourseListAdapter2(
												baseAct, list);
										adapter.setIsSearch(true);
										if (!TextUtils.isEmpty(from) && from.equals("add_course")) {
											adapter.setIsAddCourse(true);
										}
										listView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
									// A new first page scrolls back to the top.
									if (curPage == 1)
										listView.setSelection(0);
								}
							}
						}

						@Override
						public void onException(String content) {
							super.onException(content);
							// Undoes the increment from the scroll listener, so the next scroll
							// retries the same page.
							if (curPage > 1) {
								curPage--;
							}
						}

						@Override
						public void onFailure(int errorCode) {
							if (curPage > 1) {
								curPage--;
							}
							showToast(R.string.data_error);
						}

						@Override
						public void onFinish() {
							// Always runs last: dismisses the progress dialog, reopens the
							// isLoading guard and ends the pull-to-refresh indicator.
							super.onFinish();
							cancelDialog();
							isLoading = false;
							if (isRefresh) {
								isRefresh = false;
								listView.onRefreshComplete();
							}
						}
					});
		}
	}
}
