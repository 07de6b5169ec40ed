/*
 * Hosts a five-tab bottom bar with one fragment per slot in mFragments. Switching tabs hides every
 * visible fragment and then shows the chosen one, adding it on first use. Login and profile
 * completeness, read from Session, decide whether slot 4 holds a profile or a logged-out fragment
 * and whether slot 1 holds a calorie or profile-completion fragment; onResume swaps these slots
 * when either changes. A Handler loop polls notice counts and updates the red dots: onResume
 * starts it and onStop or onDestroy stops it. Broadcasts and launch intents can hide the message
 * dot, restart polling or jump to the message tab.
 */
package com.android.ignite.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.service.baidu.LocationService;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.model.entity.ResponseNoticeCount;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.ui.fragment.CircleFragment;
import com.android.ignite.ui.fragment.HomeFragment;
import com.android.ignite.ui.fragment.MessageCenterFragment;
import com.android.ignite.ui.fragment.ProfileCompleteFragment;
import com.android.ignite.ui.fragment.ProfileFragment;
import com.android.ignite.ui.fragment.UnloginFragment;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ConfigUtil;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.NetworkStatues;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.log.ErrorLogger;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public class FragmentMainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Parallel arrays indexed by tab position 0..4 (clickable layout, icon view, normal icon,
	 * highlighted icon); all must keep the same order as mFragments.
	 */
	private int[] menu_ids = new int[] { R.id.circleLayout, R.id.calorieLayout,
			R.id.homeLayout, R.id.messageLayout, R.id.myProfileLayout };

	private int[] menuImgIds = new int[] { R.id.circleImg, R.id.calorieImg,
			R.id.homeImg, R.id.messageImg, R.id.myProfileImg };

	private View[] menuImgViews;

	private int[] normalImgs = new int[] { R.drawable.circle_normal,
			R.drawable.calorie_img_normal, R.drawable.home_img_normal,
			R.drawable.message_img_normal, R.drawable.man_img_normal };

	/**
	 * Slot 4 of both icon arrays is rewritten in onResume to match the user's sex, so these arrays
	 * are per-instance state, not constants.
	 */
	private int[] onImgs = new int[] { R.drawable.circle_on,
			R.drawable.calorie_img_on, R.drawable.home_img_on,
			R.drawable.message_img_on, R.drawable.man_img_on };

	/**
	 * Loop bound for every tab array, so it must equal their length.
	 */
	private final int FRAGMENT_NUM = 5;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private Fragment[] mFragments;

	/**
	 * Login state at the last check; onResume compares it with Session.getToken() to decide
	 * whether slots 1 and 4 must be rebuilt.
	 */
	private boolean isLogin = false;

	/**
	 * Set while the profile or calorie tab is selected, so onResume can reselect a rebuilt
	 * fragment and make it visible.
	 */
	private boolean isProfileLayoutSelect = false;
	private boolean isCalorieSelect = false;
	/**
	 * Currently selected tab; onClick uses it to detect a repeat tap on the circle tab, and
	 * polling leaves the message dot alone while it is 3.
	 */
	private int pageSelectedIndex = 0;
	private View view_msg_point;
	private View view_profile_point;
	/**
	 * Completeness at the last check; a change seen in onResume replaces slot 1.
	 */
	private boolean isProfileComplete = true;
	/**
	 * Time of the last back press, for the two-second exit confirmation.
	 */
	long lastUpdateTime = 0;
	/**
	 * Fragment last shown; polling reads it to pick its interval and to refresh a ProfileFragment.
	 */
	public Fragment currentDisplayFragment;

	/**
	 * Removes the old slot-1 fragment first so the container never holds two of them.
	 * setPageSelected then adds the new instance, because it is not yet added.
	 */
	public void displayCalorieFragment() {
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mFragments[1]);
		fragmentTransaction.commitAllowingStateLoss();
		mFragments[1] = new CalorieFragment();
		this.setPageSelected(1);
	}

	/**
	 * Same rebuild as displayCalorieFragment, for the circle slot 0.
	 */
	public void displayCircleFragment() {
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mFragments[0]);
		fragmentTransaction.commitAllowingStateLoss();
		mFragments[0] = new CircleFragment();
		this.setPageSelected(0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses at 0 ms and 1500 ms: the gap is at most 2000, so the second press clears the
			// selected city and finishes. Presses at 0 and 2500 ms: the timer resets and the toast
			// shows again, and super is not called, so the activity stays.
			if (System.currentTimeMillis() - lastUpdateTime > 2000) {
				lastUpdateTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				return result;
			} else {
				Session.setCurrentSelectCity(null);
				finish();
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_main);

		// Persists token fields and the user string; this assumes Session.getUser() is non-null
		// whenever a token exists.
		Token token = Session.getToken();
		if (token != null) {
			PrefUtils.saveToPrefs(this, "access_token",
					token.getAccess_token());
			PrefUtils.saveToPrefs(this, "expires_at", token.getExpires_at());
			PrefUtils.saveToPrefs(this, "refresh_token",
					token.getRefresh_token());
			PrefUtils.saveToPrefs(this, "secret_key", token.getSecret_key());
			PrefUtils.saveToPrefs(this, "USER", Session.getUser().toString());
		}

		PushManager.getInstance().initialize(this.getApplicationContext());

		// findViews must run first, because initDatas re-highlights menuImgViews when the city is
		// inactive.
		findViews();
		setEvents();
		initDatas();

		Intent service = new Intent(this, LocationService.class);
		this.startService(service);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Arrives while the activity already runs. FEED_TYPE 202 sets ConfigUtil.needToCare and
		// rebuilds and shows the circle tab, then MAIN_TAB_INDEX is handled as in onStart.
		int feedtype = intent.getIntExtra("FEED_TYPE", 0);
		if (feedtype == 202) {
			ConfigUtil.needToCare = true;
			displayCircleFragment();
		}
		formNotification(intent);
	}

	private void findViews() {

		view_msg_point = this.findViewById(R.id.view_msg_point);
		view_profile_point = this.findViewById(R.id.profile_red_dot);

		// Wires each tab layout to onClick and highlights tab 2, matching the home fragment that
		// initDatas adds by default.
		menuImgViews = new View[FRAGMENT_NUM];

		for (int i = 0; i < FRAGMENT_NUM; i++) {
			menuImgViews[i] = this.findViewById(menuImgIds[i]);

			this.findViewById(menu_ids[i]).setOnClickListener(this);

			if (i == 2) {
				menuImgViews[i].setBackgroundResource(onImgs[i]);
			} else {
				menuImgViews[i].setBackgroundResource(normalImgs[i]);
			}
		}

	}

	private void setEvents() {

	}

	/**
	 * Runs on the main thread, so it touches the dot views directly; any exception is swallowed.
	 */
	BroadcastReceiver pointBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action == null) {
					return;
				} else if (action
						.equals("ACTION_MAIN_MESSAGE_TAB_GONE_POINT")) {
					view_msg_point.setVisibility(View.INVISIBLE);
				} else if (action.equals("ACTION_MAIN_PROFILE_RED_DOT")) {
					// Profile dot shows when new fans, needDianping or new envelopes is positive.
					NoticeManager naNoticeManager = NoticeManager
							.getNoticeManager();
					int newFans = naNoticeManager.getNewFans();
					int needDianping = naNoticeManager.getNeedDianping();
					int newEnvelopes = naNoticeManager.getNewEnvelopes();
					if (newFans > 0 || needDianping > 0 || newEnvelopes > 0) {
						view_profile_point.setVisibility(View.VISIBLE);
					} else {
						view_profile_point.setVisibility(View.GONE);
					}
				} else if (action.equals("ACTION_QUICK_LOOPER_NOTICE_NUMBER")) {
					// Clearing pending messages before the immediate send keeps a single poll
					// chain alive.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
			}
		}
	};
	// Polls the notice counts: every 10s on the message tab, otherwise every minute
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				// The fetch is asynchronous, so the next tick is scheduled at once, not after the
				// response. Removing pending messages first leaves exactly one delayed message, so
				// repeated triggers cannot multiply the loop.
				getNewMsgPointData();
				mHandler.removeCallbacksAndMessages(null);
				if (currentDisplayFragment instanceof MessageCenterFragment) {
					mHandler.sendEmptyMessageDelayed(0, 1000 * 10);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 1000 * 60);
				}
				break;
			}
		};
	};
	/**
	 * Stops getNewMsgCount from starting a second poll chain; it is reset whenever the handler is
	 * cleared.
	 */
	private boolean isStartLoopGetNewMsgCount = false;

	private void initDatas() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_MAIN_MESSAGE_TAB_GONE_POINT");
		filter.addAction("ACTION_QUICK_LOOPER_NOTICE_NUMBER");
		// onDestroy unregisters this receiver.
		this.registerReceiver(pointBroadcastReceiver, filter);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// Builds all five fragments but adds only one to the container; the others are added by
		// setPageSelected on first selection.
		mFragments = new Fragment[FRAGMENT_NUM];
		mFragments[0] = new CircleFragment();

		// Slot 1 is the completion form until sex, height, birthday and current weight are all
		// set.
		if (isProfileComplete()) {
			isProfileComplete = true;
			mFragments[1] = new CalorieFragment();
		} else {
			isProfileComplete = false;
			mFragments[1] = new ProfileCompleteFragment();
		}

		mFragments[2] = new HomeFragment();
		mFragments[3] = new MessageCenterFragment();

		// isLogin records which slot-4 variant was chosen, for comparison in onResume.
		if (Session.getToken() != null) {
			mFragments[4] = new ProfileFragment();
			isLogin = true;
		} else {
			mFragments[4] = new UnloginFragment();
			isLogin = false;
		}

		// With a known but inactive city the screen starts on circle tab 0 and re-highlights
		// icons; otherwise it starts on home tab 2.
		if (Session.getCity() != null && !Session.getCity().is_active) {
			for (int i = 0; i < FRAGMENT_NUM; i++) {

				if (i == 0) {
					menuImgViews[i].setBackgroundResource(onImgs[i]);
				} else {
					menuImgViews[i].setBackgroundResource(normalImgs[i]);
				}
			}

			if (!mFragments[0].isAdded()) {
				fragmentTransaction.add(R.id.fragmentLayout, mFragments[0])
						.commitAllowingStateLoss();
				currentDisplayFragment = mFragments[0];
			}
		} else {
			if (!mFragments[2].isAdded()) {
				fragmentTransaction.add(R.id.fragmentLayout, mFragments[2])
						.commitAllowingStateLoss();
				currentDisplayFragment = mFragments[2];
			}
		}
	}

	/**
	 * Time of the last circle-tab tap, for double-tap refresh.
	 */
	long lastClickCircleTime;

	@Override
	protected void onResume() {
		super.onResume();

		// Logged in: refreshes the profile dot and starts polling if idle. Logged out: hides both
		// dots and stops polling.
		getNewMsgCount();

		// Reconciles fragments with a login state that may have changed in another activity. Still
		// logged in: slot 1 is rebuilt only if completeness flipped. Logged out with
		// UnloginFragment already in slot 4: returns early. Just logged out: slot 4 becomes
		// UnloginFragment and slot 1 CalorieFragment. Newly logged in: push is re-initialized and
		// both slots rebuilt.
		if (isLogin) {
			if (Session.getToken() != null) {
				isLogin = true;
				if (this.isProfileComplete() != isProfileComplete) {
					isProfileComplete = this.isProfileComplete();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(mFragments[1]);
					fragmentTransaction.commitAllowingStateLoss();
					if (this.isProfileComplete()) {
						mFragments[1] = new CalorieFragment();
					} else {
						mFragments[1] = new ProfileCompleteFragment();
					}
					// Reselecting adds the replacement, since the removed fragment was the visible
					// one.
					if (isCalorieSelect)
						this.setPageSelected(1);
				}
			} else if (mFragments[4] instanceof UnloginFragment) {
				// Returning here also skips the cached tab jumps and the tab-4 icon update below.
				return;
			} else {
				isLogin = false;
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(mFragments[4]);
				fragmentTransaction.commitAllowingStateLoss();
				mFragments[4] = new UnloginFragment();
				if (isProfileLayoutSelect)
					this.setPageSelected(4);

				// After logout, slot 1 is CalorieFragment whatever the completeness.
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(mFragments[1]);
				fragmentTransaction.commitAllowingStateLoss();
				mFragments[1] = new CalorieFragment();
				if (isCalorieSelect)
					this.setPageSelected(1);
			}
		} else {
			if (Session.getToken() != null) {

				PushManager.getInstance().initialize(
						this.getApplicationContext());

				isLogin = true;
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(mFragments[4]);
				fragmentTransaction.commitAllowingStateLoss();
				mFragments[4] = new ProfileFragment();
				if (isProfileLayoutSelect)
					this.setPageSelected(4);

				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(mFragments[1]);
				fragmentTransaction.commitAllowingStateLoss();
				if (this.isProfileComplete()) {
					mFragments[1] = new CalorieFragment();
				} else {
					mFragments[1] = new ProfileCompleteFragment();
				}
				if (isCalorieSelect)
					this.setPageSelected(1);
			} else {
				isLogin = false;
			}
		}

		// One-shot jump requests left in Config's cache; removeCache consumes them so each jump
		// happens once. If both are present, calorie wins because it is applied last.
		Object text = Config.removeCache("TO_FRAGMENT_HOME");
		if (text != null) {
			this.setPageSelected(2);
		}
		text = Config.removeCache("TO_FRAGMENT_CALORIE");
		if (text != null) {
			this.setPageSelected(1);
		}

		// Sex 2 selects the woman icons; any other value, or no login, selects the man icons. The
		// result is reapplied with the current highlight.
		if (Session.getToken() != null) {
			if (Session.getUser().getSex() == 2) {
				normalImgs[4] = R.drawable.woman_img_normal;
				onImgs[4] = R.drawable.woman_img_on;
			} else {
				normalImgs[4] = R.drawable.man_img_normal;
				onImgs[4] = R.drawable.man_img_on;
			}
		} else {
			normalImgs[4] = R.drawable.man_img_normal;
			onImgs[4] = R.drawable.man_img_on;
		}

		if (isProfileLayoutSelect) {
			menuImgViews[4].setBackgroundResource(onImgs[4]);
		} else {
			menuImgViews[4].setBackgroundResource(normalImgs[4]);
		}
	}

	@Override
	public void onClick(View v) {
		// Captures the tab shown before the click; setPageSelected then overwrites these flags.
		isProfileLayoutSelect = pageSelectedIndex == 4;
		isCalorieSelect = pageSelectedIndex == 1;
		switch (v.getId()) {
		case R.id.circleLayout:
			// Taps at 0 and 800 ms refresh the circle feed; taps at 0 and 1200 ms only store the
			// new time. The cast holds because slot 0 is only ever assigned CircleFragment.
			if (pageSelectedIndex == 0) {
				if (System.currentTimeMillis() - lastClickCircleTime < 1000) {
					((CircleFragment) mFragments[0]).doubleClickRefresh();
				} else
					lastClickCircleTime = System.currentTimeMillis();
			}
			setPageSelected(0);
			break;
		case R.id.calorieLayout:
			setPageSelected(1);
			isCalorieSelect = true;
			break;
		case R.id.homeLayout:
			setPageSelected(2);
			break;
		case R.id.messageLayout:
			// The message tab needs a token; without one LoginActivity opens and the selection
			// does not change.
			if (Session.getToken() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				setPageSelected(3);
			}
			break;
		case R.id.myProfileLayout:
			setPageSelected(4);
			isProfileLayoutSelect = true;
			break;

		}
	}

	/**
	 * Uses one transaction to reset all icons, hide visible fragments, highlight the index and
	 * show or add its fragment. An index outside 0..4 only updates pageSelectedIndex and commits
	 * nothing.
	 */
	public void setPageSelected(int index) {
		pageSelectedIndex = index;
		fragmentTransaction = fragmentManager.beginTransaction();
		if (index >= 0 && index <= 4) {
			for (int i = 0; i < FRAGMENT_NUM; i++) {
				menuImgViews[i].setBackgroundResource(normalImgs[i]);
				if (mFragments[i].isVisible()) {
					fragmentTransaction.hide(mFragments[i]);
				}
			}
			menuImgViews[index].setBackgroundResource(onImgs[index]);

			// If the completion form was finished elsewhere, CalorieFragment is swapped in within
			// the same transaction before being shown.
			if (index == 1 && mFragments[1] instanceof ProfileCompleteFragment) {
				if (this.isProfileComplete()) {
					fragmentTransaction.remove(mFragments[1]);
					mFragments[1] = new CalorieFragment();
				}
			}

			if (mFragments[index].isAdded()) {
				fragmentTransaction.show(mFragments[index])
						.commitAllowingStateLoss();
			} else {
				fragmentTransaction.add(R.id.fragmentLayout,
						mFragments[index]).commitAllowingStateLoss();
			}
			currentDisplayFragment = mFragments[index];

			// Keeps the selection flags in step with index so onResume can reselect rebuilt
			// fragments.
			if (index == 4) {
				isProfileLayoutSelect = true;
			} else {
				isProfileLayoutSelect = false;
			}

			if (index == 1) {
				isCalorieSelect = true;
			} else {
				isCalorieSelect = false;
			}

		}
	}

	// 完善个人信息
	private boolean isProfileComplete() {

		// With no user it returns true, so logged-out users get CalorieFragment. Sex 0,
		// non-positive height or weight, or an empty birthday make it false.
		User user = Session.getUser();
		if (user != null) {
			if (user.getSex() == 0) {
				return false;
			}
			if (user.getHeight() <= 0) {
				return false;
			}
			if (TextUtils.isEmpty(user.getBirthday())) {
				return false;
			}
			if (user.getWeight_current() <= 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start with the launch intent, so an intent aimed at tab 3 reopens the
		// message tab each time the activity restarts.
		formNotification(getIntent());
	}

	private void formNotification(Intent intent) {
		// For tab 3, the message fragment's arguments are replaced by the intent's extras. The tab
		// is then clicked, so onClick's login check still applies. The analytics event reads
		// "from" from getIntent(), not from the parameter.
		if (intent.getIntExtra("MAIN_TAB_INDEX", 0) == 3) {
			NoticeManager.getNoticeManager().setChatTabSelectedIndex(11);

			if (mFragments[3] instanceof MessageCenterFragment) {
				Bundle bundles = mFragments[3].getArguments();
				bundles.clear();
				Bundle extras = intent.getExtras();
				if (extras != null) {
					bundles.putAll(extras);
				}
			}

			this.findViewById(R.id.messageLayout).performClick();

			String from = getIntent().getStringExtra("from");
			if (!TextUtils.isEmpty(from) && from.equals("notify")) {
				MobclickAgent.onEvent(this, "push_open_chat");
			}
		}
	}

	private void getNewMsgCount() {
		if (Session.getToken() == null) {
			view_msg_point.setVisibility(View.INVISIBLE);
			view_profile_point.setVisibility(View.INVISIBLE);
			mHandler.removeCallbacksAndMessages(null);
			isStartLoopGetNewMsgCount = false;
		} else {
			NoticeManager naNoticeManager = NoticeManager.getNoticeManager();
			int newFans = naNoticeManager.getNewFans();
			int needDianping = naNoticeManager.getNeedDianping();
			int newEnvelopes = naNoticeManager.getNewEnvelopes();
			if (newFans > 0 || needDianping > 0 || newEnvelopes > 0) {
				view_profile_point.setVisibility(View.VISIBLE);
			} else {
				view_profile_point.setVisibility(View.GONE);
			}
			if (!isStartLoopGetNewMsgCount) {
				isStartLoopGetNewMsgCount = true;
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Does nothing without network. A 200 response with data stores every count in NoticeManager,
	 * but new fans only when positive. With the message tab not selected, new_message 0 plus
	 * chat_message 3 gives 3, so the dot shows.
	 */
	private void getNewMsgPointData() {
		if (NetworkStatues.isAccessNetwork(this.getApplicationContext())) {
			MyAsyncHttpClient.get("message/noticenumber",
					new BaseAHRHandler() {

						@Override
						public void onSuccess(String data) {
							try {

								ResponseNoticeCount response = JsonUtils
										.fromJson(data,
												ResponseNoticeCount.class);
								if (response.code == 200
										&& response.data != null) {
									NoticeManager naNoticeManager = NoticeManager
											.getNoticeManager();

									int needDianping = response.data.need_dianping;
									int newEnvelopes = response.data.new_envelopes;

									naNoticeManager.setNeedDianping(needDianping);
									naNoticeManager.setNewEnvelopes(newEnvelopes);

									int newFans = response.data.new_fans;
									if (newFans > 0) {
										naNoticeManager.setNewFans(newFans);
										if (currentDisplayFragment instanceof ProfileFragment) {
											((ProfileFragment) currentDisplayFragment)
													.refresh();
										}
									}
									int newMessage = response.data.new_message;
									int chatMessage = response.data.chat_message;
									naNoticeManager.setNewMessage(newMessage);
									naNoticeManager.setChatMessage(chatMessage);
									if (pageSelectedIndex != 3) {
										if (newMessage + chatMessage == 0) {
											view_msg_point
													.setVisibility(View.INVISIBLE);
										} else {
											view_msg_point
													.setVisibility(View.VISIBLE);
										}
									}
									if (newFans > 0 || needDianping > 0
											|| newEnvelopes > 0) {
										view_profile_point
												.setVisibility(View.VISIBLE);
									} else {
										view_profile_point
												.setVisibility(View.GONE);
									}
								}

							} catch (Exception e) {
								// Parse or view errors are logged and not rethrown.
								ErrorLogger.log(e);
							}
						}

						@Override
						public void onFailure(int code) {
							System.out.println("code");
						}

					});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling while hidden; resetting the flag lets the next onResume start a fresh
		// chain.
		mHandler.removeCallbacksAndMessages(null);
		isStartLoopGetNewMsgCount = false;

		// Clears the image memory cache whenever the activity leaves the foreground.
		if (MyPicasso.getCache() != null) {
			MyPicasso.getCache().clear();
		}

		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		isStartLoopGetNewMsgCount = false;

		this.unregisterReceiver(pointBroadcastReceiver);

		System.gc();
	}
}
