/*
 * Runs a three-page home screen in a ViewPager: a clan post list, a hot feed list and a
 * followed-users feed list, each a CommonListView with its own backing list and adapter. Selecting
 * a page, by swiping or tapping a header tab, sends a LOAD_* message to baseHandler, which
 * restyles the tabs, records the page in feed_type and starts a pull-to-refresh when that list is
 * empty. Refresh and load-more listeners fetch pages through MyAsyncHttpClient for clans and
 * through DownloadFeedTask for feeds, and they merge the results on the main thread. handleMessage
 * also serves as the dispatcher for item actions such as like, follow, delete, report, share and
 * tag taps, which reach it through the handler passed to each feed row. feed_type decides which
 * list the shared helpers, deletions and refetched feeds act on.
 */
package com.android.ignite.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.CropImageActivity;
import com.android.ignite.activity.PostDetailActivity;
import com.android.ignite.activity.SharePostActivity;
import com.android.ignite.adapter.ExpertRecommendlListAdapter;
import com.android.ignite.adapter.TribeHotPostAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.CommonListView;
import com.android.ignite.entity.ClanResponseEntity;
import com.android.ignite.entity.PostListResponseEntity;
import com.android.ignite.entity.RecommendResponseEntity;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.activity.FeedUsersListActivity;
import com.android.ignite.feed.activity.GridViewPullImageActivity;
import com.android.ignite.feed.activity.RecommendUsersListActivity;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedCommentImage;
import com.android.ignite.feed.bo.FeedReplyComment;
import com.android.ignite.feed.bo.IFeed;
import com.android.ignite.feed.fragment.RanBaseFragment;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.feed.view.FeedItemLinearLayout;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.framework.widget.SpanResult;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.post.activity.EditImageActivity;
import com.android.ignite.post.view.EditTextBackEvent;
import com.android.ignite.post.view.TagView;
import com.android.ignite.post.view.TagViewLeft;
import com.android.ignite.post.view.TagViewRight;
import com.android.ignite.profile.activity.FindFriendsListActivity;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.Config;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class CircleFragment extends RanBaseFragment



