/*
 * Shows recommended users split into groups: it fetches the group list from "suggest/user_group",
 * shows the group names in a horizontal strip, and gives each group one list page in a ViewPager.
 * Tapping a group or swiping a page keeps currentPosition, the strip's highlight and the strip's
 * scroll offset (mNextX) in step. Each page's CommonListView is inflated on demand and cached in
 * listViewArray. A refresh on a page loads "suggest/users" for its group into usersListArray,
 * which UserAdapterExt reads. Both arrays are sized in the group response before the pager adapter
 * is set, and the page methods index them.
 */
package com.android.ignite.feed.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.CommonListView;
import com.android.ignite.customView.CommonListView.OnRefreshListener;
import com.android.ignite.feed.bo.UserGroupListEntity;
import com.android.ignite.feed.bo.UserGroupListEntity.UserGroupEntity;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.bo.UserItem;
import com.android.ignite.util.Config;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐关注用户列表
 *
 */
public class RecommendUsersListActivity extends FeedUsersListActivity {

	/**
	 * Holds one page per user group; its adapter is set only after the group list arrives.
	 */
	private ViewPager viewPager;
	
	/**
	 * Per-page list views indexed by group position, filled on demand by getListView; null until
	 * the group response sizes it.
	 */
	private CommonListView[] listViewArray;
	
	//保存用户分组
	private ArrayList<UserGroupEntity> userGroups = new ArrayList<UserGroupEntity>();
	//保存用户数据
	private ArrayList<UserItem>[] usersListArray;
	
	private GroupsAdapter groupsAdapter;
	
	/**
	 * The selected group index; the strip highlight, the pager page, and the refresh in onResume
	 * and friendshipsSuccessful all use it.
	 */
	private int currentPosition = 0;
	
	private HorizontalListView groupsListView;
	
	/**
	 * Set by the posted check in GroupsAdapter.notifyDataSetChanged when every group tab fits with
	 * room to spare; while true, getView gives each tab an equal share of the screen width.
	 */
	private boolean needCalculateGroupWidth = false;
	@Override
	protected void setLayout() {
		MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_recommend");
		setContentView(R.layout.activity_recommend_friends);
		// Clears the follow-change flag on entry, so onResume only reacts to changes made after
		// this screen opened.
		Config.removeCache("FOLLOW_CHANGE");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Object data) {
		View view = super.getView(position, convertView, parent, data);
		// The parent may be a CommonListView whose adapter is wrapped by HeaderViewListAdapter, so
		// the count is taken from the wrapped adapter, which excludes header and footer rows; e.g.
		// with 5 users, only position 4 gets the plain underline.
		ListView listView = (ListView) parent;
		BaseAdapter adapter = null;
		ListAdapter listAapter = listView.getAdapter();
		if (listAapter instanceof  HeaderViewListAdapter){
			adapter = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		}else {
			adapter = (BaseAdapter) listAapter;
		}
		//最后一个
		if (position == adapter.getCount() - 1){
			view.setBackgroundResource(R.drawable.underline);
		}else{
			view.setBackgroundResource(R.drawable.under_line5);
		}
		return view;
	}

