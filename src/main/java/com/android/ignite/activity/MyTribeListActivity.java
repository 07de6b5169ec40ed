/*
 * Shows the clans the user belongs to as a paged list, thirty rows per request from clan/list/my.
 * getMyTribeData is the one loader: initDatas calls it for page 1, the scroll listener calls it
 * after advancing page, and refresh resets paging before calling it. The shared flags isLoading,
 * isRefresh and isEnd decide when it may run. Its handler then replaces or appends rows, adds or
 * removes the footer and updates the title count.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.HotTribeListAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.CustomListView;
import com.android.ignite.entity.ClanResponseEntity;
import com.android.ignite.util.Config;
import com.android.ignite.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 我的部落
 */
public class MyTribeListActivity extends BaseActivity{
	private CustomListView listView;
	private HotTribeListAdapter adapter;
	private ArrayList<ClanResponseEntity.ClanListEntity> list = new ArrayList<ClanResponseEntity.ClanListEntity>();
	private TextView titleTv;
	
	private View footerView;
	/**
	 * One-based page sent to the server; the scroll listener advances it before loading and the
	 * failure handlers step it back.
	 */
	private int page = 1;
	private final int COUNT = 30;

	/**
	 * isLoading blocks overlapping requests, isRefresh makes the next response replace the rows
	 * instead of appending, and isEnd stops paging after a short page.
	 */
	private boolean isLoading,isRefresh,isEnd;
	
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
				// A request is already in flight, so the pull gesture is closed at once instead of
				// starting a second one.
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
				// Loads the next page once the last row is visible and more than ten rows exist;
				// e.g. first 25 plus 5 visible equals total 30, so page becomes 2.
				if (totalItemCount != 0 && totalItemCount > 10 && !isLoading && !isEnd && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					page ++;
					getMyTribeData();
				}
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (list != null && list.size() >0 && position > 0 && list.size() > (position - 1)) {
					Intent intent = new Intent(baseAct, ClanDetailActivity.class);
					intent.putExtra("ID", list.get(position-1).clan_id);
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
		
		// Reloads from page 1 on resume whenever Config.removeCache returns a non-null value for
		// the my_tribe_list_refresh key.
		if (Config.removeCache("my_tribe_list_refresh") != null) {
			refresh();
		}
	}
	
	/**
	 * Rows stay on screen until the page 1 response arrives, where isRefresh makes onSuccess clear
	 * them.
	 */
	private void refresh(){
		isRefresh = true;
		page = 1;
		isEnd = false;
		getMyTribeData();
	}

	private void getMyTribeData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("count", COUNT);
		isLoading = true;
		MyAsyncHttpClient.get("clan/list/my", map, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				ClanResponseEntity entity = JsonUtil.fromJson(data, ClanResponseEntity.class);
				if (entity != null && entity.data != null && entity.data.data != null) {
					
					if(isRefresh){
						list.clear();
					}
					list.addAll(entity.data.data);
					
					// A page shorter than COUNT ends paging: 12 rows sets isEnd and drops the
					// footer, while a full 30 rows keeps or adds it.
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
					titleTv.setText("我的部落("+entity.data.total_number+")");
				}else {
					showToast(R.string.no_data);
				}
			}

			@Override
			public void onExcepton(String data) {
				super.onExcepton(data);
				// Undoes the scroll listener's page++ so the next scroll asks for the same page
				// again; page 1 is never stepped below.
				if (page > 1) {
					page--;
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if (page > 1) {
					page--;
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				cancelDialog();
				// Clearing isLoading here re-enables scroll and pull loading, and a pending pull
				// indicator is closed.
				isLoading = false;
				if(isRefresh){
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
			
		default:
			break;
		}
	}

}