{
	/**
	 * Intent extra key read in onViewCreated. A missing extra defaults to 100, which opens the
	 * clan page.
	 */
	public static final String FEED_TYPE 			= "FEED_TYPE";
	
	/**
	 * Page size for hot and follow feed downloads. The clan request passes its own count of 20.
	 */
	private static final int PAGE_SIZE 				= 20;
	
	/**
	 * Handler codes for page selection. The three LOAD_* page codes make one page current, and
	 * LOAD_FEEDS is posted by DownloadFeedTask after a non-empty page is merged.
	 */
	private static final int LOAD_CLAN 			    = 80;
	private static final int LOAD_FEEDS         = 81;
	private static final int LOAD_HOT_FEEDS     = 83;
	private static final int LOAD_FOLLOW_FEEDS  = 84;
	
	/**
	 * Only compared against the feed type in the LOAD_FEEDS branch. When it matches, the home red
	 * dot is left as it is.
	 */
	private static final int TAG_FEED = 30;
	private static final int DOWNLOAD_TAG_FEED = 91;
	private static final int GET_FEED = 303;
	private static final int DELETE_FEED = 990;
	/**
	 * These codes finish the pull gesture: the first ends a top refresh and the second ends a
	 * bottom load-more, with the list view carried in msg.obj.
	 */
	private static final int UP_REFRESH_COMPLETE = 95;
	private static final int DOWN_REFRESH_COMPLETE = 97;
	/**
	 * UP_DOWN marks a pull-to-refresh from the top and DOWN_UP marks a load-more at the bottom.
	 * Each request carries one of them so that the matching completion call is made when it
	 * finishes.
	 */
	private static final int UP_DOWN = 110;
	private static final int DOWN_UP = 220;
	/**
	 * Sets the view in msg.obj to the visibility held in arg1.
	 */
	private static final int PROMPT_DOT = 1303;
	public static final int SELF_FEED = 250;
	/**
	 * Starts a manual pull-to-refresh on the CommonListView in msg.obj, and uses the clan list
	 * when obj is null.
	 */
	private static final int UP_LOADING = 93;
	
	/**
	 * Current page: 100 is clan (pager item 0), 101 is hot (item 1) and 202 is follow (item 2).
	 * Any value other than 100 or 101 is treated as the follow page by the branches below.
	 * onViewCreated overwrites the initial 101.
	 */
	private int feed_type = 101;
	
	private ImageView plusView;
	private ViewPager viewPager;
	private View clanLayout,clanDivider,hotLayout,hotDivider,followLayout,followDivider;
	private TextView clanTv,hotTv,followTv;
	private CommonListView clanListView;
	private CommonListView hotFeedListView;
	private CommonListView followFeedListView;
	private TribeHotPostAdapter clanAdapter;
	/**
	 * Both feed adapters are the inner Adapter class, which reads hotFeeds or followFeeds
	 * depending on the type passed to its constructor.
	 */
	private Adapter hotFeedsAdapter;
	private Adapter followFeedsAdapter;
	
	
	
	/**
	 * Suggested users filled in by getSuggestUserData. mergeFeeds and the viewType 1 row in
	 * Adapter.getView read it to decide whether to show the recommendation row and what to put in
	 * it.
	 */
	private ArrayList<RecommendResponseEntity.RecommendUserEntity> recommendList;
	/**
	 * After clanRefresh, the first two entries are placeholders with viewType 0 and 1, and server
	 * posts follow them. The item click listener ignores both placeholders.
	 */
	private ArrayList<PostListResponseEntity.FeedListEntity> clanList = new ArrayList<PostListResponseEntity.FeedListEntity>();
	/**
	 * Hot feeds as shown, which may include at index 1 a synthetic Feed with viewType 1 that
	 * stands for the recommendation row rather than a post.
	 */
	private ArrayList<Feed> hotFeeds = new ArrayList<Feed>();
	private ArrayList<Feed> followFeeds = new ArrayList<Feed>();
	
	
	private View cameraView;
	/**
	 * Menu anchored under the top bar. The overrides below rotate plusView with anim1 when it
	 * opens and with anim2 when it closes.
	 */
	private PopupWindow popWindow;
	private RotateAnimation anim1;
	private RotateAnimation anim2;
	
	/**
	 * Looked up in the host activity's layout rather than in this fragment's view. It is hidden
	 * through PROMPT_DOT after a feed page loads.
	 */
	private View homeRedDotView;

	/**
	 * Set just before a follow-list refresh so that mergeFeeds clears the old entries before
	 * appending the new page. mergeFeeds resets it.
	 */
	private boolean isFollowFeedRefresh;

	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Defaults to 100 (the clan page) when the starting intent carries no FEED_TYPE.
		int feedType = getActivity().getIntent().getIntExtra(FEED_TYPE, 100);
		
		setFeed_type(feedType);
		
		// A set ConfigUtil.needToCare forces the follow page once. It is reset here, so later
		// creations use the intent value again.
		if (ConfigUtil.needToCare) {
			ConfigUtil.needToCare = false; 
			setFeed_type(202);
		}
		
		cameraView = getView().findViewById(R.id.camera);
		
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter());
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated without a parent because ViewPagerAdapter adds these same view instances to the
		// pager. A view that already had a parent could not be added there.
		clanListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
		clanAdapter = new TribeHotPostAdapter(getActivity(), clanList);
		clanListView.setAdapter(clanAdapter);
		
		hotFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
		// The constructor argument picks the backing list: 101 reads hotFeeds and 202 reads
		// followFeeds.
		hotFeedsAdapter = new Adapter(101);
		hotFeedListView.setAdapter(hotFeedsAdapter);
		
		followFeedListView = (CommonListView) inflater.inflate(R.layout.common_listview, null);
		followFeedsAdapter = new Adapter(202);
		followFeedListView.setAdapter(followFeedsAdapter);
		
		LinearLayout popView = (LinearLayout) inflater.inflate(R.layout.circle_plus, null);
		popView.findViewById(R.id.camera_menu).setOnClickListener(this);
		popView.findViewById(R.id.find_friends_menu).setOnClickListener(this);
		
		// Overriding showAsDropDown and dismiss ties the plus icon's rotation to the popup. Every
		// dismissal, including one caused by a touch outside or by a menu choice, plays anim2.
		popWindow = new PopupWindow(getActivity()){
			@Override
			public void showAsDropDown(View anchor, int xoff, int yoff) {
				super.showAsDropDown(anchor, xoff, yoff);
				plusView.startAnimation(anim1);
			}
			
			@Override
			public void dismiss() {
				super.dismiss();
				plusView.startAnimation(anim2);
			}
		};
		
		popWindow.setContentView(popView);
		
		// Popup size is fixed in dp (158 by about 114.67) and converted to pixels for the current
		// screen density.
		int w = DisplayUtil.dip2px(mActivity, 158);
		int h = DisplayUtil.dip2px(mActivity, 114.67f);
		popWindow.setWidth(w);
		popWindow.setHeight(h);
		// Focusable and outside-touchable, together with a background drawable, let a touch
		// outside the popup close it. Without a background an older PopupWindow would not react to
		// outside touches.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);

		popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popWindow.setTouchable(true);
		// Must run after setFeed_type, because it highlights the tab for the current page, and
		// before the popup can be shown, because it creates plusView and the two animations that
		// the popup overrides use.
		initTopBar();
		
		homeRedDotView = getActivity().findViewById(R.id.home_red_dot);
		setEvents();
		
		// The first refresh is posted through the handler rather than called directly, so it runs
		// after view setup has finished. The list it targets matches the page chosen below.
		Message message = baseHandler.obtainMessage(UP_LOADING);
		// Every value other than 100 or 101, including 202 and the needToCare override, falls into
		// the follow branch.
		if (getFeed_type() == 100 ){
			MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_main_clan");
			message.obj = clanListView;
			viewPager.setCurrentItem(0);
		}else if (getFeed_type() == 101  ){
			MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_main_hot_feed");
			message.obj = hotFeedListView;
			viewPager.setCurrentItem(1);
		}else {
			MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_main_attention");
			viewPager.setCurrentItem(2);
			message.obj = followFeedListView;
		}
		message.sendToTarget();
	}
	
	/**
	 * Wires the camera button, the page-change listener, and the refresh, load-more and click
	 * listeners of the three lists.
	 */
	private void setEvents(){
		cameraView.setOnClickListener(this);
		
		// Each page selection logs an analytics event and sends the LOAD_* message for that page.
		// The handler then restyles the tabs, updates feed_type and refreshes the list if it is
		// empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 通知刷新
				if(position == 0){
					MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_main_clan");
					baseHandler.sendEmptyMessage(LOAD_CLAN);
				}else if(position == 1){
					MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_main_hot_feed");
					baseHandler.sendEmptyMessage(LOAD_HOT_FEEDS);
				}else{
					MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_main_attention");
					baseHandler.sendEmptyMessage(LOAD_FOLLOW_FEEDS);
				}
            
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override      
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// 设置监听事件
		clanListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			public void onRefresh() {
				clanRefresh();
			}
		});
		
		clanListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more pages from the id of the last clan entry, and sends "0" when the list
				// is empty. DOWN_UP makes getClanData finish with onLoadMoreComplete.
				String cursor = "0";
				if (clanList.size() > 0){
					cursor = clanList.get(clanList.size() - 1).id;
				}
				getClanData(cursor, false, DOWN_UP);
			}
		});
		
		clanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clan list positions are treated as shifted by one, so position p reads clanList
				// index p-1. Rows with viewType 0 or 1 are the placeholders added by clanRefresh
				// and do not open a post.
				if (clanList != null && clanList.size() > 0 && position - 1 < clanList.size()){
					if (clanList.get(position - 1).viewType != 0 && clanList.get(position - 1).viewType != 1){
						Intent intent = new Intent(getActivity(),PostDetailActivity.class);
						intent.putExtra("ID", clanList.get(position-1).feed_id);
						startActivity(intent);
					}
				}
			}
		});
		
		// 设置监听事件开始
		hotFeedListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			public void onRefresh() {
				// A hot refresh first reloads suggested users, and the first-page feed download
				// starts from that request's onFinish. This way recommendList is current when
				// mergeFeeds decides whether to insert the recommendation row.
				getSuggestUserData(true);
			}
		});
		
		hotFeedListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				int count = PAGE_SIZE;
				int cursor = 0;
				// The cursor is read from the last shown feed and is 0 when the list is empty. The
				// arguments to execute are ordered as count, cursor and feed type, which is how
				// doInBackground reads them.
				if (hotFeedsAdapter.getCount() > 0) {
					int position = hotFeedsAdapter.getCount() - 1;
					IFeed iFeed = (IFeed) hotFeedsAdapter.getItem(position);
					Feed feed = iFeed.getFeed();
					cursor = feed.getCursor();
				}
				new DownloadFeedTask(DOWN_UP, hotFeedListView, 101).execute(count, cursor, 101);
			}
		});
		
		// 设置监听事件开始
		followFeedListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			public void onRefresh() {
				int count = PAGE_SIZE;
				int cursor = 0;
				// The refresh flag makes mergeFeeds replace the follow list instead of appending
				// to it. The cursor of 0 requests the first page.
				isFollowFeedRefresh = true;
				new DownloadFeedTask(UP_DOWN, followFeedListView, 202).execute(count, cursor, 202);
			}
		});
		
		followFeedListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				int count = PAGE_SIZE;
				int cursor = 0;
				if (followFeedsAdapter.getCount() > 0) {
					int position = followFeedsAdapter.getCount() - 1;
					IFeed iFeed = (IFeed) followFeedsAdapter.getItem(position);
					Feed feed = iFeed.getFeed();
					cursor = feed.getCursor();
				}
				new DownloadFeedTask(DOWN_UP, followFeedListView, 202).execute(count, cursor, 202);
			}
		});
		// 设置监听事件结束
	}
	
	/**
	 * Hot-list counterpart of isFollowFeedRefresh. It is set in getSuggestUserData just before a
	 * refresh download and reset in mergeFeeds.
	 */
	private boolean isHotFeedRefresh;
	/**
	 * Requests up to 15 suggested users. On success it updates recommendList and removes a
	 * recommendation row that no longer has users to show. When needGetFeedData is true, onFinish
	 * then starts the first-page hot feed download. onResume passes false to refresh only the
	 * suggestions.
	 */
	private void getSuggestUserData(final boolean needGetFeedData) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("limit", 15);
		MyAsyncHttpClient.get("suggest/users", map, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				RecommendResponseEntity entity = JsonUtil.fromJson(data, RecommendResponseEntity.class);
				recommendList = entity.data;
				
				// The row can only sit at index 1, so only that slot is checked. Example: with
				// hotFeeds = [feedA, recommend, feedB, ...] and an empty response, index 1 is
				// removed and the list becomes [feedA, feedB, ...].
				if (hotFeeds != null && hotFeeds.size() > 1 && hotFeeds.get(1).viewType == 1) {
					if (recommendList == null || recommendList.size() <= 0) {
						hotFeeds.remove(1);
					}
					
					if (hotFeedsAdapter != null) {
						hotFeedsAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (needGetFeedData) {
					int count = PAGE_SIZE;
					int cursor = 0;
					isHotFeedRefresh = true;
					new DownloadFeedTask(UP_DOWN, hotFeedListView, 101).execute(count, cursor, 101);
				}
			}
		});
	}
	
	/**
	 * Rebuilds the clan list from scratch. It clears the list, adds the two placeholder rows,
	 * reloads "my" clans (only when a session token exists), reloads hot clans, and requests the
	 * first page of posts with cursor "0". The post request appends after the placeholders, and
	 * UP_DOWN makes it end with onRefreshComplete.
	 */
	private void clanRefresh(){
		clanList.clear();
		PostListResponseEntity.FeedListEntity myEntity = new PostListResponseEntity.FeedListEntity();
		myEntity.viewType = 0;
		PostListResponseEntity.FeedListEntity hotEntity = new PostListResponseEntity.FeedListEntity();
		hotEntity.viewType = 1;
		clanList.add(myEntity);
		clanList.add(hotEntity);
		
		if (Session.getToken() != null){
			getMyTribeData();
		}else{
			clanAdapter.setMyTribeData(null);
		}
		
		getHotTribeData();
		getClanData("0", true, UP_DOWN);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Non-null values from Config.removeCache for these keys trigger a reload of "my" clans
		// and of the suggested users when the fragment resumes.
		if(Config.removeCache("my_tribe_refresh") != null ){
			if (Session.getToken() != null){
				getMyTribeData();
			}else if (clanAdapter != null){
				clanAdapter.setMyTribeData(null);
			}
		}
		
		if (Config.removeCache("FEED_RECOMMEND_CARE_CHANGE") != null ){
			getSuggestUserData(false);
		}
		
	}
	
	/**
	 * Loads page 1 of the user's clans into the clan adapter. A response without the nested data
	 * leaves the adapter's current data unchanged.
	 */
	private void getMyTribeData(){
		MyAsyncHttpClient.get("clan/list/my?page=1", new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				ClanResponseEntity entity = JsonUtil.fromJson(data, ClanResponseEntity.class);
				if (entity != null && entity.data != null && entity.data.data != null){
					clanAdapter.setMyTribeData(entity.data.data);
				}
			}
		});
	}
	
	/**
	 * Loads page 1 of hot clans into the clan adapter. Responses without the nested data are
	 * ignored.
	 */
	private void getHotTribeData(){
		
		MyAsyncHttpClient.get("clan/list/hot?page=1", new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				ClanResponseEntity entity = JsonUtil.fromJson(data, ClanResponseEntity.class);
				if (entity != null && entity.data != null && entity.data.data != null){
					clanAdapter.setHotTribeData(entity.data.data);
				}
			}
		});
		
	}
	
	/**
	 * Requests 20 clan posts after cursor and appends them to clanList. A has_next of 1 enables
	 * load-more, and any other value disables it. An exception or HTTP failure turns off auto
	 * load-more. onFinish ends whichever gesture started the call, chosen by direction, so the
	 * list's spinner stops on each path that reaches onFinish.
	 */
	private void getClanData(String cursor, boolean isRefresh,final int direction){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("count", 20);
		map.put("cursor", cursor);
		MyAsyncHttpClient.get("clan/feed/hot", map, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				boolean mCanLoadMore = false;
				PostListResponseEntity entity = JsonUtil.fromJson(data, PostListResponseEntity.class);
				if (entity != null && entity.data != null && entity.data.data != null){
					if (entity.data.has_next == 1){
						mCanLoadMore = true;
					}
					clanList.addAll(entity.data.data);
					clanAdapter.notifyDataSetChanged();
					clanListView.setAutoLoadMore(mCanLoadMore);
					clanListView.setCanLoadMore(mCanLoadMore);
				}
			}

			@Override
			public void onExcepton(String data) {
				super.onExcepton(data);
				clanListView.setAutoLoadMore(false);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				clanListView.setAutoLoadMore(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (direction == UP_DOWN) {
					clanListView.onRefreshComplete();
				} else {
					clanListView.onLoadMoreComplete();
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout. View lookups and wiring happen in onViewCreated and
		// initTopBar, once getView() is available.
		View view = inflater.inflate(R.layout.fragment_feeds, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/**
	 * Finds the plus icon and builds its open and close rotations, then wires the three header
	 * tabs to onClick and highlights the tab for the current feed_type.
	 */
	protected void initTopBar() {
		plusView = (ImageView) getView().findViewById(R.id.camera_icon);
		// Rotates about the icon's centre from 0 to 135 degrees over 500 ms. fillAfter keeps it at
		// 135 while the popup stays open, until anim2 turns it back to 0.
		anim1 = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		anim1.setFillEnabled(true);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		anim2 = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim2.setDuration(500);
		anim2.setFillAfter(true);
		anim2.setFillEnabled(true);
		anim2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// Resets the icon image when the closing rotation starts.
				plusView.setImageResource(R.drawable.circle_plus);
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		clanTv = (TextView) getView().findViewById(R.id.clanTv);
		clanDivider = getView().findViewById(R.id.clanDivider);
		clanLayout = getView().findViewById(R.id.clanLayout);
		clanLayout.setOnClickListener(this);
		
		followTv = (TextView) getView().findViewById(R.id.followTv);
		followLayout = getView().findViewById(R.id.followLayout);
		followDivider = getView().findViewById(R.id.followDivider);
		followLayout.setOnClickListener(this);
		
		hotLayout = getView().findViewById(R.id.hotLayout);
		hotTv = (TextView) getView().findViewById(R.id.hotTv);
		hotDivider = getView().findViewById(R.id.hotDivider);
		hotLayout.setOnClickListener(this);
		
		// 100 highlights the clan tab, 101 the hot tab, and any other value the follow tab.
		if (getFeed_type() == 100){
			initClanView();
		}else if (getFeed_type() == 101){
			initHotView();
		}else{
			initFollowView();
		}
	}
	
	
	/**
	 * Main-thread dispatcher for page switching, list completion, and item actions such as like,
	 * follow, delete, report, share, tag and avatar taps. Network calls run in AsyncTasks, and
	 * their results return here as further messages, such as code 3333 carrying a text.
	 */
	@Override
	protected void handleMessage(Message msg) {
		int what = msg.what;
		// A message without obj, as sent after a successful delete, refreshes the clan list.
		if (what == UP_LOADING) {
			CommonListView listView = (CommonListView) msg.obj;
			if (listView == null) {
				listView = clanListView;
			}
			listView.pull2RefreshManually();
		} else if (what == PROMPT_DOT) {
			View view = (View) msg.obj;
			int visibility = msg.arg1;
			view.setVisibility(visibility);
		} else if (what == GET_FEED) {
			final int feed_id = msg.arg2;
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {
				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						result.setResult(FeedServer.getFeed(feed_id));
					} catch (Exception e) {
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						try {
							com.android.ignite.feed.bo.Feed feed = (com.android.ignite.feed.bo.Feed) result.getResult();
							
							if (getFeed_type() == 101) {
								int position = hotFeeds.indexOf(feed);
								if (position > -1) {
									hotFeeds.set(position, feed);
								}
								hotFeedsAdapter.notifyDataSetChanged();
							} else {
								int position = followFeeds.indexOf(feed);
								if (position > -1) {
									followFeeds.set(position, feed);
								}
								followFeedsAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		} else if (what == 40044) {
			final com.android.ignite.feed.bo.Feed feed = (com.android.ignite.feed.bo.Feed) msg.obj;
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {
				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						UserServer.friendshipsDestory(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						feed.setFollow_status(0);
						notifyDataSetChanged();
					}
				}
			}.execute(feed.getUid());
		} else if (what == 30033) {
			final com.android.ignite.feed.bo.Feed feed = (com.android.ignite.feed.bo.Feed) msg.obj;
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {
				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						UserServer.friendshipsCreate(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						feed.setFollow_status(1);
						notifyDataSetChanged();
					}
				}
			}.execute(feed.getUid());
		} else if (what == LOAD_FOLLOW_FEEDS) {
			isHot = false;
			
			initFollowView();
			setFeed_type(202);
			
			if (followFeedsAdapter.getCount() == 0) {
				baseHandler.obtainMessage(UP_LOADING, followFeedListView).sendToTarget();
			}
		} else if (what == LOAD_CLAN){
			isHot = false;
			
			setCheckToken(false);
			
			initClanView();
			setFeed_type(100);
			
			if (clanAdapter.getCount() == 0) {
				baseHandler.obtainMessage(UP_LOADING, clanListView).sendToTarget();
			}
		} else if (what == LOAD_HOT_FEEDS) {
			isHot = true;
			
			setCheckToken(false);
			
			initHotView();
			setFeed_type(101);
			
			if (hotFeedsAdapter.getCount() == 0) {
				baseHandler.obtainMessage(UP_LOADING, hotFeedListView).sendToTarget();
			}
		} else if (what == DELETE_FEED) {
			final Feed feed = (Feed) msg.obj;
			final int feed_id = feed.getFeed_id();
			new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {
				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						FeedServer.deleteFeed2(feed_id);
					} catch (Exception e) {
						result.setSuccess(false);
						String message_text = "";
						if (e instanceof IOException) {
							message_text = getString(R.string.net_exception);
							result.setResult(message_text);
						} else {
							message_text = TextViewUtil.getString(getActivity(), e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					String text;
					if (result.isSuccess()) {
						baseHandler.sendEmptyMessage(UP_LOADING);
						String delete_text = getString(R.string.delete);
						text = getString(R.string.argument_success, delete_text);
						
						if (feed.getType() == 100) {
							clanList.remove(feed);
						} else if (feed.getType() == 101) {
							hotFeeds.remove(feed);
						} else {
							followFeeds.remove(feed);
						}
						notifyDataSetChanged();
					} else {
						text = (String) result.getResult();
					}
					baseHandler.obtainMessage(3333, text).sendToTarget();
				}
			}.execute();
		} else if (what == 98) {
			String[] array = (String[]) msg.obj;
			new AsyncTask<String, Void, com.android.ignite.register.bo.Result>() {
				@Override
				protected com.android.ignite.register.bo.Result doInBackground(String... params) {
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						String target = params[0];
						int id = Integer.parseInt(params[1]);
						int type = Integer.parseInt(params[2]);
						String content = params[3];
						FeedServer.feedReportCreate(target, id, type, content);
					} catch (Exception e) {
						result.setSuccess(false);
						String message_text = "";
						if (e instanceof IOException) {
							message_text = getString(R.string.net_exception);
							result.setResult(message_text);
						} else {
							message_text = TextViewUtil.getString(getActivity(), e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					String msg_text;
					if (result.isSuccess()) {
						msg_text = getString(R.string.report_success);
					} else {
						msg_text = (String) result.getResult();
					}
					baseHandler.obtainMessage(3333, msg_text).sendToTarget();
				}
			}.execute(array);
		} else if (what == 9710) {
			final Feed feed = (Feed) msg.obj;
			CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity()) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					EditTextBackEvent edit = (EditTextBackEvent) findViewById(R.id.content);
					edit.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
						@Override
						public void onImeBack(EditTextBackEvent ctrl, String text) {
							dismiss();
						}
					});
					edit.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			};
			alertDialog.setView(R.layout.alert_input_dialog);
			String title = getString(R.string.report_reason);
			alertDialog.setCustomTitle(title);
			alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText edit = (EditText) ((Dialog) dialog).findViewById(R.id.content);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					dialog.dismiss();
				}
			});
			alertDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText edit = (EditText) ((Dialog) dialog).findViewById(R.id.content);
					String report_reason = edit.getText().toString();
					// An empty reason posts the report_reason prompt and sends nothing. A
					// non-empty reason hides the keyboard, closes the dialog and sends message 98
					// with type "0" for a feed report.
					if (TextUtils.isEmpty(report_reason)) {
						String message_text = getString(R.string.report_reason);
						baseHandler.obtainMessage(3333, message_text).sendToTarget();
					} else {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						dialog.dismiss();
						String[] array = { "feed", feed.getFeed_id() + "", 0 + "", report_reason };
						baseHandler.obtainMessage(98, array).sendToTarget();
					}
				}
			}).show();
		} else if (what == 77001) {
			Feed feed = (Feed) msg.obj;
			Intent intent = new Intent(mActivity, SharePostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TYPE", 2);
			String title = getString(R.string.feed_share_title, feed.getUser().getNickname(), 200);
			intent.putExtra("title", title);
			String content = feed.getComment();
			if (TextUtils.isEmpty(content)) {
				content = getString(R.string.feed_share_content);
			}
			intent.putExtra("content", content);
			intent.putExtra("sharelink", feed.sharelink);
			intent.putExtra("feedId", feed.getFeed_id() + "");
			intent.putExtra("DATA", feed.toJSONString());
			
			ArrayList<FeedCommentImage> images = feed.getFeedCommentImages();
			if (images != null && images.size() > 0) {
				PostListResponseEntity.ImageEntity imageEntity = new PostListResponseEntity.ImageEntity();
				imageEntity.key = images.get(0).getImages().optString(0);
				
				imageEntity.width = Config.getScreenWidth();
				imageEntity.height = Config.getScreenWidth();
				
				intent.putExtra("imageEntity", imageEntity);
			}
			
			if (Session.getToken() == null) {
				intent.putExtra("canDelete", false);
			} else {
				if (feed.getUid() == Session.getUid()) {
					intent.putExtra("canDelete", true);
				} else {
					intent.putExtra("canDelete", false);
				}
			}
			
			intent.putExtra("FROM", "feed");
			startActivityForResult(intent, 2135);
			// 切换动画
			mActivity.overridePendingTransition(R.anim.push_bottom_in, 0);
		} else if (what == UP_REFRESH_COMPLETE) {
			CommonListView listView = (CommonListView) msg.obj;
			listView.onRefreshComplete();
		} else if (what == DOWN_REFRESH_COMPLETE) {
			CommonListView listView = (CommonListView) msg.obj;
			listView.onLoadMoreComplete();
		} else if (what == 11000) {
			final Feed feed = (Feed) msg.obj;
			new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {
				@Override
				protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
					int feed_id = params[0];
					com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
					try {
						if (feed.isLike()) {
							FeedServer.feedFavDestory(feed_id);
						} else {
							FeedServer.feedFavCreate(feed_id);
						}
					} catch (Exception e) {
						result.setSuccess(false);
						String message_text = "";
						if (e instanceof IOException) {
							message_text = getString(R.string.net_exception);
							result.setResult(message_text);
						} else {
							if (e instanceof APPException) {
								result.setShow(((APPException) e).isShow());
							}
							message_text = TextViewUtil.getString(getActivity(), e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(com.android.ignite.register.bo.Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						if (feed.isLike()) {
							feed.removeNewest_fav(Session.getUser());
						} else {
							feed.addNewest_fav(0, Session.getUser());
						}
						feed.setLike(!feed.isLike());
						
						notifyDataSetChanged();
					} else {
						if (result.isShow()) {
							String msg_text = (String) result.getResult();
							baseHandler.obtainMessage(3333, msg_text).sendToTarget();
						}
					}
				}
			}.execute(feed.getFeed_id());
		} else if (what == 55000) {
			notifyDataSetChanged();
		} else {
			Activity activity = getActivity();
			// Avatar tap: the User is in obj and the feed id in arg2. It opens the profile with
			// request code 2135 so that returning can apply deletions or refetches.
			if (what == 100001) {// 头像 的单击事件
				User user = (User) msg.obj;
				int feed_id = msg.arg2;
				int uid = user.getUid();
				String avatar = user.getAvatar();
				String nickname = user.getNickname();
				Intent intent = new Intent(activity, FollowProfileActivity.class);
				intent.putExtra("U_ID", uid);
				intent.putExtra("AVATAR", avatar);
				intent.putExtra("NICKNAME", nickname);
				intent.putExtra("FEED_ID", feed_id);
				startActivityForResult(intent, 2135);
			} else if (what == 200001) {
				int id = msg.arg1;
				Intent intent = new Intent(activity, FeedUsersListActivity.class);
				intent.putExtra("ID", id);
				startActivity(intent);
			} else if (what == 300003) {
				feedDetail(msg);
			} else if (what == LOAD_FEEDS) {
				// arg1 holds the feed type of the loaded page, and that list's adapter is
				// refreshed.
				int feed_type = msg.arg1;
				if (feed_type == 101) {
					hotFeedsAdapter.notifyDataSetChanged();
				} else if (feed_type == 202) {
					followFeedsAdapter.notifyDataSetChanged();
				}
				// 隐藏首页红点
				if (feed_type != TAG_FEED) {
					baseHandler.obtainMessage(PROMPT_DOT, View.INVISIBLE, View.INVISIBLE, homeRedDotView).sendToTarget();
				}
			} else if (what == 8001) {
				int tags_w, tags_h;
				FrameLayout layout = (FrameLayout) msg.obj;
				final FeedCommentImage cmtImage = (FeedCommentImage) layout.getTag();
				tags_h = layout.getHeight();
				tags_w = layout.getWidth();
				
				JSONArray tags = cmtImage.getTags();
				if (tags != null) {
					try {
						int size = tags.length();
						for (int i = 0; i < size; i++) {
							JSONObject item = tags.getJSONObject(i);
							String name = item.optString("name");
							int x = item.optInt("pos_x");
							int y = item.optInt("pos_y");
							String direction = item.optString("direction");
							
							// A "left" direction picks TagViewLeft, and anything else, including a
							// missing value, gets TagViewRight.
							TagView tagView = new TagViewRight(getActivity());
							if ("left".equals(direction)) {
								tagView = new TagViewLeft(getActivity());
							}
							tagView.setDraggable(false);
							tagView.setNeedTruncate(true);
							tagView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Tapping a tag puts the image's feed into
									// GridViewPullImageActivity's static list before opening it,
									// with the tag text as the title.
									GridViewPullImageActivity.add(cmtImage.getFeed(), true);
									Intent intent = new Intent(getActivity(), GridViewPullImageActivity.class);
									intent.putExtra("TITLE", ((TagView) v).getText().toString());
									startActivity(intent);
								}
							});
							
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							// Coordinates below 100 are percentages of the layout size, and 100 or
							// more are used as pixel margins directly. Example: width 1080 and
							// pos_x 25 gives 1080*25/100 = 270 px, while pos_x 150 stays 150 px.
							x = (x >= 100) ? x : (int) (tags_w * x / 100.0);
							y = (y >= 100) ? y : (int) (tags_h * y / 100.0);
							layoutParams.setMargins(x, y, 0, 0);// 根据图片宽高和坐标确定位置
							tagView.setLayoutParams(layoutParams);
							tagView.setText(name);
							layout.addView(tagView, layoutParams);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (what == 111) {
				try {
					SpanResult result = (SpanResult) msg.obj;
					Object obj = result.getObj();
					if (obj instanceof FeedReplyComment) {// 表示是回复
						User user = ((FeedReplyComment) obj).getUser();
						int uid = user.getUid();
						int _feed_id = ((FeedReplyComment) obj).getFeed().getFeed_id();
						baseHandler.obtainMessage(100001, uid, _feed_id, user).sendToTarget();
					} else {
						Object[] spans = result.getSpans();
						Spannable spannable = result.getSpannable();
					
						int spanstart = spannable.getSpanStart(spans[0]);
						int spansend = spannable.getSpanEnd(spans[0]);
						String tag = spannable.toString().substring(spanstart, spansend);
						tag = tag.replaceAll("^#|#$", "");
						baseHandler.obtainMessage(DOWNLOAD_TAG_FEED, tag).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (what == DOWNLOAD_TAG_FEED) {
				final String tags = (String) msg.obj;
				new AsyncTask<String, Void, com.android.ignite.register.bo.Result>() {
					@Override
					protected com.android.ignite.register.bo.Result doInBackground(String... params) {
						String tags = params[0];
						com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
						try {
							result.setResult(FeedServer.getFeedTagFeeds(tags, 0, 0));
						} catch (Exception e) {
							result.setSuccess(false);
							String message_text = "";
							if (e instanceof IOException) {
								message_text = getString(R.string.net_exception);
								result.setResult(message_text);
							} else {
								message_text = TextViewUtil.getString(getActivity(), e.getMessage());
								result.setResult(message_text);
							}
							e.printStackTrace();
						}
						return result;
					}
					
					@Override
					protected void onPostExecute(com.android.ignite.register.bo.Result result) {
						super.onPostExecute(result);
						if (result.isSuccess()) {
							@SuppressWarnings({ "unchecked", "rawtypes" })
							ArrayList feeds = (ArrayList) result.getResult();
							GridViewPullImageActivity.addAll(feeds, true);
							Intent intent = new Intent(getActivity(), GridViewPullImageActivity.class);
							intent.putExtra("TITLE", tags);
							startActivity(intent);
						} else {
							String message = (String) result.getResult();
							baseHandler.obtainMessage(3333, message).sendToTarget();
						}
					}
				}.execute(tags);
			}
		}
	}
	
	/**
	 * 
	 * <br>
	 * 方法描述：动态详情 <br>
	 */
	private void feedDetail(Message msg) {
		// msg.obj is an IFeed whose wrapped Feed supplies the id. Request code 2135 lets
		// onActivityResult apply a deletion or refetch on return.
		IFeed ifeed = (IFeed) msg.obj;
		int feed_id = ifeed.getFeed().getFeed_id();
		Intent intent = new Intent(getActivity(), FeedDetailListActivity.class);
		intent.putExtra("FEED_ID", feed_id);
		startActivityForResult(intent, 2135);
	}
	
	protected boolean onBackPressCapture() {
		return true;
	}
	
	public void onBackPressed() {
		
	}
	
	/**
	 * Routes clicks from the popup menu items, the camera button and the three tabs. Tab clicks
	 * only move the pager, and the page listener then sends the LOAD_* message.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.find_friends_menu) {// 找朋友
			Intent intent = new Intent(getActivity(), FindFriendsListActivity.class);
			startActivity(intent);
			popWindow.dismiss();
		} else if (id == R.id.camera_menu) {// 照相
			// Taking a photo needs a session token. Without one the login screen opens instead,
			// and the popup stays open.
			if (Session.getToken() == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// The file name carries the current millisecond time so that each capture gets its
				// own name. Request code 2300 returns the chosen file to onActivityResult, which
				// copies it and starts cropping.
				String photo_name = "feed_" + System.currentTimeMillis() + ".jpg";
				String basePath = Config.getBaseFeedImagePath().getAbsolutePath();
				Intent intent = new Intent(getActivity(), GridViewActivity.class);
				intent.putExtra("FILE_BASE_PATH", basePath);
				intent.putExtra("FILE_FORMAT", photo_name);
				int code = 2300;
				startActivityForResult(intent, code);
				popWindow.dismiss();
			}
		} else if (id == R.id.camera) {
			View topBar = getView().findViewById(R.id.top_bar);
			Context baseContext = getActivity().getBaseContext();
			// Places the popup's left edge 128 dp plus half the camera button's width left of the
			// screen's right edge, and 8 dp above the top bar's bottom. Example: a screen 1080 px
			// wide at density 3 with a button 120 px wide gives 1080 - 384 - 60 = 636 px.
			int xoff = DisplayUtil.dip2px(baseContext, 128);
			int yoff = DisplayUtil.dip2px(baseContext, 8);
			xoff = Config.getScreenWidth() - xoff - cameraView.getWidth() / 2;
			popWindow.showAsDropDown(topBar, xoff, -yoff);
			popWindow.update();
		} else if(id == R.id.clanLayout){
			viewPager.setCurrentItem(0,true);
		}else if(id == R.id.hotLayout){
			viewPager.setCurrentItem(1,true);
		}else if(id == R.id.followLayout){
			viewPager.setCurrentItem(2,true);
		}
	}

	/**
	 * These three methods style the header: the active tab gets orange text and a visible divider,
	 * and the other two get gray text and hidden dividers.
	 */
	private void initFollowView(){
		clanTv.setTextColor(getResources().getColor(R.color.main_light_gray));
		clanDivider.setVisibility(View.INVISIBLE);
		
		hotTv.setTextColor(getResources().getColor(R.color.main_light_gray));
		hotDivider.setVisibility(View.INVISIBLE);
		
		followTv.setTextColor(getResources().getColor(R.color.orange));
		followDivider.setVisibility(View.VISIBLE);
	}
	
	private void initHotView(){
		hotTv.setTextColor(getResources().getColor(R.color.orange));
		hotDivider.setVisibility(View.VISIBLE);
		
		clanTv.setTextColor(getResources().getColor(R.color.main_light_gray));
		clanDivider.setVisibility(View.INVISIBLE);
		
		followTv.setTextColor(getResources().getColor(R.color.main_light_gray));
		followDivider.setVisibility(View.INVISIBLE);
	}
	
	private void initClanView(){
		hotTv.setTextColor(getResources().getColor(R.color.main_light_gray));
		hotDivider.setVisibility(View.INVISIBLE);
		
		clanTv.setTextColor(getResources().getColor(R.color.orange));
		clanDivider.setVisibility(View.VISIBLE);
		
		followTv.setTextColor(getResources().getColor(R.color.main_light_gray));
		followDivider.setVisibility(View.INVISIBLE);
	}
	
	private int getFeed_type() {
		return feed_type;
	}
	
	private void setFeed_type(int feed_type) {
		this.feed_type = feed_type;
	}
	
	/**
	 * When the fragment becomes visible, a pending FEED_DELETE id removes the matching feed from
	 * the hot list (feed_type 101) or otherwise from the follow list. The probe Feed carries only
	 * the id, so matching depends on Feed's equals. When hidden, the MyPicasso cache, if it
	 * exists, is cleared.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				Object obj = Config.removeCache("FEED_DELETE");
				if (obj != null && obj instanceof Integer) {
					int feed_id = (Integer) obj;
					Feed feed = new Feed();
					feed.setFeed_id(feed_id);
					boolean b;
					if (getFeed_type() == 101) {
						b = hotFeeds.remove(feed);
					} else {
						b = followFeeds.remove(feed);
					}
					if (b) {
						notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (MyPicasso.getCache() != null) {
				MyPicasso.getCache().clear();
			}
		}
	}
	
	/**
	 * Ignores cancelled results. 2135 applies a deletion, or otherwise refetches a changed feed
	 * through GET_FEED on the hot or follow page. 100 and 2300 copy the chosen file and start
	 * cropping. 3 passes the cropped image to the editor. The cache key FEED_DELETE is checked
	 * before FEED_CHANGE.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 2135) {
				Object _feed_id = Config.removeCache("FEED_DELETE");
				if (_feed_id != null && _feed_id instanceof Integer) {
					Feed _feed = new Feed();
					_feed.setFeed_id((Integer) _feed_id);
					
					if (getFeed_type() == 101) {
						hotFeeds.remove(_feed);
					} else {
						followFeeds.remove(_feed);
					}
					
					notifyDataSetChanged();
				} else {
					_feed_id = Config.removeCache("FEED_CHANGE");
					if (_feed_id != null && _feed_id instanceof Integer) {
						// The feed id goes in arg2, where the GET_FEED branch reads it. On the
						// clan page nothing is refetched.
						if (getFeed_type() == 101) {
							baseHandler.obtainMessage(GET_FEED, 0, (Integer) _feed_id).sendToTarget();
						} else if (getFeed_type() == 202) {
							baseHandler.obtainMessage(GET_FEED, 0, (Integer) _feed_id).sendToTarget();
						}
					}
				}
			} else if (requestCode == 100 || requestCode == 2300) {
				try {
					String file = data.getStringExtra("FILE");
					try {
						// Crops a copy at the path that FileUtil.getFile returns rather than the
						// picked file, and errors are only printed.
						String new_file = FileUtil.getFile(file);
						FileUtil.copyFile(file, new_file);
						startCropImage(new_file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3) {
				String file_path = data.getStringExtra("image-path");
				editImage(file_path);
			}
		}
	}
	
	/**
	 * Redraws one feed adapter: the hot one when feed_type is 101 and the follow one otherwise.
	 */
	private void notifyDataSetChanged() {
		if (getFeed_type() == 101) {
			hotFeedsAdapter.notifyDataSetChanged();
		} else {
			followFeedsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * List adapter over the fragment's own hotFeeds or followFeeds, chosen once by feedType.
	 * Because it reads those lists directly, each change to them must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	class Adapter extends BaseAdapter {
		private int feedType;
		private LayoutInflater inflater;
		
		public Adapter(int feed_type) {
			this.feedType = feed_type;
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getCount() {
			return feedType == 101 ? hotFeeds.size() : followFeeds.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null when position is past the end of the list instead of throwing.
			Object o = null;
			if (feedType == 101) {
				if (position < hotFeeds.size()) {
					o = hotFeeds.get(position);
				}
			} else {
				if (position < followFeeds.size()) {
					o = followFeeds.get(position);
				}
			}
			return o;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Hot rows report their Feed.viewType: 0 for a post and 1 for the recommendation row.
			// Follow rows are always type 0. Each viewType must stay below getViewTypeCount, which
			// is 2 for hot and 1 for follow.
			return feedType == 101 && position < hotFeeds.size() ? hotFeeds.get(position).viewType : 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return feedType == 101 ? 2 : 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Feed feed = (Feed) getItem(position);
			// A post row: the item layout is reused when convertView is given. The feed is stamped
			// with this adapter's type so that DELETE_FEED can tell which list to remove it from.
			if (feed.viewType == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.feed_detail_item, parent, false);
				}
				feed.setType(feedType);
				
				FeedItemLinearLayout feedItemLinearLayout = (FeedItemLinearLayout) convertView;
				// Follow buttons are shown only while the fragment's current page is hot. This
				// reads the fragment's feed_type, not the adapter's own type.
				if (CircleFragment.this.feed_type == 101) {
					feedItemLinearLayout.setShowFollowStatus(true);
				} else {
					feedItemLinearLayout.setShowFollowStatus(false);
				}

				// Passing baseHandler is how the row's actions reach handleMessage.
				feedItemLinearLayout.set(feed, baseHandler);
				convertView.setTag(R.id.position, position);
			} else if (feed.viewType == 1) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.adapter_feed_expert_recommend, parent, false);
				}
				
				final Activity act = getActivity();
				HorizontalListView horizontalListView = (HorizontalListView) ViewHolder.get(convertView, R.id.horizontalListView);
				if (recommendList != null && recommendList.size() > 0) {
					horizontalListView.setAdapter(new ExpertRecommendlListAdapter(act, recommendList));
					
					horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(act, FollowProfileActivity.class);
							intent.putExtra("U_ID", Integer.parseInt(recommendList.get(position).uid));
							act.startActivity(intent);
						}
					});
				}
				
				ViewHolder.get(convertView, R.id.allLayout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act, RecommendUsersListActivity.class);
						act.startActivity(intent);
					}
				});
			}
			
			return convertView;
		}
	}
	
	/**
	 * Downloads one page of hot or follow feeds and merges it into the fragment's list on the
	 * main thread. It reports the page size, and posts LOAD_FEEDS plus a completion message
	 * through the handler.
	 */
	private class DownloadFeedTask extends AsyncTask<Integer, Void, com.android.ignite.register.bo.Result> {
		/**
		 * Fields written in doInBackground and read in onPostExecute. AsyncTask makes background
		 * writes visible to onPostExecute on the main thread.
		 */
		private CommonListView listView;
		private int direction = UP_DOWN;
		private boolean mCanLoadMore;
		private int feedType;
		private ArrayList<Feed> downloadedFeeds;
		private boolean isFirstPage;
		
		public DownloadFeedTask(int direction, CommonListView listview, int feed_type) {
			this.direction = direction;
			this.listView = listview;
			this.feedType = feed_type;
		}
		
		/**
		 * Runs on the main thread after a successful download. A pending refresh flag clears the
		 * target list first, and the new page is then appended. On a first hot page, with
		 * suggested users and at least one feed, a recommendation placeholder is inserted at index
		 * 1. Example: a refresh returning 20 feeds gives 21 entries, with the placeholder second.
		 */
		private void mergeFeeds() {
			if (feedType == 101) {
				if (isHotFeedRefresh) {
					isHotFeedRefresh = false;
					hotFeeds.clear();
				}
				if (downloadedFeeds != null && downloadedFeeds.size() > 0) {
					hotFeeds.addAll(downloadedFeeds);
				}
				//专家推荐多个
				if (isFirstPage && recommendList != null && recommendList.size() > 0 && hotFeeds.size() > 0) {
					Feed recommend = new Feed();
					recommend.viewType = 1;
					hotFeeds.add(1, recommend);
				}
				hotFeedsAdapter.notifyDataSetChanged();
			} else {
				if (isFollowFeedRefresh) {
					isFollowFeedRefresh = false;
					followFeeds.clear();
				}
				if (downloadedFeeds != null && downloadedFeeds.size() > 0) {
					followFeeds.addAll(downloadedFeeds);
				}
				followFeedsAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
			com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
			try {
				int count = params[0];
				int cursor = params[1];
				ArrayList<Feed> feeds;
				int feed_type = params[2];
				Feed feed = null;
				if (feed_type == 101) {
					feeds = FeedServer.downloadHotFeed(count, cursor);
					
					if (cursor == 0) {
						isFirstPage = true;
					}
					
					if (feeds != null && feeds.size() > 0) {
						feed = feeds.get(0);
					}
					downloadedFeeds = feeds;
					
					result.setResult(feeds.size());
				} else {
					int uid = Session.getUid();
					feeds = FeedServer.downloadFollowerFeed(uid, count, cursor);
					
					if (feeds != null && feeds.size() > 0) {
						feed = feeds.get(0);
					}
					downloadedFeeds = feeds;
					
					result.setResult(feeds.size());
				}
				if (feed != null) {
					if (feed.getHas_next() == 1) {
						mCanLoadMore = true;
					} else {
						mCanLoadMore = false;
					}
				} else {
					mCanLoadMore = false;
				}
			} catch (Exception e) {
				result.setSuccess(false);
				String message_text = "";
				if (e instanceof IOException) {
					// mActivity is used here instead of the fragment's getString, and the text
					// follows the same rule as elsewhere: network errors become net_exception and
					// others become their message.
					message_text = mActivity.getString(R.string.net_exception);
					result.setResult(message_text);
				} else {
					message_text = TextViewUtil.getString(mActivity, e.getMessage());
					result.setResult(message_text);
				}
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(com.android.ignite.register.bo.Result result) {
			
			listView.setAutoLoadMore(mCanLoadMore);
			listView.setCanLoadMore(mCanLoadMore);
			if (!result.isSuccess()) {
				if (direction == UP_DOWN) {
					baseHandler.obtainMessage(UP_REFRESH_COMPLETE, listView).sendToTarget();
				} else {
					baseHandler.obtainMessage(DOWN_REFRESH_COMPLETE, listView).sendToTarget();
				}
			} else {
				mergeFeeds();
				int load_size = (Integer) result.getResult();
				if (direction == UP_DOWN) {
					if (load_size > 0) {
						baseHandler.obtainMessage(LOAD_FEEDS, feedType, feedType, true).sendToTarget();
					}
					baseHandler.obtainMessage(UP_REFRESH_COMPLETE, listView).sendToTarget();
				} else {
					if (load_size > 0) {
						baseHandler.obtainMessage(LOAD_FEEDS, feedType, feedType, false).sendToTarget();
					}
					baseHandler.obtainMessage(DOWN_REFRESH_COMPLETE, listView).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Request code 3 returns the cropped file to onActivityResult, which opens the editor.
	 */
	private void startCropImage(String file_path) {
		Intent intent = new Intent(getActivity(), CropImageActivity.class);
		intent.putExtra("image-path", file_path);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Passes the edited image as a file Uri in the "URI" extra.
	 */
	private void editImage(String file) {
		Intent intent = new Intent(getActivity(), EditImageActivity.class);
		Uri uri = Uri.fromFile(new File(file));
		intent.putExtra("URI", uri);
		startActivity(intent);
	}
	
	private boolean isHot = true;
	
	/**
	 * Double-tap handler for the current page. It jumps to the top and starts a refresh, unless
	 * that list is scrolling. Any exception, such as views not yet created, is swallowed.
	 */
	public void doubleClickRefresh() {
		int type = getFeed_type();
		try {
			if (type == 100) {
				if (!clanListView.isScrolling) {
					clanListView.setSelection(0);
					clanListView.pull2RefreshManually();
				}
			} else if (type == 101) {
				if (!hotFeedListView.isScrolling) {
					hotFeedListView.setSelection(0);
					hotFeedListView.pull2RefreshManually();
				}
			} else if (type == 202) {
				if (!followFeedListView.isScrolling) {
					followFeedListView.setSelection(0);
					followFeedListView.pull2RefreshManually();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Serves three fixed pages, which are always the same three list views. destroyItem removes
	 * exactly the view that instantiateItem added, so that view has no parent when the pager adds
	 * it again.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, since instantiateItem returns the view it added.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view;

			if (position == 0) {
				view = clanListView;
			} else if(position==1){
				view = hotFeedListView;
			}else{
				view = followFeedListView;
			}

			container.addView(view);
			return view;
		}
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view;

			if (position == 0) {
				view = clanListView;

			} else if(position==1){
				view = hotFeedListView;
			}else{
				view = followFeedListView;
			}

			container.removeView(view);
		}

	}
}