	@Override
	protected void findViews(){
		groupsListView = (HorizontalListView) findViewById(R.id.group);
		groupsAdapter = new GroupsAdapter();
		groupsListView.setAdapter(groupsAdapter);
		groupsListView.setOnItemClickListener(new OnItemClickListener() {
			//点击group
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// currentPosition is set before the redraw so the tapped tab is highlighted;
				// setCurrentItem then triggers onPageSelected, which loads the page's data if
				// needed.
				currentPosition = position;
				
				groupsAdapter.notifyDataSetChanged();
				
				viewPager.setCurrentItem(position);
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener(){
			
			@Override
            public void onPageSelected(int position) {
				
				// The old index is kept to tell the swipe direction for scrolling the strip.
				int pre_position = currentPosition;
				currentPosition = position;
				
	            selectedPage(position);
	            
	            float d_50 = getResources().getDimension(R.dimen.top_bar_height);
	            float d_30 = getResources().getDimension(R.dimen.dimension_30);
	            float d_15 = getResources().getDimension(R.dimen.dimension_15);
	            
	            groupsListView.setSelection(currentPosition);
	            
	            // Moving right adds the newly selected tab's width plus the 30 dimension to
	            // mNextX, or the top-bar height when no selected view exists. The strip scrolls
	            // only when the tab's right edge plus the 15 dimension reaches the screen width,
	            // or when the view is unknown. E.g. tab width 120 and a 30 gap grow mNextX by 150.
	            if (pre_position < currentPosition){
	            	View v = groupsListView.getSelectedView();
	            	if (v != null){
	            		groupsListView.mNextX += v.getWidth();
	            		groupsListView.mNextX += (int) d_30;
	            	}else{
	            		groupsListView.mNextX += (int) d_50;
	            	}
	            	
	            	if (v == null || Config.getScreenWidth() <= (v.getRight() + d_15)){
	            		groupsListView.scrollTo(groupsListView.mNextX);
	            	}
	            } else if (pre_position > currentPosition){
	            	View v = groupsListView.getSelectedView();
	            	if (v != null){
	            		groupsListView.mNextX -= v.getWidth();
	            		groupsListView.mNextX -= (int) d_30;
	            	}else{
	            		groupsListView.mNextX -= (int) d_50;
	            	}
	            	
	            	if (v == null || v.getLeft() <= d_15){
	            		groupsListView.scrollTo(groupsListView.mNextX);
	            	}
	            }
				
				groupsAdapter.notifyDataSetChanged();
            }
			
		});
	}
	

	@Override
	protected void initListView(){
		//不能调super方法，listview为动态生成
	}
	
	@Override
	protected void upLoading() {
		//不能调super方法，保持替换父类的upLoading()方法
	}
	
	@Override
	protected void initDatas(){
		super.initDatas();
		
		initUserGroups();
	}
	
	@Override
	protected void setEvents(){
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//重新请求
		Object is_follow_change = Config.removeCache("FOLLOW_CHANGE");
		// removeCache both returns and clears the flag. A non-null value means a follow state
		// changed elsewhere, so the current page is reloaded by posting 93093 with its list view,
		// the same message selectedPage uses for a first load.
		if (is_follow_change != null){
			//刷新当前页
			baseHandler.obtainMessage(93093, getListView(currentPosition)).sendToTarget();
		}
	}
	
	/***
	 * 拉下用户分组数据
	 */
	private void initUserGroups(){
		String url = "suggest/user_group";
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {
			
			@Override
			public void onSuccess(String result) {
				try{
					UserGroupListEntity entity = JsonUtil.fromJson(result, UserGroupListEntity.class);
					userGroups = entity.data;
					groupsAdapter.notifyDataSetChanged();
					
					// Both arrays are sized to the group count before selectedPage and before the
					// pager adapter is set, since both index them. On a parse failure only a toast
					// is shown and no pager adapter is set.
					int size = userGroups.size();
					listViewArray = new CommonListView[size];
					usersListArray = new ArrayList[size];
					
					//第一次主动加载
					selectedPage(currentPosition);
					
					viewPager.setAdapter(new ViewPagerAdapter());
				}catch(Exception e){
					showToast(R.string.data_error);
				}
			}
		});
	}

	class GroupsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return userGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return userGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserGroupEntity item = userGroups.get(position);
			if (convertView == null){
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView =inflater.inflate(R.layout.group_item, parent, false);
			}
			
			if (needCalculateGroupWidth){
				int margin_30 = (int) getResources().getDimension(R.dimen.dimension_30);
				// E.g. a screen 1080 wide, a margin of 30 and 4 groups give each tab (1080 - 120)
				// / 4 = 240.
				int group_width = (Config.getScreenWidth() - margin_30 * getCount()) / getCount();
				LayoutParams params = convertView.getLayoutParams();
				params.width = group_width;
				convertView.setLayoutParams(params);
			}
			
