/*
 * Shows a paged list of clans from the "clan/list/all" endpoint, with pull-to-refresh, loading of
 * the next page on scrolling to the bottom, and a tap that opens the clan's detail screen. The
 * fields page, isLoading, isEnd and isRefresh are shared by the scroll and refresh listeners and
 * the request callbacks. A listener changes the page or sets isRefresh, and getHotTribeData sends
 * the request. Then onSuccess and onFinish update the rows, the footer and the flags.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.ignite.R;
import com.android.ignite.adapter.HotTribeListAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.CustomListView;
import com.android.ignite.entity.ClanResponseEntity;
import com.android.ignite.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class HotTribeListActivity extends BaseActivity{
	private CustomListView listView;
	private HotTribeListAdapter adapter;
	private View footerView;
	/**
	 * Backing rows for the adapter; this same instance is handed to HotTribeListAdapter, so it is
	 * cleared and appended in place rather than replaced.
	 */
	private ArrayList<ClanResponseEntity.ClanListEntity> list = new ArrayList<ClanResponseEntity.ClanListEntity>();
	private boolean isLoading;
	private boolean isEnd;
	private int page = 1;
	private boolean isRefresh;
	/**
	 * Page size sent as "count"; a reply with fewer rows than this marks the end of the list.
	 */
	private final int COUNT = 30;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_hot_tribe);
	}

	@Override
	protected void findViews() {
		listView = (CustomListView) findView(R.id.listView);
		footerView = LayoutInflater.from(baseAct).inflate(R.layout.layout_footerview, null);
	}

	@Override
	protected void setEvents() {
		findView(R.id.backLayout).setOnClickListener(this);
		listView.setCustomListViewListener(new CustomListView.ICustomListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh gesture during a load only closes the refresh indicator, so no second
				// request is started from here.
				if (isLoading) {
					listView.onRefreshComplete();
				}else {
					refresh();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last item is visible, e.g. first visible 25 plus 6
				// visible equals 31 total; lists of five items or fewer do not trigger it.
				if (totalItemCount != 0 && totalItemCount > 5
						&& !isLoading && !isEnd
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					// 滑动到底部
					page++;
					getHotTribeData();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are offset by one from list indices, so position 0 is ignored and
				// position 3 opens list.get(2).
				if (list != null && list.size() > 0 && position > 0 && list.size() > (position-1)) {
					Intent intent = new Intent(baseAct, ClanDetailActivity.class);
					intent.putExtra("ID", list.get(position-1).clan_id);
					startActivity(intent);
				}
			}
		});
	}

	private void refresh() {
		isRefresh = true;
		// Resets paging so the next reply replaces the rows instead of appending to them.
		page = 1;
		isEnd = false;
		getHotTribeData();
	}
	
	@Override
	protected void initDatas() {
		showLoadingDialog();
		getHotTribeData();
	}
	
	private void getHotTribeData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("count", COUNT);
		isLoading = true;
		MyAsyncHttpClient.get("clan/list/all", map, new BaseAHRHandler() {
			// Per-request flag that onFinish reads to tell whether this page produced rows.
			private boolean loaded;
			@Override
			public void onSuccess(String data) {
				ClanResponseEntity entity = JsonUtil.fromJson(data, ClanResponseEntity.class);
				if (entity != null && entity.data != null 
						&& entity.data.data != null) {
					if (isRefresh) {
						list.clear();
					}
					list.addAll(entity.data.data);
					loaded = true;
					// With COUNT 30, a reply of 12 rows ends paging and drops the footer, while a
					// full 30 rows keeps the footer for the next page.
					if (entity.data.data.size() < COUNT) {
						isEnd = true;
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}
					}else {
						if (listView.getFooterViewsCount() <= 0) {
							listView.addFooterView(footerView);
						}
					}
					if (adapter == null) {
						adapter = new HotTribeListAdapter(baseAct, list);
						listView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					showToast(R.string.no_data);
				}
			}
			
			@Override
			public void onExcepton(String data) {
				super.onExcepton(data);
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				cancelDialog();
				isLoading = false;
				// A failed or empty load-more rolls the page number back so the next scroll
				// retries it; e.g. page 3 failing returns to 2, and scrolling again asks for 3.
				if (!loaded && !isRefresh && page > 1) {
					page--;
				}
				// isRefresh stays set until the request finishes, so onSuccess can clear the old
				// rows first.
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

		default:
			break;
		}
	}

}
