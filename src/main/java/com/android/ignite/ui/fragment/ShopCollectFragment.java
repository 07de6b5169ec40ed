/*
 * Shows the user's favourite shops in a list with pull-to-refresh and load-more, fetching pages of
 * 15 from the trade/shop/fav_shops endpoint. onResume, a pull to refresh and a load-more request
 * each set cursor and call initListDatas. That method writes cursor and count into the shared map
 * and sends the request. The isLoading flag keeps only one request in flight, and the response
 * handler clears it in onFinish. A cursor of 0 replaces the list contents; any other cursor
 * appends to them.
 */
package com.android.ignite.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.model.entity.FavShopEntity;
import com.android.ignite.model.entity.FavShopEntity.FavShopDetail;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;

/**
 * 我的-收藏店铺
 * @className ShopCollectFragment
 */
public class ShopCollectFragment extends AggressiveBaseFragment{

	CommonListView lv_collect_list;
	MultiItemAdapter mAdapter;
	View emptyLayout;
	/**
	 * Offset of the requested page, moving in steps of 15 to match the count sent with each
	 * request.
	 */
	int cursor = 0;
	/**
	 * isLoading blocks overlapping requests; isRefresh tells onFinish whether to end the refresh
	 * or the load-more indicator.
	 */
	boolean isLoading,isRefresh;
	HashMap<String, Object> map;
	
	final void initListDatas(){
		if(isLoading)
			return;
		isLoading = true;
		// The map is created in initDatas and reused, with both keys overwritten on each request.
		map.put("cursor", cursor);
		map.put("count", 15);
		getShopListData();
	}

	@Override
	public void findViews() {
		lv_collect_list = (CommonListView) findView(R.id.collect_list);
		emptyLayout = findView(R.id.emptyLayout);
		mAdapter = new MultiItemAdapter<FavShopDetail>(baseAct, R.layout.collect_item) {
			@Override
			protected void convert(AdapterHelper helper, FavShopDetail item) {
				helper.setText(R.id.fav_shop_name, item.shop_name);
				helper.setText(R.id.fav_shop_address, item.address);
			}
		};
		lv_collect_list.setAdapter(mAdapter);
	}
	
    public void getShopListData(){
    	SignedHttpClient.requestGetWithParamsDefault("trade/shop/fav_shops",map,
    			new JsonResponseHandler() {
    		@Override
    		public void onFailure(int statusCode) {
    			super.onFailure(statusCode);
    			cancelDialog();
    			// Takes back the load-more step so the next attempt asks for the same page; cursor
    			// never goes below 0 here.
    			if(cursor >= 15)
    				cursor -= 15;
    			lv_collect_list.setAutoLoadMore(false);
    		}
    		
    		@Override
    		public void onFinish() {
    			super.onFinish();
    			cancelDialog();
				// Clearing the flag here lets the next refresh or load-more proceed.
				isLoading = false;
				if(isRefresh){
					isRefresh = false;
					lv_collect_list.onRefreshComplete();
					
				} else{
					lv_collect_list.onLoadMoreComplete();
				}
    		}
    		
			@Override
			public void onSuccess(String json) {
				FavShopEntity entity = gson.fromJson(json, FavShopEntity.class);
				// A response without data leaves the list as it was.
				if(entity.data != null && entity.data.data != null){
					// A cursor of 0 comes from onResume or a refresh, so old rows are dropped
					// before the new page is added.
					if(cursor == 0){
						mAdapter.clear();
					}
					mAdapter.addAll(entity.data.data);
					// With no rows at all, the empty view is shown and the paging flags are left
					// unchanged.
					if(mAdapter.getCount() == 0){
						emptyLayout.setVisibility(View.VISIBLE);
						return;
					}
					// has_next 0 turns off further paging; any other value turns it on.
					if (entity.data.has_next == 0) {
						lv_collect_list.setCanLoadMore(false);
						lv_collect_list.setAutoLoadMore(false);
					}else {
						lv_collect_list.setCanLoadMore(true);
						lv_collect_list.setAutoLoadMore(true);
					}
					emptyLayout.setVisibility(View.GONE);
				}
			}
		});
    	
    }

	@Override
	public void initDatas() {
		showLoadingDialog();
		map = new HashMap<String, Object>();
	}
	

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from the first page.
		cursor = 0;
		initListDatas();
	}

	@Override
	public void setEvents() {
		lv_collect_list.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh that arrives during a load ends its animation at once instead of
				// queuing a request.
				if(isLoading){
					lv_collect_list.onRefreshComplete();
					return;
				}
				cursor = 0;
				isRefresh = true;
				initListDatas();
			}
		});
		lv_collect_list.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(isLoading)
					return;
				cursor += 15;
				initListDatas();
			}
		});
		
		
		lv_collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
				// List positions are one ahead of adapter items, so position 1 opens the first
				// shop; the shop id string is parsed to an int for the detail screen.
				intent.putExtra("ID", Integer.parseInt(((FavShopDetail) mAdapter.getItem(position - 1)).id));
				startActivity(intent);
			}
		});
	}

	@Override
	public int setLayout() {
		return R.layout.layout_my_collect;
	}
}
