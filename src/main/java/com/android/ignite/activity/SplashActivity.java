/*
 * Shows a full-screen splash that runs a version check and a startup-ad request side by side, then
 * hands off to the main screen, an update screen or an ad's target. The two requests and a
 * seven-second timer share updateCheckHandle, downSuggestHandle and timeout under one lock: 0
 * means pending, 1 means that branch has taken over the screen, and -1 means it finished without
 * doing so. Whichever path finds both handles at -1 without a timeout calls initUser. initUser
 * restores the saved login into Session and posts SHOW_MAIN_PAGE to baseHandler after a delay. A
 * loaded ad instead posts SHOW_MAIN_PAGE itself and, a second later, CLICKAD, which arms the ad
 * and skip taps.
 */
package com.android.ignite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.baidu.service.BaiduGPSService;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.activity.CourseDetailActivity;
import com.android.ignite.course.activity.CourseListActivity;
import com.android.ignite.course.bo.City;
import com.android.ignite.course.server.AreaServer;
import com.android.ignite.entity.StartSuggestResponseEntity;
import com.android.ignite.entity.UpdateEntity;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.login.server.LoginServer;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.activity.WebViewActivity;
import com.android.ignite.register.bo.Result;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.LaunchUtil;
import com.android.ignite.util.SPUtils;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Message codes handled in handleMessage: GET_USER_INFO refreshes the profile, SHOW_MAIN_PAGE
	 * leaves the splash, CLICKAD installs the tap listeners.
	 */
	private final int GET_USER_INFO = 2100;
	private final int SHOW_MAIN_PAGE = 3300;
	private final int CLICKAD = 5000;
	private final int REQUEST_CODE_UPDATE = 7864064;
	/**
	 * The ad image height is the screen width times this ratio; a 1080-pixel-wide screen asks for
	 * 1080x1587, since the int cast truncates 1587.6.
	 */
	private final float adScale = 1.47f;

	private ViewFlipper flipper;

	private ImageView adImg;

//		jumpToMainImg 跳过广告直接进入主页
	private View jumpToMain;

	private String access_token;
	/**
	 * First entry of the startup_imgs list, kept so the ad tap handler can open its target.
	 */
	private StartSuggestResponseEntity.SuggestEntity se;

	/**
	 * Version-check state: 0 while pending, 1 once a newer, non-ignored version claims the update
	 * screen, and -1 when the check ended, failed, found nothing to do or the update was declined.
	 */
	private int updateCheckHandle = 0;
	/**
	 * Ad-request state: 0 while pending, 1 once a response arrived and the ad path owns the
	 * hand-off, and -1 when no ad will be shown.
	 */
	private int downSuggestHandle = 0;
	/**
	 * Guards both handles and timeout, which are touched from the HTTP callbacks, the Timer thread
	 * and the UI thread.
	 */
	private Object lock = new Object();
	/**
	 * Set only by the timer task; once true, no request callback starts the update screen, the ad
	 * or its own jump to the main page.
	 */
	private boolean timeout;
	/**
	 * Set while the login screen opened from the ad is above the splash, whose pending main-page
	 * message was dropped; the return schedules it again.
	 */
	private boolean loginFromAd;
	/**
	 * Created once in onResume; its single task fires after seven seconds.
	 */
	private Timer timer;

	/**
	 * Keeps onResume from scheduling the flip and the timer again when the splash resumes after
	 * the update or login screen.
	 */
	private boolean isInitTimer = false;

	/**
	 * Set in the ad request's onStart so the ad's display delay can be shortened by however long
	 * the request took.
	 */
	long reqStartTime = 0;

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		int flagFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flagFullscreen, flagFullscreen);// 全屏
		setContentView(R.layout.activity_splash);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
//		广告图片控件
		adImg = (ImageView) findViewById(R.id.adImg);