			TextView nameView = ViewHolder.get(convertView, R.id.name);
			View lineView = ViewHolder.get(convertView, R.id.line);
			nameView.setText(item.name);
			
			if (position == currentPosition) {
				nameView.setTextColor(getResourceColor(R.color.orange));
				lineView.setVisibility(View.VISIBLE);
			} else{
				nameView.setTextColor(getResourceColor(R.color.darkgray));
				lineView.setVisibility(View.INVISIBLE);
			}
			
			//保存user_group
			convertView.setTag(R.id.data, item);
			
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// After each refresh, a check runs once layout is done. It resets the flag, and if all
			// tabs are visible and the last tab's right edge leaves at least margin_30 free, it
			// sets the flag and refreshes again. That nested call posts nothing because the flag
			// is now true, so the cycle ends.
			super.notifyDataSetChanged();
			// 所有分组都可见且未占满屏幕宽度时，改为按屏幕宽度平均排列
			if (!needCalculateGroupWidth) {
				groupsListView.post(new Runnable() {
					@Override
					public void run() {
						needCalculateGroupWidth= false;
						if (getCount() > 0							
								&& groupsListView.getFirstVisiblePosition() == 0 
								&& groupsListView.getLastVisiblePosition() == getCount() - 1) {

							int lastViewRight = groupsListView.getChildAt(getCount() - 1).getRight();
							int margin_30 = (int) getResources().getDimension(R.dimen.dimension_30);
							// 判断是否已占满1个屏幕
							if (lastViewRight <= Config.getScreenWidth() - margin_30) {
								needCalculateGroupWidth = true;
								notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}

	class UserAdapterExt extends UserAdapter{

		/**
		 * Group index choosing which entry of usersListArray this adapter shows.
		 */
		private int position;
		
		public UserAdapterExt(int position){
			this.position = position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 1;
		}
		
		@Override
		public int getCount() {
			// Reads the group's list directly, so the entry must already be filled when the list
			// view asks for its count.
			return usersListArray[position].size();
		}
		
		@Override
		public Object getItem(int index) {
			return usersListArray[position].get(index);
		}
	}
	
	@Override
	protected void friendshipsSuccessful(){
		// After a follow action succeeds, only the current page is redrawn to show the new follow
		// status.
		notifyDataSetChanged(currentPosition);
	}
	
	private void notifyDataSetChanged(int position){
		BaseAdapter adapter = getAdapter(position);
		adapter.notifyDataSetChanged();
	}
	
	/***
	 * 获取指定页列表的适配器，没有则创建
	 * @param position
	 */
	private BaseAdapter getAdapter(int position){
		BaseAdapter adapter = null;
		CommonListView listView = getListView(position);
		ListAdapter listAapter = listView.getAdapter();
		// The adapter is created on the first request for a page. Its returned form is unwrapped
		// from HeaderViewListAdapter, because CommonListView may wrap it.
		if (listAapter  == null){
			listAapter = new UserAdapterExt(position);
			listView.setAdapter(listAapter);
		}
		
		if (listAapter instanceof  HeaderViewListAdapter){
			adapter = (BaseAdapter) ((HeaderViewListAdapter) listAapter).getWrappedAdapter();
		}else {
			adapter = (BaseAdapter) listAapter;
		}
		
		return adapter;
	}
	
	/***
	 * 选中某页，按需加载下拉数据
	 * @param position
	 */
	private void selectedPage(int position){
		//数据为空，显示正在读取，并去读取服务器数据
		if (usersListArray != null){
			// Any list already stored for the page, even an empty one, counts as loaded, so
			// nothing is requested. Otherwise 93093 is posted with the page's list view; e.g. the
			// first swipe to page 2 posts it, and a later swipe back returns early.
			ArrayList<UserItem> list = usersListArray[position];
			if (list != null && list.size() >= 0){
				return;
			}
		}
		baseHandler.obtainMessage(93093,getListView(position)).sendToTarget();
	}
	
	/**
	 * 获取用户列表视图，并设置相关事件
	 * @param position
	 *            为当前用户列表的位置
	 * @return 返回相应的用户列表
	 */

	private CommonListView getListView(final int position) {
		// The refresh listener captures the final page index, so each page reloads its own group.
		CommonListView listView = listViewArray[position];
		if (listView == null) {
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			View view_listview = inflater.inflate(R.layout.common_listview, null);
			listView = (CommonListView) view_listview;
			listViewArray[position] = listView;
			
			// 监听刷新事件
			listView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshListView(position);
				}
			});
			// 监听Item点击事件
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row's tag, not the click position, supplies the user data for the
					// profile screen.
					Object data = view.getTag();
					int uid = getUid(data);
					String avatar = getAvatar(data);
					String name = getNickname(data);
					
					Intent toIntent = new Intent(RecommendUsersListActivity.this,FollowProfileActivity.class);
					toIntent.putExtra("U_ID", uid);
					toIntent.putExtra("AVATAR", avatar);
					toIntent.putExtra("NICKNAME", name);
					startActivity(toIntent);
				}
			});
			
		}

