/*
 * Shows a paged, pull-to-refresh list of all tribes from "clan/list/all", in pages of 30, and
 * opens a tribe's detail screen on tap. Scrolling to the last row raises page and loads more, and
 * pulling down restarts from page 1 through refresh. The listeners and the request callback share
 * isLoading, isRefresh and isEnd. These flags stop overlapping requests, decide whether old rows
 * are cleared, and end paging after a short page.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.ignite.R;
import com.android.ignite.adapter.HotTribeListAdapter;
import com.android.ignite.model.entity.ClanResponseEntity;
import com.android.ignite.ui.customView.CustomListView;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class HotTribeListActivity extends BaseActivity {

	private CustomListView listView;
	private HotTribeListAdapter adapter;
	private ArrayList<ClanResponseEntity.ClanListEntity> list = new ArrayList<ClanResponseEntity.ClanListEntity>();
	
	/**
	 * isLoading is true from the start of a request until its onFinish. isEnd is set by a short
	 * page and cleared only by refresh.
	 */
	private boolean isLoading;
	private boolean isRefresh;
	private boolean isEnd;
	private View footerView;
	
	private int page = 1;
	private final int COUNT = 30;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_hot_tribe);
	}

	@Override
	protected void findViews() {
		this.listView = (CustomListView) findView(R.id.listView);
		this.footerView = LayoutInflater.from(baseAct).inflate(R.layout.layout_footerview, null);
	}

	@Override
	protected void setEvents() {
		this.findView(R.id.backLayout).setOnClickListener(this);
		this.listView.setCustomListViewListener(new CustomListView.ICustomListViewListener(){
			@Override
			public void onRefresh() {
				// A pull during a running request is dropped and the header closes at once, so the
				// running request is not duplicated.
				if (isLoading) {
					listView.onRefreshComplete();
				} else {
					refresh();
				}
			}
			
		});
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(totalItemCount == 0){
					return;
				}
				
				// Loads more only when the last row is visible, there are more than 5 rows,
				// nothing is loading and more pages remain. page is raised before the request and
				// rolled back in onFinish if nothing arrived.
				if(totalItemCount > 5 && !isLoading && !isEnd){
					if(firstVisibleItem + visibleItemCount == totalItemCount){
						page++;
						getHotTribeData();
					}
				}
			}
			
		});
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(list != null){
					// position 0 is the list header, so items start at 1
					if(position > 0 && list.size() > 0 && list.size() > position -1){
						Intent intent = new Intent(baseAct, ClanDetailActivity.class);
						intent.putExtra("ID", list.get(position -1).clan_id);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	private void refresh() {
		this.isRefresh = true;
		this.page = 1;
		this.isEnd = false;
		this.getHotTribeData();
	}

	@Override
	protected void initDatas() {
		showLoadingDialog();
		
		getHotTribeData();
	}
	
	/**
	 * One callback serves the first load, refresh and next page, and isRefresh tells them apart.
	 */
	private void getHotTribeData(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", this.page);
		map.put("count", COUNT);
		
		this.isLoading = true;
		MyAsyncHttpClient.get("clan/list/all", map, new BaseAHRHandler(){
			// Set only when a page was parsed and added; onFinish reads it to decide the rollback.
			private boolean loaded;
			@Override
			public void onSuccess(String data) {
				ClanResponseEntity entity = JsonUtils.fromJson(data, ClanResponseEntity.class);
				if(entity != null && entity.data != null && entity.data.data != null){
					
					// A refresh replaces the old rows; otherwise the page is appended.
					if(isRefresh){
						list.clear();
					}
					
					list.addAll(entity.data.data);
					loaded = true;
					// A page shorter than COUNT marks the end and removes the footer, while a full
					// page keeps it. For example, 30 rows shows the footer and 12 rows hides it.
					if(entity.data.data.size() < COUNT){
						isEnd = true;
						if(listView.getFooterViewsCount() > 0){
							listView.removeFooterView(footerView);
						}
					}else{
						if(listView.getFooterViewsCount() <= 0){
							listView.addFooterView(footerView);
						}
					}
					
					// The adapter is created with this list on the first successful load, and
					// later loads only notify it.
					if(adapter == null){
						adapter = new HotTribeListAdapter(baseAct, list);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					showToast(R.string.no_data);
				}
			}
			@Override
			public void onException(String data) {
				super.onException(data);
				if(listView.getFooterViewsCount() > 0){
					listView.removeFooterView(footerView);
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if(listView.getFooterViewsCount() > 0){
					listView.removeFooterView(footerView);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				cancelDialog();
				isLoading = false;
				// A next-page request that added nothing steps page back. For example, a failed
				// page 3 returns to 2, so the next scroll retries page 3.
				if(!loaded && !isRefresh && page > 1){
					page--;
				}
				// The header closes and isRefresh clears only after the rollback check above,
				// which reads it.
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
		default:
			break;
		}
	}
}
