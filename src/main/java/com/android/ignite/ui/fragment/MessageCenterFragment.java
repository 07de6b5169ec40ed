package com.android.ignite.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.FragmentListPagerAdapter;
import com.android.ignite.model.bo.message.NoticeManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends BaseFragment {
	private TextView line_msg, line_privatechat, tv_msg,
			tv_privatechat;
	private View messageRedDot, chatRedDot, view_privatechat_point;
	private RelativeLayout rel_msg, rel_privatechat;
	private ViewPager viewPager;
	FragmentListPagerAdapter mAdapter;
	List<Fragment> fragments = new ArrayList<Fragment>();
	private MessageFragment messageFragment;
	private PrivateChatFragment chatFragment;

	int chat_message = NoticeManager.getNoticeManager().getChatMessage();
	// 未读聊天消息

	int new_message;

	// 未读通知消息

	public MessageCenterFragment() {
		Bundle bundle = new Bundle();
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageFragment = new MessageFragment();
	}

	@Override
	public void setArguments(Bundle args) {
		System.err.println("err,args:" + args);
		super.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.layout_fragment_message, null);
		rel_privatechat = findView(R.id.rel_privatechat);
		tv_privatechat = findView(R.id.tv_privatechat);
		line_privatechat = findView(R.id.line_privatechat);
		view_privatechat_point = findView(R.id.view_privatechat_point);
		rel_msg = findView(R.id.rel_msg);
		tv_msg = findView(R.id.tv_msg);
		line_msg = findView(R.id.line_msg);
		messageRedDot = findView(R.id.view_msg_point);
		chatRedDot = findView(R.id.private_reddot);
		viewPager = findView(R.id.viewPager);
		initData();
		rel_msg.setOnClickListener(this);
		rel_privatechat.setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_MESSAGE_CENTER_UPDATE_RED_DOT");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		return currentView;
	};

	private void changeTabStatus(int checkedIndex) {
		int orange = getResources().getColor(R.color.orange);
		int light_gray = getResources().getColor(R.color.main_light_gray);
		if (checkedIndex == 0) {
			view_privatechat_point.setVisibility(View.INVISIBLE);
			tv_privatechat.setTextColor(orange);
			line_privatechat.setVisibility(View.VISIBLE);
			tv_msg.setTextColor(light_gray);
			line_msg.setVisibility(View.INVISIBLE);
		} else {
			messageRedDot.setVisibility(View.INVISIBLE);
			tv_privatechat.setTextColor(light_gray);
			line_privatechat.setVisibility(View.INVISIBLE);
			tv_msg.setTextColor(orange);
			line_msg.setVisibility(View.VISIBLE);
			messageFragment.onDisplay();
		}
		if (chat_message + new_message == 0) {
			Intent intent = new Intent(
					"ACTION_MAIN_MESSAGE_TAB_GONE_POINT");
			getActivity().sendBroadcast(intent);
		}
	}

	private void initData() {
		fragments.clear();
		chatFragment = new PrivateChatFragment();
		fragments.add(chatFragment);
		fragments.add(messageFragment);

		mAdapter = new FragmentListPagerAdapter(
				getChildFragmentManager(), fragments);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					MobclickAgent.onEvent(IgniteApplication.getInstance(),
							"um_main_chat_group");
					int msg = NoticeManager.getNoticeManager()
							.getNewMessage();
					if (msg > 0) {
						NoticeManager.getNoticeManager().setNewMessage(0);
						new_message = 0;
						if (messageFragment != null) {
							messageFragment.load();
						}
					}
				} else if (arg0 == 1) {
					MobclickAgent.onEvent(IgniteApplication.getInstance(),
							"um_main_message");
					int msg = NoticeManager.getNoticeManager()
							.getChatMessage();
					if (msg > 0) {
						NoticeManager.getNoticeManager().setChatMessage(0);
						chat_message = 0;
						if (chatFragment != null) {
							chatFragment.mHandler
									.sendEmptyMessage(30303);
						}
					}
				}
				changeTabStatus(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		changePageSelected();
	}

	private void changePageSelected() {
		int index = 0;
		if (getArguments() != null) {
			index = getArguments().getInt("INDEX", 0);
		}
		if (index == 1) {
			viewPager.setCurrentItem(1);
			messageFragment.onDisplay();
		} else {
			if (chat_message > 0
					|| NoticeManager.getNoticeManager()
							.getChatTabSelectedIndex() == 11) {
				NoticeManager.getNoticeManager().setChatTabSelectedIndex(0);
				viewPager.setCurrentItem(0);
				changeTabStatus(0);
			} else {
				if (new_message > 0) {
					viewPager.setCurrentItem(1);
					messageFragment.onDisplay();
				} else {
					if (viewPager.getCurrentItem() == 0) {
						MobclickAgent.onEvent(
								IgniteApplication.getInstance(),
								"um_main_chat_group");
					} else if (viewPager.getCurrentItem() == 1) {
						MobclickAgent.onEvent(
								IgniteApplication.getInstance(),
								"um_main_message");
					}
				}
			}
		}
	}

	public void refreshRedDotView() {
		chat_message = NoticeManager.getNoticeManager()
				.getChatMessage();
		new_message = NoticeManager.getNoticeManager().getNewMessage();
		if (new_message > 0) {
			messageRedDot.setVisibility(View.VISIBLE);
		} else {
			messageRedDot.setVisibility(View.INVISIBLE);
		}
		if (chat_message > 0) {
			chatRedDot.setVisibility(View.VISIBLE);
		} else {
			chatRedDot.setVisibility(View.INVISIBLE);
		}

		if ((new_message + chat_message) == 0) {
			Intent intent = new Intent(
					"ACTION_MAIN_MESSAGE_TAB_GONE_POINT");
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 私信
		case R.id.rel_privatechat:
			viewPager.setCurrentItem(0);
			break;
		// 未读消息
		case R.id.rel_msg:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action != null
						&& action
								.equals("ACTION_MESSAGE_CENTER_UPDATE_RED_DOT")) {
					refreshRedDotView();
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (viewPager != null && viewPager.getChildCount() > 0) {
				changePageSelected();
			}
		}
		Intent intent = new Intent(
				"ACTION_LOOPER_NEW_MESSAGE_GROUP");
		intent.putExtra("bool", !hidden);
		getActivity().sendBroadcast(intent);
		if (!hidden) {
			getActivity().sendBroadcast(
					new Intent(
							"ACTION_QUICK_LOOPER_NOTICE_NUMBER"));
		}
	};
}
