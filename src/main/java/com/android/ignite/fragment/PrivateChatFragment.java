/*
 * Lists the user's chat groups, paging them from "chat/msg/groups" by page and count and polling
 * page 1 every 10 seconds to merge fresh groups in. The poll is a self-rescheduling 30303 message
 * on mHandler; it starts in onCreateView, restarts in onResume when isMainTabChanged is set, stops
 * in onPause and onDestroy, and is switched on or off by the ACTION_LOOPER_NEW_MESSAGE_GROUP
 * broadcast. Pull-to-refresh (direction 100) and load-more (200) call getNetWorkData, guarded by
 * the two pull flags and isLoading, and finishPull ends the matching spinner. Tapping a group
 * opens the chat, and a long press asks for confirmation before leaving the group.
 */
package com.android.ignite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.ignite.R;
import com.android.ignite.activity.ChatActivity;
import com.android.ignite.adapter.PrivateChatAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.CommonListView;
import com.android.ignite.entity.ChatGroupEntity;
import com.android.ignite.entity.ResponseChatList;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.NetworkStatues;
import com.android.ignite.util.log.LogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PrivateChatFragment extends BaseFragment {
	/**
	 * Shared by the adapter, the paging loader, the poll merge and leaveGroup.
	 */
	List<ChatGroupEntity> chatGroups = new ArrayList<>();
	/**
	 * When true, the next onResume restarts the poll; set from the broadcast's "bool" extra.
	 */
	private boolean isMainTabChanged = true;
	PrivateChatAdapter mAdapter;
	/**
	 * Format used to parse updated_time when sorting groups.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Next page to request: reset to 1 on refresh and incremented only after a full page of count
	 * rows.
	 */
	private int page = 1;
	private int count = 20;
	private CommonListView listView;
	private boolean pull_down_complete = true, pull_up_complete = true;
	/**
	 * Blocks overlapping getNetWorkData calls; cleared in listViewLoadComplete when the request
	 * finishes.
	 */
	private boolean isLoading = false;
	private LinearLayout ll_empty;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 30303:
				// 轮询最新会话，每10秒一次
				mHandler.removeCallbacksAndMessages(null);
				getLatestGroup();
				mHandler.sendEmptyMessageDelayed(30303, 10000L);
				break;

			default:
				break;
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_LOOPER_NEW_MESSAGE_GROUP");
		// Registered here and unregistered in onDestroy; the two must stay paired.
		getActivity().registerReceiver(loopBroadcastReceiver, intentFilter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		currentView = inflater.inflate(R.layout.fragment_privatechat, null);
		ll_empty = (LinearLayout)findView(R.id.ll_empty);
		listView = (CommonListView) findView(R.id.listView);
		listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh only starts when neither direction is running, and always restarts
				// from page 1.
				if (pull_down_complete && pull_up_complete) {
					pull_down_complete = false;
					page = 1;
					getNetWorkData(100);
				}
			}
		});

		listView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (pull_up_complete && pull_down_complete) {
					pull_up_complete = false;
					getNetWorkData(200);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The group is read from the row's R.id.data tag, not from the position.
				ChatGroupEntity item = (ChatGroupEntity) view.getTag(R.id.data);
				deleteGroupDialog(item);
				return true;
			}
		});
		listView.pull2RefreshManually();
		mHandler.sendEmptyMessage(30303);
		clickEvents();

		return currentView;
	}
	
	private void deleteGroupDialog(final ChatGroupEntity item) {
		CustomAlertDialog alertDialog = new CustomAlertDialog(mActivity, CustomAlertDialog.DialogStyle.ALERT);
		String textPostive = getStr(R.string.yes);
		String textNegative = getStr(R.string.no);
		String title = getStr(R.string.alert_title);
		alertDialog.setMessage(getStr(R.string.confirm_delete)).setCustomTitle(title)
		.setPositiveButton(textPostive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				leaveGroup(item);
			}
		}).setNegativeButton(textNegative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * The group is removed from the local list only after the server call succeeds.
	 */
	private void leaveGroup(final ChatGroupEntity item){
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("group_id", item.id);
		MyAsyncHttpClient.post("chat/group/leave", param, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				try {
					chatGroups.remove(item);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void clickEvents() {
		// 群点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				ChatGroupEntity item = (ChatGroupEntity) view.getTag(R.id.data);
				// The shared entity's unread count is cleared before opening the chat, and
				// onResume refreshes the rows on return.
				item.newmsg_count = 0;
				intent.putExtra("CHAT_GROUP", item);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Always fetches page 1; groups already present (by indexOf) are replaced in place, others
	 * appended, then the whole list is sorted by updated_time, oldest first since compare returns
	 * lhs minus rhs.
	 */
	private void getLatestGroup(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", 1);
		params.put("count", count);
		MyAsyncHttpClient.get("chat/msg/groups", params, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					ResponseChatList response = JsonUtil.fromJson(data, ResponseChatList.class);
					List<ChatGroupEntity> lists = response.data;
					for(ChatGroupEntity entity : lists){
						int index = chatGroups.indexOf(entity);
						if(index > -1){
							chatGroups.set(index, entity);
						}else{
							chatGroups.add(entity);
						}
					}
					
					Collections.sort(chatGroups, new Comparator<ChatGroupEntity>() {
						@Override
						public int compare(ChatGroupEntity lhs, ChatGroupEntity rhs) {
							int diff = 0;
							String date1 = "", date2 = "";
							try {
								date1 = lhs.updated_time;
								date2 = rhs.updated_time;
								long inMillis1 = sdf.parse(date1).getTime();
								long inMillis2 = sdf.parse(date2).getTime();
								diff = (int) (inMillis1 - inMillis2);
							} catch (Exception e) {
								// A time that fails to parse leaves diff at 0, so the pair counts
								// as equal.
								e.printStackTrace();
							}
							return diff;
						}
					});
					
					// Before the first paged load succeeds there is no adapter, but chatGroups is
					// still filled for when it is created.
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 联网获取数据
	 */
	private void getNetWorkData(final int pull_direction) {
		// Without network, or with a request already running, only the pull spinner is stopped.
		if (!NetworkStatues.isAccessNetwork(getActivity().getApplicationContext())) {
			finishPull(pull_direction);
			return;
		}
		if(isLoading){
			finishPull(pull_direction);
			return;
		}
		isLoading = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("count", count);
		MyAsyncHttpClient.get("chat/msg/groups", params,new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					ResponseChatList response = JsonUtil.fromJson(data, ResponseChatList.class);
					List<ChatGroupEntity> lists = response.data;
					// Fewer than count rows means the last page: 12 of 20 turns load-more off,
					// while 20 of 20 moves page on and keeps it on.
					if (lists.size() < count) {
						listView.setAutoLoadMore(false);
						listView.setCanLoadMore(false);
						
					} else {
						page ++;
						listView.setAutoLoadMore(true);
						listView.setCanLoadMore(true);
					}
					
					// A refresh replaces the groups; load-more appends to them.
					if (100 == pull_direction) {
						chatGroups.clear();
					}
					chatGroups.addAll(lists);
					
					// The first successful response creates the adapter over chatGroups and
					// attaches it.
					if(mAdapter == null){
						mAdapter = new PrivateChatAdapter(getActivity(), chatGroups);
						listView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogManager.LogShow(e);
				}
			}
			
			@Override
			public void onFinish() {
				cancelDialog();
				listViewLoadComplete();
				finishPull(pull_direction);
			}
		});
	}

	private void finishPull(int pull_direction) {
		if (100 == pull_direction) {
			pull_down_complete = true;
			listView.onRefreshComplete();
		} else if (200 == pull_direction) {
			pull_up_complete = true;
			listView.onLoadMoreComplete();
		}
	}

	/**
	 * The empty view shows while there is no adapter or it has no rows.
	 */
	private void listViewLoadComplete(){
		isLoading = false;
		// 空页面
		if (mAdapter!=null&&mAdapter.getCount() > 0) {
			ll_empty.setVisibility(View.GONE);
		} else {
			ll_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		if (isMainTabChanged) {
			isMainTabChanged = false;
			// Restarts the poll immediately, dropping any pending one first.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(30303);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while the fragment is not visible.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(loopBroadcastReceiver); // 取消监听器
	}
	
	BroadcastReceiver loopBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				
				String action = intent.getAction();
				if (action != null) {
					if (action.equals("ACTION_LOOPER_NEW_MESSAGE_GROUP")) {
						// The extra defaults to true: true starts polling now and on the next
						// resume; false stops it and keeps onResume from restarting it.
						boolean bool = intent.getBooleanExtra("bool", true);
						isMainTabChanged = bool;
						if(bool){
							mHandler.sendEmptyMessage(30303);
						}else{
							mHandler.removeCallbacksAndMessages(null);
						}
						
					}
				}
			} catch (Exception e) {
			}
		}
	};

}