//		jumpToMainImg 跳过广告直接进入主页,开始时隐藏
		jumpToMain = findViewById(R.id.jumpToMainImg);
		// Stays hidden until an ad image has loaded; initUser hides it again.
		jumpToMain.setVisibility(View.GONE);

		//1. 获取当前手机设备信息
		getDeviceInfo(this);

		//2. 在桌面添加快捷方式
		addShortcutToDesktop();

		//3. 判断是否是模拟器,如果是模拟器就关闭,否则执行后面的请求
		if(ConfigUtil.isRunningInEmualtor()){
			// This check comes before any request or the GPS service is started, so a refused
			// device starts neither.
			Toast.makeText(IgniteApplication.getInstance(), "我们不支持在模拟器上运行哦", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		//4. 获取城市数据
		getCity();

		//启动定位服务
		Intent gpsService = new Intent(this, BaiduGPSService.class);
		// Of the GPS results, this class reads only Session.getGpsInfo, when it builds a
		// class_query ad link.
		startService(gpsService);

		//检查版本
		checkVersion();

		//延迟150毫秒进行 doNext() 请求广告
		flipper.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The ad request starts 150 ms after creation; posting on the flipper runs it on
				// the UI thread.
				doNext();
			}
		}, 150);


	}

//	获取城市数据
	private void getCity(){
		// Looks up the city on a background thread and stores it in Session; if the lookup throws,
		// the session city is not set and the error is only logged.
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result result = new Result();
				try {
//					根据经纬度去获取城市数据
					City city = AreaServer.getCityByCoordinates(0, 0);
					Session.setCurrentLocationCity(city);
				} catch (Exception e) {
					result.setSuccess(false);
					e.printStackTrace();
				}
				return result;
			}
		}.execute();
	}

	/**
	 * Asks the server for the latest version with os=2 and reports the outcome only through
	 * updateCheckHandle.
	 */
	private void checkVersion() {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("os", 2);
		//判断版本的请求
		MyAsyncHttpClient.get("default/check_version", map,
				new BaseAHRHandler() {
					@Override
					public void onSuccess(String data) {
//						标记版本检查已完成
						updateCheckHandle = -1;
						Gson gson = new Gson();
						 UpdateEntity entity = gson.fromJson(data, UpdateEntity.class);
						UpdateEntity.VersionEntity versionEntity = entity.data;
//						判断所需要安装的包的版本号大于当前版本号
						if (versionEntity.version_number > IgniteApplication
								.getVersionCode()) {
							SharedPreferences sp = getSharedPreferences("update", Context.MODE_PRIVATE);
							int ignored_version = sp.getInt("ignored_version",0);
							// A version the user chose to skip is stored under "ignored_version";
							// matching it leaves the handle at -1, so the normal jump goes ahead.
							if(ignored_version==versionEntity.version_number){
								return;
							}
							// Claim and test happen together under the lock, so the update screen
							// and the ad can't both take over: whichever sets its handle to 1
							// first proceeds, and the other sees that 1 and backs off.
							synchronized (lock) {
								updateCheckHandle = 1;
//								广告已加载或已超时就不再跳转到更新界面
								if (downSuggestHandle == 1 || timeout) {
									return;
								}
							}
							Intent intent = new Intent(SplashActivity.this,
									UpdateActivity.class);
							// The update screen reports back in onActivityResult, which is the
							// only place this path continues to the main page.
							intent.putExtra("versionEntity", versionEntity);
//							跳转到更新界面进行更新
							startActivityForResult(intent,
									REQUEST_CODE_UPDATE);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
//						两个请求都已结束且没有超时
						boolean jump = false;
						synchronized (lock) {
							if (updateCheckHandle == -1
									&& downSuggestHandle == -1&&!timeout) {
								jump = true;
							}
						}
						if (jump)// 直接进入下一步
						{
//							读取已保存的用户数据并进入主页
							initUser(true, 2000);
						}
					}

					@Override
					public void onExcepton(String data) {
						// Failure callbacks only mark the check done; the jump test is left to
						// onFinish.
						super.onExcepton(data);
						synchronized (lock) {
//							异常了就是请求失败了
							updateCheckHandle = -1;
						}
					}

					@Override
					public void onFailure(int code) {
						synchronized (lock) {
//							请求失败了的时候
							updateCheckHandle = -1;
						}
					}

				}, 5000);
	}

//	获取启动页广告
	private void doNext() {
//		创建并设置 请求参数(普通的字典 Map)
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("os", "android");
		map.put("position_code", "startup_imgs");// 获取广告的position codes

		// Requests the ad list for position "startup_imgs"; when an image loads it stays on screen
		// for a while before the main page.
		MyAsyncHttpClient.get("suggest/list", map, new BaseAHRHandler() {

						@Override
						public void onStart() {
							super.onStart();
//							记录请求开始的时间
							reqStartTime = System.currentTimeMillis();
						}

				@Override
				public void onSuccess(String data) {

					try {
						// Marking 1 first means onFinish never jumps. Every branch below must then
						// schedule SHOW_MAIN_PAGE itself or hand back to the -1 path.
						synchronized (lock) {
							downSuggestHandle = 1;
//							需要跳转到更新界面或已超时就不再显示广告
							if (updateCheckHandle == 1 || timeout) {
								return;
							}
						}
						// The null chain below treats an empty body, missing data or an empty list
						// alike, falling back to adNotShown(1500).
						StartSuggestResponseEntity entity = JsonUtil.fromJson(data, StartSuggestResponseEntity.class);
//							获取到了数据以后,
						if (entity != null && entity.data != null
								&& entity.data.startup_imgs != null
								&& entity.data.startup_imgs.size() > 0) {
//							设置广告数据属性 获取到第一个数据
							se = entity.data.startup_imgs.get(0);
//							广告图片的宽度为屏幕宽度
							int width = DisplayUtil
									.getScreenWidth(SplashActivity.this);
//							广告图片的高度按固定比例计算
							int height = (int) (width * adScale);
							String uri = URLConfig.getUrlDownloadOtherImage(se.image,
									width, height);
//					通过picasso 加载图片
							MyPicasso.with(SplashActivity.this)
									.load(uri)
									.into(adImg, new com.squareup.picasso.Callback() {
										// The main page follows 3000 ms plus whatever remains of
										// 1500 ms since the request started: a 400 ms request
										// gives 1100 + 3000 = 4100 ms, and a 2000 ms request gives
										// 0 + 3000 = 3000 ms.
										@Override
										public void onSuccess() {
//											显示跳过广告按钮控件(图片)
											jumpToMain.setVisibility(View.VISIBLE);
//												获取当前的时间减去之前获得时间
											int reqTime = (int) (System
													.currentTimeMillis() - reqStartTime);
//												得到需要修改的时间
											int delayTime = 1500 - reqTime;
//												如果时间太短的话就直接设置为0
											if (delayTime <= 0)
												delayTime = 0;
//												发布一个延迟的操作
											baseHandler.sendEmptyMessageDelayed(
													SHOW_MAIN_PAGE,
													delayTime + 3000);
											// Taps do nothing for the first second after the image
											// appears, until CLICKAD installs the listeners.
											baseHandler.sendEmptyMessageDelayed(
													CLICKAD, 1000);
										}
										@Override
										public void onError() {
											// A failed image download gives up the ad and, if the
											// version check is already done, moves on after 1000
											// ms.
											adNotShown(1000);
										}
									});
						} else { //没有广告就直接进入下一步
							adNotShown(1500);
						}
					} catch (Exception e) {
						// Only a JSON syntax error is handled like an empty ad list; any other
						// exception just marks the ad done, leaving the jump to a finish handler.
						if (e instanceof JsonSyntaxException) {
							adNotShown(1500);
						} else {
							synchronized (lock) {
								downSuggestHandle = -1;
							}
						}
					}
				}

				@Override
				public void onFinish() {
//						请求进行完成了
					super.onFinish();

					boolean jump = false;
//						两个请求都已结束且没有超时
					synchronized (lock) {
						if (updateCheckHandle == -1
								&& downSuggestHandle == -1&&!timeout) {
							jump = true;
						}
					}
					if (jump)
					{
//							直接进入下一步
						initUser(true, 1500);
					}
				}

				@Override
				public void onExcepton(String data) {
					synchronized (lock) {
//							请求失败
						downSuggestHandle = -1;
					}
				}

				@Override
				public void onFailure(int code) {
//						请求失败
					synchronized (lock) {
						downSuggestHandle = -1;
					}
				}
			}, 5000);

			// The profile refresh is queued next to the ad request whenever Session holds a
			// non-zero uid, whatever the ad outcome.
			if (Session.getUid() != 0) {
				baseHandler.sendEmptyMessage(GET_USER_INFO);
			}
	}

	/**
	 * Marks the ad as not shown and jumps only when the version check is already -1 and the timer
	 * has not fired; if the check is still pending, its own onFinish makes the jump.
	 */
	private void adNotShown(int delayTime) {
		boolean jump;
		synchronized (lock) {
			downSuggestHandle = -1;
			jump = updateCheckHandle == -1 && !timeout;
		}
		if (jump)
			initUser(true, delayTime);
	}

//	初始化用户
	private void initUser(boolean needAutoToMain, int delayTime) {
//		隐藏 直接进入主页的按钮
		jumpToMain.setVisibility(View.GONE);
//		广告的图片控件  修改广告图片控件的背景色
		adImg.setImageDrawable(new ColorDrawable(Color.WHITE));
//		已保存的用户数据
		String user_text = PrefUtils.getFromPrefs(this, "USER", "");
//		尝试去获取token 什么的数据,全部放在的是PrefUtils 中在登录成功的时候就存在了
		access_token = PrefUtils.getFromPrefs(this, "access_token", "");
		// The token parts are read even when empty; only user_text and access_token decide whether
		// a saved login is restored.
		String expires_at = PrefUtils.getFromPrefs(this, "expires_at", "");
		String refresh_token = PrefUtils.getFromPrefs(this, "refresh_token",
				"");
		String secret_key = PrefUtils.getFromPrefs(this, "secret_key", "");

//		判断之前有没有登录过,只是简单的判断用户数据与token是否为空
		if (!TextUtils.isEmpty(user_text)
				&& !TextUtils.isEmpty(access_token))// 已经登录过
		{
			// A stored user is rebuilt with a new Token holding the saved values; if the JSON
			// can't be parsed, the session user is cleared instead and the main page is still
			// scheduled.
			try {
//				通过gson 将用户的数据转换为User类
				User userObj = gson.fromJson(user_text, User.class);
				Token token = new Token();
				token.setAccess_token(access_token);
				token.setExpires_at(expires_at);
				token.setRefresh_token(refresh_token);
				token.setSecret_key(secret_key);
//					将 token
				userObj.setToken(token);
//					将user 数据保存
				Session.setUser(userObj);
			} catch (Exception e) {
				e.printStackTrace();
//					没有获取到得话就将值设置为null
				Session.setUser(null);
			}
			// Every caller passes true, so SHOW_MAIN_PAGE is posted after delayTime whether or not
			// a login was restored.
			if (needAutoToMain)
				baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, delayTime);
//		如果没有保存过access Token 什么的就直接进入主页
		} else if (needAutoToMain) {
			baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, delayTime);
		}
	}

	/**
	 * Builds the intent for the tapped ad and finishes the splash; unless a branch replaces it,
	 * the intent keeps FragmentMainActivity, FLAG_ACTIVITY_CLEAR_TOP and from=notify, so a type
	 * matching no branch opens the main screen.
	 */
	private void doAd(StartSuggestResponseEntity.SuggestEntity se) {
//		引用所需要跳转的的页面,并且设置标志
		Intent intent = new Intent();
		intent.setClass(context, FragmentMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from", "notify");


//		获取页面的编码----URL,课程等

		String type = se.type;
		String data = se.data;

//		创建跳转的页面链接
		if ("url".endsWith(type)) {
			// A URL ad that needs login, with no session token, drops the pending main-page
			// message and opens the login screen without finishing; onResume reposts
			// SHOW_MAIN_PAGE on return because loginFromAd is set.
			if (se.login_status == 1 && Session.getToken() == null) {
				// 需要登录
				baseHandler.removeMessages(SHOW_MAIN_PAGE);
				loginFromAd = true;
				startActivity(new Intent(context, LoginActivity.class));
				return;
			}
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("URL", se.data);
			intent.putExtra("Authorization", se.login_status == 1);
			intent.putExtra("LOAD_WEB_TITLE", true);
		} else if ("class".endsWith(type)) {// class_id
			intent.setClass(context, CourseDetailActivity.class);
			// In the numeric branches data must parse as an int, or Integer.parseInt throws
			// NumberFormatException from the click handler.
			intent.putExtra("ID", Integer.parseInt(data));
		} else if ("shop".endsWith(type)) {// shop_id
			intent.setClass(context, ShopDetailActivity.class);
			intent.putExtra("ID", Integer.parseInt(data));
		} else if ("feed".endsWith(type)) {// feed_id
			intent.setClass(context, FeedDetailListActivity.class);
			intent.putExtra("FEED_ID", Integer.parseInt(data));
		} else if ("user".endsWith(type)) {// user_id  跳转到用户个人主页
			intent.setClass(context, FollowProfileActivity.class);
			intent.putExtra("U_ID", Integer.parseInt(data));
		} else if ("class_query".endsWith(type)) {// args
			// 跳转到课程列表页
			intent.setClass(context, CourseListActivity.class);
			// With data "tag=3" and city id 5, the extra becomes "tag=3&city_id=5", followed by
			// "&lng=…&lat=…" when Session holds a GPS fix.
			if (!data.contains("city_id")) {
				data += "&city_id=" + Session.getCity_id();
			}

			GPSInfo gpsInfo = Session.getGpsInfo();
			if(gpsInfo!=null){
				data += "&lng=" +gpsInfo.getLongitude()  +"&lat=" + gpsInfo.getLatitude();
			}
			intent.putExtra("query_param", data);
		} else if ("chat".endsWith(type)) {// all
			// A fresh Intent is built here, so the main screen opens on tab 3 without the
			// CLEAR_TOP flag or the from extra set above.
			intent = new Intent(context, FragmentMainActivity.class);
			intent.putExtra("MAIN_TAB_INDEX", 3);
		} else if ("clan_feed".endsWith(type)) {//跳帖子详情
			intent.setClass(context, PostDetailActivity.class);
			// The post id is passed as a String, unlike the other id branches.
			intent.putExtra("ID", data);
		} else if ("clan".equals(type))
		{//跳转到论坛界面
			intent.setClass(context, ClanDetailActivity.class);
			intent.putExtra("ID", Integer.parseInt(data));
		}


		startActivity(intent);
		this.finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
//				获取跳转过来的来源
		String from = getIntent().getStringExtra("from");
//当前页面是从推送通知打开的
		if (!TextUtils.isEmpty(from) && from.equals("notify")) {
			MobclickAgent.onEvent(this, "push_open_app");
		}
		if (loginFromAd) {
			loginFromAd = false;
			baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, 3000);
		}

		if(!isInitTimer){
			isInitTimer = true;
//	加载切换用的淡入淡出动画
			Animation animOut = AnimationUtils.loadAnimation(this,
					R.anim.alpha_1_0);
			Animation animIn = AnimationUtils.loadAnimation(this, R.anim.alpha_0_1);
//	设置动画的效果
			flipper.setInAnimation(animIn);
			flipper.setOutAnimation(animOut);
//	1秒后切换图片
			flipper.postDelayed(new Runnable() {
				@Override
				public void run() {
					flipper.showNext();
				}
			}, 1000);
//定时器的目的是 如果7秒后两个请求都还没有结果的话就跳转到主页中
			TimerTask t = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread and acts only if neither request has reported yet;
					// if either has, the remaining callbacks decide. Otherwise it marks both done
					// and sets timeout, so no late callback can start the update screen, the ad or
					// another jump.
					synchronized (lock) {
						if (updateCheckHandle != 0 || downSuggestHandle != 0)
							return;
						updateCheckHandle = -1;
						downSuggestHandle = -1;
						timeout = true;
					}
					// initUser touches views, so it is posted to the UI thread, with no extra
					// delay.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initUser(true, 0);
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(t, 7 * 1000);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		if (what == SHOW_MAIN_PAGE) {
//显示主界面
			showMainPage();
		} else if (what == GET_USER_INFO) {
			// Fetches the profile for the session uid on a background thread and keeps the current
			// token on the new User; any failure clears the session user in onPostExecute on the
			// UI thread.
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						Token token = Session.getToken();
						User user = LoginServer.getUserInfo(Session.getUid());
						user.setToken(token);
						Session.setUser(user);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (!result.isSuccess()) {
						Session.setUser(null);
					}
				}
			}.execute();
		} else if (what == CLICKAD) {
			// CLICKAD is posted only after se has been assigned and its image loaded, so se is
			// non-null here.
			adImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doAd(se);
				}
			});
			jumpToMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The skip button jumps without delay; a delayed SHOW_MAIN_PAGE still queued
					// then meets showMainPage's isFinishing check.
					baseHandler.obtainMessage(SHOW_MAIN_PAGE).sendToTarget();
				}
			});
		}
	}

	// 跳转到 主页面
	private void showMainPage() {
		// Several paths can post SHOW_MAIN_PAGE; after the first finish(), the rest do nothing.
		if (!isFinishing()) {
			Intent intent = new Intent(this, FragmentMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The flag is saved before the existence check, so the install-shortcut broadcast is
	 * considered at most once while that preference is kept, and LaunchUtil can still skip it.
	 */
	private void addShortcutToDesktop() {
		boolean isCreateShortcut = (Boolean) SPUtils.get(this,
				"is_create_shortcut", false);
		if (!isCreateShortcut) {
			SPUtils.put(this, "is_create_shortcut", true);
			String appName = getResources().getString(R.string.app_name);
			if (!LaunchUtil.isShortCutExist(this, appName)) {
				Intent shortcutintent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 不允许重复创建
				shortcutintent.putExtra("duplicate", false);
				// 需要显示的名称
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getString(R.string.app_name));
				// 快捷图片
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						this, R.drawable.ic_launcher);
				shortcutintent
						.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				// 点击快捷图片，运行的程序主入口
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						new Intent(this, getClass())
								.setAction(Intent.ACTION_MAIN));
				// 发送广播。OK
				sendBroadcast(shortcutintent);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_UPDATE) {

			// Result code 0, Activity.RESULT_CANCELED, marks the check done and goes to the main
			// page after 500 ms; the ad state is not consulted, because the update path had taken
			// over the screen.
			if (resultCode == 0)// 拒绝版本更新
			{
				updateCheckHandle = -1;
				// 直接进入下一步
				initUser(true, 500);
			}
		}
	}

	/**
	 * 获取当前手机设备信息
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context){

		// Builds JSON with the Wi-Fi MAC and a device id that falls back from the telephony id to
		// the MAC, then to Settings.Secure.ANDROID_ID; any exception is logged and gives null.
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
//				获取不到设备id,但是有mac 地址
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
//				以上两者都获取不到的时候,使用 Android_id
				device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so a delayed SHOW_MAIN_PAGE or CLICKAD can't act after the splash
		// is destroyed.
		baseHandler.removeCallbacksAndMessages(null);
	}

}
