/*
 * Shows a paged list of the user's own clans from the clan/list/my endpoint, with pull-to-refresh,
 * automatic loading of the next page on scroll, and a footer view while more pages remain. The
 * flags isLoading, isEnd and isRefresh are shared between the scroll and refresh listeners and the
 * single request method. They stop overlapping requests and decide whether a response replaces or
 * extends the list. Tapping a row opens that clan's details, and the add button opens tribe
 * creation.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.HotTribeListAdapter;
import com.android.ignite.model.entity.ClanResponseEntity;
import com.android.ignite.model.entity.ClanResponseEntity.ClanListEntity;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTribeListActivity extends BaseActivity {
	private CustomListView listView;
	private TextView titleTv;
	private HotTribeListAdapter adapter;
	private ArrayList<ClanListEntity> list = new ArrayList<>();
	private int page = 1;
	/**
	 * Page size. A reply shorter than this marks the end of the data.
	 */
	private final int COUNT = 30;
	private boolean isLoading;
	private boolean isEnd;
	private boolean isRefresh;
	private View footerView;

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_my_tribe);
	}

	@Override
	protected void findViews() {
		listView = (CustomListView) findView(R.id.listView);
		titleTv = (TextView) findView(R.id.titleTv);
		footerView = LayoutInflater.from(baseAct).inflate(R.layout.layout_footerview, null);
	}

	@Override
	protected void setEvents() {
		findView(R.id.backLayout).setOnClickListener(this);
		findView(R.id.addLayout).setOnClickListener(this);
		listView.setCustomListViewListener(new CustomListView.ICustomListViewListener() {
			@Override
			public void onRefresh() {
				// If a request is already running, the pull is simply ended, so a second
				// overlapping request cannot start.
				if (isLoading) {
					listView.onRefreshComplete();
				} else {
					refresh();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page only once the list holds more than 10 rows and the last row
				// is visible. For example, first=20, visible=11 and total=31 gives 31==31, so page
				// goes up and a request is sent. isLoading blocks repeats until onFinish.
				if (totalItemCount != 0 && totalItemCount > 10 && !isLoading && !isEnd) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						page += 1;
						getMyTribeData();
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions are shifted by one because of the list header
				if (list != null && list.size() > 0 && position > 0 && list.size() > position - 1) {
					Intent intent = new Intent(baseAct, ClanDetailActivity.class);
					intent.putExtra("ID", list.get(position - 1).clan_id);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initDatas() {
		showLoadingDialog();
		getMyTribeData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh flag is removed when it is read, so the refresh runs once for each time it
		// is set.
		if (Config.removeCache("my_tribe_list_refresh") != null) {
			refresh();
		}
	}

	private void refresh() {
		// Setting isRefresh makes onSuccess clear the old rows instead of appending, and makes
		// onFinish end the pull animation.
		isRefresh = true;
		page = 1;
		isEnd = false;
		getMyTribeData();
	}

	private void getMyTribeData() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("count", COUNT);
		// Set before the request and cleared only in onFinish, so the scroll and refresh listeners
		// skip new requests while this one is running.
		isLoading = true;
		MyAsyncHttpClient.get("clan/list/my", map, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				ClanResponseEntity entity = JsonUtils.fromJson(data, ClanResponseEntity.class);
				if (entity != null && entity.data != null && entity.data.data != null) {
					if (isRefresh) {
						list.clear();
					}
					list.addAll(entity.data.data);
					// A short page means there is no more data. For example, 12 rows with COUNT 30
					// sets isEnd and removes the footer, while a full 30 rows keeps the footer,
					// adding it if it is missing.
					if (entity.data.data.size() < COUNT) {
						isEnd = true;
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}
					} else {
						if (listView.getFooterViewsCount() <= 0) {
							listView.addFooterView(footerView);
						}
					}

					// The adapter is created on the first successful load and wraps the same list
					// instance; later loads only notify it.
					if (adapter == null) {
						adapter = new HotTribeListAdapter(baseAct, list);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					
					titleTv.setText("我的部落(" + entity.data.total_number + ")");
				} else {
					showToast(R.string.no_data);
				}
			}

			@Override
			public void onException(String data) {
				super.onException(data);
				// Undoes the page increment made before a scroll load, so the next attempt asks
				// for the same page; page never drops below 1.
				if (page > 1) {
					page -= 1;
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (page > 1) {
					page -= 1;
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the loading dialog, the isLoading flag and the
				// refresh state are always reset.
				super.onFinish();
				cancelDialog();
				isLoading = false;
				if (isRefresh) {
					listView.onRefreshComplete();
					isRefresh = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			baseAct.finish();
			break;

		case R.id.addLayout:
			Intent intent = new Intent(baseAct, CreateTribeActivity.class);
			intent.putExtra("from", "create");
			startActivity(intent);
			break;
		}
	}
}
