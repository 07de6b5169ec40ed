package com.android.ignite.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.ClanDetailActivity;
import com.android.ignite.activity.CourseSearchActivity;
import com.android.ignite.activity.PostDetailActivity;
import com.android.ignite.activity.ShopDetailActivity;
import com.android.ignite.appoint.bo.AppointAd;
import com.android.ignite.appoint.server.AppointServer;
import com.android.ignite.appoint.view.AppointAdView;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.course.activity.CityListActivity;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.course.activity.CourseListActivity;
import com.android.ignite.course.bo.City;
import com.android.ignite.customView.CustomListView;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.fragment.BaseListFragment;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.activity.WebViewActivity;
import com.android.ignite.register.bo.Result;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.Session;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

public class HomeFragment extends BaseListFragment {
	private static final int LOADING = 0x1f;
	public static final int DOWN = 0x15;
	public static final int UP = 0x01;
	public static final int UP_REFRESH_COMPLETE = 0x5f;
	private CustomListView listView;
	private View top_bar;
	private boolean isFirst = true;
	private int city_id = Session.getCity_id();// 城市ID
	private ArrayList<AppointAd> list = new ArrayList<AppointAd>();
	private int lastVisibleIndex = 0;
	private static ArrayList<String> supportType = new ArrayList<String>();
	static {
		supportType.add("shop");
		supportType.add("course");
		supportType.add("class");
		supportType.add("class_query");
		supportType.add("feed");
		supportType.add("user");
		supportType.add("url");
		supportType.add("clan");
		supportType.add("clan_feed");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appoint_ad, container,
				false);
		baseHandler.obtainMessage(1111).sendToTarget();
		top_bar = view.findViewById(R.id.top_bar);
		MobclickAgent.onEvent(IgniteApplication.getInstance(),
				"um_main_page");
		return view;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case UP_REFRESH_COMPLETE:
			listView.onRefreshComplete();
			break;
		case LOADING:
			showDialog();
			new AsyncTask<String, Void, Result>() {
				@Override
				protected Result doInBackground(String... params) {
					Result result = new Result();
					try {
						result.setResult(AppointServer.getAppointAd(city_id,
								"appoint_index_v2"));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(IgniteApplication.getRes()
									.getString(R.string.net_exception));
						} else {
							String message_text = TextViewUtil.getString(
									getActivity(), e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					dismissDialog();
					setProcess(false);
					baseHandler.sendEmptyMessage(UP_REFRESH_COMPLETE);
					if (result.isSuccess()) {
						ArrayList<AppointAd> resultList = (ArrayList<AppointAd>) result
								.getResult();
						ArrayList<AppointAd> filterList = new ArrayList<AppointAd>();
						for (AppointAd ad : resultList) {
							String type = ad.getType();
							if (supportType.contains(type)) {
								filterList.add(ad);
							}
						}
						list = filterList;
						((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}
			}.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (position != 0) {
			AppointAd appointAd = ((AppointAdView) v).getAppointAd();
			if (appointAd != null) {
				String type = appointAd.getType();
				String data = appointAd.getData();
				String text = appointAd.getText();
				int login_status = appointAd.login_status;
				if ("url".equals(type)) {
					if (login_status == 1) {
						if (Session.getToken() == null) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
							return;
						}
					}
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("TITLE", text);
					intent.putExtra("URL", data);
					intent.putExtra("LOAD_WEB_TITLE", true);
					if (login_status == 1) {
						intent.putExtra("Authorization", true);
					} else {
						intent.putExtra("Authorization", false);
					}
					getActivity().startActivity(intent);
				} else if ("class".equals(type)) {
					Intent intent = new Intent(getActivity(),
							CourseDetailActivity.class);
					intent.putExtra("ID", Integer.parseInt(data));
					getActivity().startActivity(intent);
				} else if ("shop".equals(type)) {
					Intent intent = new Intent(getActivity(),
							ShopDetailActivity.class);
					intent.putExtra("ID", Integer.parseInt(data));
					getActivity().startActivity(intent);
				} else if ("feed".equals(type)) {
					Intent intent = new Intent(getActivity(),
							FeedDetailListActivity.class);
					intent.putExtra("FEED_ID", Integer.parseInt(data));
					getActivity().startActivity(intent);
				} else if ("user".equals(type)) {
					Intent intent = new Intent(getActivity(),
							FollowProfileActivity.class);
					intent.putExtra("U_ID", Integer.parseInt(data));
					getActivity().startActivity(intent);
				} else if ("coordinate".equals(type)) {
				} else if ("class_query".equals(type)) {
					Intent intent = new Intent(getActivity(),
							CourseListActivity.class);
					if (!data.contains("city_id")) {
						data = data + "&city_id=" + city_id;
					}
					GPSInfo gpsInfo = Session.getGpsInfo();
					if (gpsInfo != null) {
						data = data + "&lng=" + gpsInfo.getLongitude()
								+ "&lat=" + gpsInfo.getLatitude();
					}
					if (!TextUtils.isEmpty(data) && data.startsWith("&")) {
						data = data.substring(1);
					}
					intent.putExtra("query_param", data);
					getActivity().startActivity(intent);
				} else if ("clan".equals(type)) {
					Intent intent = new Intent(getActivity(),
							ClanDetailActivity.class);
					intent.putExtra("ID", Integer.parseInt(data));
					startActivity(intent);
				} else if ("clan_feed".equals(type)) {
					Intent intent = new Intent(getActivity(),
							PostDetailActivity.class);
					intent.putExtra("ID", data);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Intent intent = new Intent("START_GPS");
			intent.putExtra("ACTION", "START_GPS");
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			broadcastManager.sendBroadcast(intent);
			MobclickAgent.onEvent(IgniteApplication.getInstance(),
					"um_main_page");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		baseHandler.sendEmptyMessage(LOADING);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1523:
				initGPSView();
				baseHandler.sendEmptyMessage(LOADING);
				break;
			default:
				break;
			}

		}
	}

	private void init() {
		getView().findViewById(R.id.search).setOnClickListener(this);
		getView().findViewById(R.id.map_layout).setOnClickListener(this);
		initGPSView();
		listView = (CustomListView) getListView();
		listView.setCustomListViewListener(new CustomListView.ICustomListViewListener() {

			@Override
			public void onRefresh() {
				baseHandler.sendEmptyMessage(LOADING);
				if (isFirst) {
					isFirst = false;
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
				if (firstVisibleItem > lastVisibleIndex) {
					onScrollDirectionChanged(false);
				} else if (firstVisibleItem < lastVisibleIndex) {
					onScrollDirectionChanged(true);
				}
				lastVisibleIndex = firstVisibleItem;
			}
		});
		setListAdapter(new AppointAdAdapter());
	}

	/**
	 * true向上滑动，false向下滑动
	 */
	private void onScrollDirectionChanged(boolean mIsScrollToUp) {
		if (mIsScrollToUp) {
			if (top_bar.getVisibility() != View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_in_from_top);
				top_bar.setAnimation(anim);
				top_bar.setVisibility(View.VISIBLE);
			}
		} else {
			if (top_bar.getVisibility() != View.GONE) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_out_to_top);
				top_bar.setAnimation(anim);
				top_bar.setVisibility(View.GONE);
			}
		}
	}

	private void initGPSView() {
		TextView cityView = (TextView) getView().findViewById(R.id.city);
		City city = Session.getCurrentSelectCity();
		if (null != city) {
			cityView.setText(city.getName());
			city_id = city.getId();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.map_layout:
			float height = listView.getHeight()
					+ DisplayUtil.dip2px(getActivity(), 2.0F);
			Intent intent = new Intent(getActivity(), CityListActivity.class);
			intent.putExtra("HEIGHT", (int) height);
			startActivityForResult(intent, 1523);
			getActivity().overridePendingTransition(-1, -1);
			break;
		case R.id.search:
			Intent intent_search = new Intent(getActivity(),
					CourseSearchActivity.class);
			startActivity(intent_search);
			break;
		default:
			break;
		}
	}

	class AppointAdAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.appoint_ad_item, parent,
						false);
			}
			if (getItem(position) != null) {
				((AppointAdView) convertView).setPosition(position);
				((AppointAdView) convertView)
						.set((AppointAd) getItem(position));
				if (position > lastPosition) {
					if (isFirst) {
						convertView.setAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.home_list_anim));
					} else {
						if (position > 1) {
							convertView
									.setAnimation(AnimationUtils
											.loadAnimation(getActivity(),
													R.anim.home_list_anim));
						}
					}
				}
				lastPosition = position;
				convertView.requestLayout();
			}
			return convertView;
		}
	}

	private int lastPosition = -1;
}
