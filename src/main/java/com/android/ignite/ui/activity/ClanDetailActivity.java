/*
 * Pull-to-refresh screen for one clan that shows a profile header row followed by the clan's
 * posts, with tabs for all posts or essence posts only. beforeLoading fetches the clan detail when
 * it is missing or flagged stale. getData then pages posts through FeedServer, and the Adapter
 * puts the clan entity at row 0 once it has loaded. The fields page, feedType, updateClanFeed and
 * clanEntity are shared across these callbacks. Other screens ask for a reload through Config
 * cache keys, which onResume consumes. Writing a post needs a relation to the clan; without one, a
 * dialog offers to join first.
 */
package com.android.ignite.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.model.entity.ClanEntity;
import com.android.ignite.model.entity.PostListEntity;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.ui.customView.ClanFeedView;
import com.android.ignite.ui.customView.ClanProfileView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ClanDetailActivity extends PullListActivity {

	private static int NORMAL_TYPE = 100;	// 正常
	private static int BEST_TYPE = 200;		// 精华

	/**
	 * Picks which list getData requests: BEST_TYPE adds essence=1, and the empty-list hint text
	 * changes with it.
	 */
	private int feedType = NORMAL_TYPE;
	/**
	 * Page numbers start at 1. The page advances after each non-empty load and goes back to 1 on a
	 * pull-down refresh.
	 */
	private int page = 1;
	private ClanEntity.Entity clanEntity;
	private int clan_id;

	private TextView allFeedView;
	private TextView bestFeedView;
	private View titleLayoutView;
	/**
	 * Starts true so that the first load fetches the clan detail. It is set true again on
	 * pull-down, on the onResume refresh flag and on a new intent.
	 */
	private boolean updateClanFeed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_clan_main_page");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.all:
			// Styles change only when the tab actually switches. Message 93093 is posted to
			// baseHandler in both cases.
			if (feedType == BEST_TYPE) {
				selectAll();
			}
			baseHandler.sendEmptyMessage(93093);
			break;
		case R.id.cancel:
			onBack();
			break;
		case R.id.best:
			if (feedType == NORMAL_TYPE) {
				selectBest();
			}
			baseHandler.sendEmptyMessage(93093);
			break;
		case R.id.write:
			// Taps are ignored until the clan detail has loaded. A relation of 0 opens the join
			// prompt, and any other value opens the editor with isEdit false.
			if (null != clanEntity){
				if (clanEntity.relation != 0){
					Intent intent = new Intent(baseAct, SubmitBonfireActivity.class);
					intent.putExtra("ID", clan_id);
					intent.putExtra("isEdit",false);
					startActivity(intent);
				}else{
					submitFeedAlert();
				}
			}
			break;
		default:
			break;
		}
	}

	private void selectAll() {
		// Only sets the tab state and colours. Nothing is refetched here; onClick posts the
		// message afterwards.
		feedType = NORMAL_TYPE;
		int color = getResources().getColor(R.color.white);
		allFeedView.setTextColor(color);
		color = getResources().getColor(R.color.orange);
		bestFeedView.setTextColor(color);
		titleLayoutView.setBackgroundResource(R.drawable.switch_left_on);
	}

	private void selectBest() {
		// Mirror of selectAll: the selected tab gets white text, the other orange, and the switch
		// background moves right.
		feedType = BEST_TYPE;
		int color = getResources().getColor(R.color.orange);
		allFeedView.setTextColor(color);
		color = getResources().getColor(R.color.white);
		bestFeedView.setTextColor(color);
		titleLayoutView.setBackgroundResource(R.drawable.switch_right_on);
	}

	private void submitFeedAlert(){
		CustomAlertDialog alert = new CustomAlertDialog(baseAct,CustomAlertDialog.DialogStyle.ALERT);
		alert.setMessage(getStr(R.string.clan_feed_warning)).setCustomTitle(getString(R.string.alert_title))
             .setPositiveButton(R.string.join_clan, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Once joinClan reports success, the editor opens without the isEdit extra,
					// unlike the direct path in onClick.
					joinClan(new OnComplete() {
						@Override
						public void success(String msg) {
							Intent intent = new Intent(baseAct, SubmitBonfireActivity.class);
							intent.putExtra("ID", clan_id);
							startActivity(intent);
						}
					});
				}
			})
		     .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			 .show();
	}
	
	@Override
	public ArrayList getData(Item item) throws Exception {
		String url = ApiUrls.getClanFeedTimeline();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// page_size is 30, set in setLayout.
		params.put("page", page);
		params.put("count", page_size);
		params.put("clan_id", clan_id);
		if (feedType == BEST_TYPE) {
			params.put("essence", 1);
		}
		ArrayList list = FeedServer.getClanFeed(url, params);

		// The page advances only when posts came back: a non-empty page 1 makes the next call ask
		// for page 2, while an empty result leaves page unchanged.
		if (list != null && list.size() > 0) {
			page++;
		}
		
		// 无数据时放入一条空项，用于显示提示
		if(list.size() == 0){
			// The placeholder reports type 2, which the adapter renders with the empty layout and
			// a hint that depends on the current tab.
			list.add(new IType() {
				@Override
				public int getType() {
					return 2;
				}
			});
		}
		return list;
	}

	@Override
	protected boolean beforeLoading() {
		boolean skipLoading = false;
		// Either clears the flag and starts an asynchronous detail download, then returns false so
		// loading goes on, or returns true to skip loading when the detail is already held and no
		// refresh was asked for. When the detail arrives, message 30303 is posted.
		if(clanEntity == null || updateClanFeed == true){
			updateClanFeed = false;
			downloadClanDetail(new OnComplete() {

				@Override
				public void success(String msg) {
					baseHandler.sendEmptyMessage(30303);
				}
			});
		}else{
			skipLoading = true;
		}
		return skipLoading;
	}
	
	private void downloadClanDetail(final OnComplete onComplete){
		// The path is relative, so clan 7 gives "clan/7".
		String url = "clan/"+clan_id;
		MyAsyncHttpClient.get(url, new BaseAHRHandler() {
			
			@Override
			public void onSuccess(String data) {
				try {
					Gson gson = IgniteApplication.getGson();
					// Keeps only the data member of the parsed ClanEntity. A parse failure shows
					// data_error and never calls onComplete.
					clanEntity = gson.fromJson(data, ClanEntity.class).data;

					onComplete.success(null);
				}catch (Exception e) {
					ClanDetailActivity.this.showToast(R.string.data_error);
				}
			}

			@Override
			public void onException(String data) {
				super.onException(data);
				// An exception response closes the screen.
				ClanDetailActivity.this.finish();
			}
		});

	}

	@Override
	public BaseAdapter getAdapter() {
		return new Adapter();
	}

	@Override
	protected void findViews() {
		super.findViews();
		findView(R.id.cancel).setOnClickListener(this);
		allFeedView = (TextView) findView(R.id.all);
		allFeedView.setOnClickListener(this);
		bestFeedView = (TextView) findView(R.id.best);
		bestFeedView.setOnClickListener(this);
		findView(R.id.write).setOnClickListener(this);
		titleLayoutView = findView(R.id.title_layout);
		titleLayoutView.setOnClickListener(this);

	}

	@Override
	protected void initListView() {
		super.initListView();
		setPullListener(new PullListener() {
			@Override
			public void onRefreshUp() {
			}

			@Override
			public void onRefreshDown() {
				page = 1;
				updateClanFeed = true;
			}
		});
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_tribe);
		clan_id = getIntent().getIntExtra("ID", 0);
		page_size = 30;
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one header row once the clan has loaded. With 5 posts that gives 6 rows:
			// position 0 is the clan, and position 3 maps to list index 2.
			if (clanEntity != null) {
				return list.size() + 1;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (clanEntity != null) {
				if (position == 0) {
					return clanEntity;
				} else {
					return list.get(position - 1);
				}
			} else {
				return list.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three view types, 0, 1 and 2, match the three layouts in getView. Every item must
			// implement IType, or the cast in getItemViewType throws.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			IType item = (IType) getItem(position);
			return item.getType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int itemViewType = getItemViewType(position);

			// 0: 部落资料，1: 帖子，其他: 空提示
			if (convertView == null) {
				// Inflation happens only when there is no recycled view. A recycled view always
				// matches its position's type, because getItemViewType separates the types.
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (itemViewType == 0) {
					convertView = mInflater.inflate(R.layout.tribe_profile,parent, false);
				}else if(itemViewType == 1){
					convertView = mInflater.inflate(R.layout.tribe_post_item, parent, false);
				}else{
					convertView = mInflater.inflate(R.layout.empty,parent,false);
				}
			}
			
			if (itemViewType == 0) {
				ClanEntity.Entity clan = (ClanEntity.Entity)getItem(position);
                ((ClanProfileView)convertView).set(clan,handler);
                convertView.setTag(R.id.data, clan);
			}else if(itemViewType == 1){
				// Post rows hold entity wrappers, and the view is bound to the inner feed object.
				final PostListEntity.PostEntity.Entity.Feed feed = ((PostListEntity.PostEntity.Entity) getItem(position)).feed;
				((ClanFeedView)convertView).set(feed);
				convertView.setTag(R.id.data,feed);
			}else{
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                if (feedType == NORMAL_TYPE) {
                    textView.setText(R.string.tribe_no_post);
                }else{
                    textView.setText(R.string.tribe_no_perfect_post);
                }
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// removeCache consumes each flag, so it is acted on once. A whole-screen refresh takes
		// precedence; otherwise refresh_single_post supplies a post id as a String, and a bad
		// number is only printed.
		Object refresh = Config.removeCache("CLAN_DETAIL_REFRESH");
		if(refresh != null){
			updateClanFeed = true;
			baseHandler.sendEmptyMessage(93093);
		}else{
			String feed_id = (String) Config.removeCache("refresh_single_post");
			if(feed_id != null){
				try{
					getFeed(Integer.parseInt(feed_id));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void getFeed(int id){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		MyAsyncHttpClient.get("clan/feed/info", map,
				new BaseAHRHandler() {
					@Override
					public void onSuccess(String data) {
						try {
							// The single post is rebuilt as {feed_id, feed} so that Gson yields
							// the same Entity type the list holds. It then replaces the matching
							// entry found by list.indexOf and redraws the list.
							JSONObject obj = new JSONObject(data).optJSONObject("data");
							int feed_id = obj.optInt("id");
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("feed_id", feed_id);
							jsonObj.put("feed", obj);
							Gson gson = IgniteApplication.getGson();
						    PostListEntity.PostEntity.Entity entity = gson.fromJson(jsonObj.toString(), PostListEntity.PostEntity.Entity.class);
						    int index = list.indexOf(entity);
						    list.set(index, entity);
						    adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void joinClan(final OnComplete complete){
		showLoadingDialog();
		String url = "clan/clan/join";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads clanEntity.id, so it needs the clan detail to have loaded.
		params.put("clan_id", clanEntity.id);
		MyAsyncHttpClient.post(url, params, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				try{
					Toast.makeText(baseAct, R.string.join_tribe_success, Toast.LENGTH_SHORT).show();
					// Setting relation to 2 locally means the next write tap skips the join
					// dialog. CLAN_DETAIL_REFRESH makes onResume reload this screen.
					clanEntity.relation = 2;

					Config.putCache("my_tribe_refresh", true);
					Config.putCache("CLAN_DETAIL_REFRESH", true);
					if(complete != null){
						complete.success(null);
					}
					// The loading dialog is cancelled on success, on caught errors, on exceptions
					// and on failures.
					cancelDialog();
				}catch(Exception e){
					Toast.makeText(baseAct, R.string.data_error, Toast.LENGTH_SHORT).show();
					cancelDialog();
				}
			}

			@Override
			public void onException(String data) {
				super.onException(data);
				cancelDialog();
			}

			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				cancelDialog();
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 25125:
				// msg.obj must be an OnComplete for this case.
				final OnComplete  complete = (OnComplete) msg.obj;
				joinClan(complete);
				break;
			case 295:
				// Reloads only the clan detail and redraws the list, without refetching posts.
				downloadClanDetail(new OnComplete() {
					
					@Override
					public void success(String msg) {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent makes onBack read the "from" extra of the new intent. A missing "ID" gives
    	// clan 0.
    	setIntent(intent);
    	clan_id = intent.getIntExtra("ID", 0);
    	updateClanFeed = true;
    	baseHandler.sendEmptyMessage(93093);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	cancelDialog();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBack instead of the default handling; other keys fall through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void onBack(){

        // In debug mode the flag is cleared and the screen simply finishes. Otherwise, a launch
        // with from="notify" first brings back FragmentMainActivity with CLEAR_TOP.
        if (AppUtils.debugEnabled) {
            AppUtils.debugEnabled = false;
            finish();
        }else{
            String from = getIntent().getStringExtra("from");
//		   	从通知进入时，回到首页
			if(!TextUtils.isEmpty(from) && from.equals("notify")){
				Intent intent = new Intent(this,FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
            finish();
        }

    }
}