		return listView;
	}
	
	/***
	 * 刷新静态列表不分页
	 * @param position
	 */
	private void refreshListView(final int position){
		UserGroupEntity item =userGroups.get(position);

		String url = "suggest/users";
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The group's id is sent as the group_id query parameter.
		map.put("group_id", item.id);
		
		MyAsyncHttpClient.get(url, map, new BaseAHRHandler() {
			
			@Override
			public void onSuccess(String result) {
				try{
					JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
					ArrayList<UserItem> list = new ArrayList<UserItem>();
					// The new list is stored before parsing, so selectedPage treats the page as
					// loaded even if a later item throws; entries parsed before that stay shown.
					usersListArray[position] = list;

					if (jsonArray != null){
						int length = jsonArray.length();
						JSONObject itemJson;
						for (int i = 0; i < length; i++){
							itemJson = jsonArray.getJSONObject(i);
							int id = itemJson.optInt("id");
							JSONObject userJson = itemJson.optJSONObject("user");
							int uid = userJson.optInt("uid");
							
							String avatar = userJson.optString("avatar");
							String nickname = userJson.optString("nickname");
							String signature = userJson.optString("signature");
							int follow_status = userJson.optInt("follow_status");
							int is_coach = userJson.optInt("is_coach");
							
							UserItem user = new UserItem();
							user.setUid(uid);
							// Each item is marked as having no more data, and its cursor is the
							// recommendation's id, not the user's uid.
							user.setHas_next(0);//无更多数据
							user.setCursor(id);
							user.setAvatar(avatar);
							user.setNickname(nickname);
							user.setFollow_status(follow_status);
							user.setSignature(signature);
							user.is_coach = is_coach;
							list.add(user);
						}
					}

					notifyDataSetChanged(position);
				}catch(Exception e){
					showToast(R.string.data_error);
				}finally{
					// Sent in finally, so 95095 reaches the handler whether parsing succeeded or
					// failed.
					baseHandler.obtainMessage(95095, getListView(position)).sendToTarget();
				}
			}
		});
		
	}
	
	class ViewPagerAdapter extends PagerAdapter{
		
		ViewPagerAdapter(){
		}
		
		@Override
		public int getCount() {
			return userGroups.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the list view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}
		
		/***
		 * 初始化页加载视图
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the cached list view. destroyItem only detaches it from the container and
			// listViewArray keeps it, so a page that returns reuses its list and data.
			View view = getListView(position);
			container.addView(view);
			return view;
		}
		
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
        }
	}
	
	
	
	
}
