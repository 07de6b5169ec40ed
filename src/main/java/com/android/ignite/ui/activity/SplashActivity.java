/*
 * Runs the launch screen: it starts a version check and a request for a startup ad at nearly the
 * same time, then leaves for the guide or main screen once neither of them holds the screen. The
 * two request callbacks, the ad image callbacks and a 7-second timer all meet in
 * updateCheckHandle, downSuggestHandle and timeout under lock. Whichever path finds both handles
 * at -1 and no timeout calls initUser, which posts SHOW_MAIN_PAGE to baseHandler. A handle set to
 * 1 means that request has claimed the screen for an update prompt or an ad, and the other request
 * then backs off. showMainPage returns early once the activity is finishing, so several queued
 * exits start only one screen.
 */
package com.android.ignite.ui.activity;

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
import com.android.ignite.account.AccountApi;
import com.android.ignite.course.CityService;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.StartSuggestResponseEntity;
import com.android.ignite.model.entity.UpdateEntity;
import com.android.ignite.service.baidu.BaiduGPSService;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.ui.customView.TaskCompleteView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.ShortcutUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Message codes handled in handleMessage and posted on baseHandler. SHOW_MAIN_PAGE may be
     * queued more than once, and removeMessages drops every pending copy.
     */
    private final int GET_USER_INFO = 2100;
    private final int SHOW_MAIN_PAGE = 3300;
    private final int CLICKAD = 5000;
    /**
     * Request code for UpdateActivity. onActivityResult resumes the exit only for this code with
     * result 0.
     */
    private final int REQUEST_CODE_UPDATE = 7864064;
    /**
     * Height-to-width ratio of the ad cover: on a 1080-pixel-wide screen the requested image is
     * 1080 by (int)(1080 * 1.47) = 1587 pixels.
     */
    private final float adScale = 1.47f;
    private String access_token;
    private Timer timer;

    ViewFlipper flipper;
    ImageView adImg;

    View jumpToMain;

    TaskCompleteView taskView;

    StartSuggestResponseEntity.SuggestEntity suggestEntity;
    /**
     * State of the version check and of the ad request: 0 while pending, -1 once it no longer
     * blocks the exit, 1 once it has claimed the screen. The timer task runs on its own thread, so
     * these are read and changed under lock.
     */
    int updateCheckHandle = 0;
    int downSuggestHandle = 0;
    /**
     * Guards the two handles and timeout, so each callback and the timer do their check-and-set as
     * one step.
     */
    Object lock = new Object();
    /**
     * Set by the timer when both requests are still pending after 7 seconds. Later callbacks then
     * neither show anything nor schedule another exit.
     */
    boolean timeout;
    /**
     * Set while the login screen opened from the ad is above the splash, whose pending main-page
     * message was dropped; the return schedules it again.
     */
    boolean loginFromAd;
    /**
     * Lets the fade animation and the timeout timer start only on the first onResume of this
     * instance.
     */
    private boolean isInitTimer = false;
    /**
     * Start time of the ad request. The image callback measures elapsed time from it to keep the
     * splash up for at least 1.5 seconds.
     */
    long reqStartTime = 0;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        adImg = (ImageView) findViewById(R.id.adImg);
        jumpToMain = findViewById(R.id.jumpToMain);

        jumpToMain.setVisibility(View.GONE);
        taskView = (TaskCompleteView) findViewById(R.id.taskView);

        // The shortcut is offered before the emulator check, so it is attempted even when the
        // activity then finishes.
        addShortcutToDesktop();
        if (AppUtils.isEmulator()) {
            Toast.makeText(IgniteApplication.getInstance(), "我们不支持在模拟器上运行哦", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getCity();
            startService(new Intent(this, BaiduGPSService.class));
            checkVersion();
            // The ad request is posted 150 ms later on the flipper's queue, after the version
            // check has been sent.
            flipper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNext();
                }
            }, 150);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == SHOW_MAIN_PAGE) {
            showMainPage();
        } else if (msg.what == GET_USER_INFO) {
            // Refreshes the session user from the server on a background thread and attaches the
            // session's current token to the fetched user before storing it.
            new AsyncTask<Void, Void, com.android.ignite.model.bo.register.Result>() {
                @Override
                protected com.android.ignite.model.bo.register.Result doInBackground(Void... params) {
                    com.android.ignite.model.bo.register.Result result = new com.android.ignite.model.bo.register.Result();

                    try {
                        Token token = UserSession.getToken();


                        User user = AccountApi.getUser(UserSession.getUserId());
                        user.setToken(token);
                        //刷新用户信息
                        UserSession.setUser(user);
                    } catch (Exception e) {
                        // A network error maps to the generic network message and any other error
                        // to a string looked up from the exception message. The failure flag set
                        // here is what onPostExecute checks.
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.net_exception));
                        } else {
                            result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
                        }
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(com.android.ignite.model.bo.register.Result result) {
                    super.onPostExecute(result);
                    // A failed refresh clears the session user on the main thread.
                    if (!result.isSuccess()) {
                        UserSession.setUser(null);
                    }
                }

            }.execute();
        } else if (msg.what == CLICKAD) {
            // CLICKAD arrives 1000 ms after the ad image loads, so the ad and the skip button
            // respond to taps only from then on. Skip posts SHOW_MAIN_PAGE at once.
            adImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAd(suggestEntity);
                }
            });
            jumpToMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseHandler.obtainMessage(SHOW_MAIN_PAGE).sendToTarget();
                }
            });
        }
    }

    /**
     * Asks the server for the latest version with os 2. It either releases updateCheckHandle or
     * claims the screen and opens UpdateActivity.
     */
    private void checkVersion() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", 2);
        SignedHttpClient.requestGetWithParams("default/check_version", params, new JsonResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Until the guide has been seen, this finish callback goes straight to
                // NavigationActivity and closes the splash, whatever the ad request is doing.
                if (!(Boolean) ConfigPrefs.get(SplashActivity.this, "hasShowNav", false)) {
                    Intent intent = new Intent(SplashActivity.this, NavigationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Otherwise the exit is scheduled 2000 ms later, but only when the ad request
                    // is also released and the timer has not fired.
                    boolean bool = false;
                    synchronized (lock) {
                        bool = updateCheckHandle == -1 && downSuggestHandle == -1 && !timeout;
                    }
                    if (bool) {
                        initUser(true, 2000);
                    }
                }
            }

            @Override
            public void onSuccess(String raw) {
                // The check is released first, so an up-to-date or ignored version leaves it at
                // -1.
                updateCheckHandle = -1;

                Gson gson = new Gson();

                UpdateEntity updateEntity = gson.fromJson(raw, UpdateEntity.class);
                UpdateEntity.VersionEntity versionEntity = updateEntity.data;
                // Only a version_number strictly higher than the installed version code counts. A
                // version stored as ignored_version in the "update" preferences is skipped.
                if (versionEntity.version_number > IgniteApplication.getVersionCode()) {
                    SharedPreferences prefs = getSharedPreferences("update", MODE_PRIVATE);
                    if (prefs.getInt("ignored_version", 0) == versionEntity.version_number) {
                        return;
                    }
                    // Claims the screen for the update prompt. If the ad has already claimed it,
                    // or the timeout fired, the prompt is not shown.
                    synchronized (lock) {
                        updateCheckHandle = 1;
                        if (downSuggestHandle == 1 || timeout) {
                            return;
                        }
                    }
                    Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                    intent.putExtra("versionEntity", versionEntity);
                    // The outcome comes back in onActivityResult under REQUEST_CODE_UPDATE.
                    startActivityForResult(intent, REQUEST_CODE_UPDATE);
                }
            }

            @Override
            public void onFailure(int i) {
                // Failure and exception both release the check so the exit can go ahead.
                synchronized (lock) {
                    updateCheckHandle = -1;
                }
            }

            @Override
            public void onException(String content) {
                super.onException(content);
                synchronized (lock) {
                    updateCheckHandle = -1;
                }
            }
        }, 5000);
    }

    /**
     * 走广告
     *
     * @param suggestEntity
     */
    final void doAd(StartSuggestResponseEntity.SuggestEntity suggestEntity) {
        // The default target is the main screen with from=notify. Each known type below retargets
        // the same intent, and an unknown type opens the main screen.
        Intent intent = new Intent();
        intent.setClass(context, FragmentMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "notify");

        String type = suggestEntity.type;
        String param = suggestEntity.data;

        if ("url".equals(type)) {
            // When a url ad needs login and no token exists, the splash stays open. Pending
            // SHOW_MAIN_PAGE messages are removed, and onResume schedules the exit again after the
            // return from login.
            if (suggestEntity.login_status == 1 && UserSession.getToken() == null) {//如果需要登录，但没有登录，则去登录界面
                baseHandler.removeMessages(SHOW_MAIN_PAGE);
                loginFromAd = true;
                startActivity(new Intent(context, LoginActivity.class));
                return;
            } else {
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("URL", suggestEntity.data);
                // Authorization tells the web view whether the page needs the login, which is the
                // case when login_status is 1.
                intent.putExtra("Authorization", suggestEntity.login_status == 1);
                intent.putExtra("LOAD_WEB_TITLE", true);
            }
        } else if ("class".equals(type)) {
            intent.setClass(context, CourseDetailActivity.class);
            // For the class, shop, feed, user, clan_feed and tag types, data must be a decimal
            // integer id. Otherwise Integer.parseInt throws NumberFormatException.
            intent.putExtra("ID", Integer.parseInt(param));
        } else if ("shop".equals(type)) {
            intent.setClass(context, ShopDetailActivity.class);
            intent.putExtra("ID", Integer.parseInt(param));
        } else if ("feed".equals(type)) {
            intent.setClass(context, FeedDetailListActivity.class);
            intent.putExtra("FEED_ID", Integer.parseInt(param));
        } else if ("user".equals(type)) {
            intent.setClass(context, FollowProfileActivity.class);
            intent.putExtra("U_ID", Integer.parseInt(param));
        } else if ("class_query".equals(type)) {
            intent.setClass(context, CourseListActivity.class);
            // Builds a query string for the course list. For example, data "tag=3" becomes
            // "tag=3&city_id=" plus the session city id, then gets "&lng=…&lat=…" when the session
            // has a GPS fix.
            if (!param.contains("city_id")) {
                param += "&city_id=" + UserSession.getCityId();
            }
            GPSInfo gpsInfo = UserSession.getGpsInfo();
            if (gpsInfo != null) {
                param += "&lng=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
            }
            intent.putExtra("query_param", param);
        } else if ("chat".equals(type)) {
            // The chat case builds a fresh intent, so it carries neither CLEAR_TOP nor the from
            // extra. Tab index 3 selects a tab of the main screen.
            intent = new Intent(context, FragmentMainActivity.class);
            intent.putExtra("MAIN_TAB_INDEX", 3);
        } else if ("clan_feed".equals(type)) {
            intent.setClass(context, PostDetailActivity.class);
            intent.putExtra("ID", Integer.parseInt(param));
        } else if ("tag".equals(type)) {
            intent.setClass(context, TagDetailActivity.class);
            intent.putExtra("tagId", Integer.parseInt(param));
            intent.putExtra(TagDetailActivity.TITLE, suggestEntity.text);
        }
        // The splash finishes after launching the target, so Back does not return to it.
        startActivity(intent);
        finish();
    }

    /**
     * Requests the startup_imgs ad list. When a user id is stored, it also starts the background
     * user refresh.
     */
    final void doNext() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("position_code", "startup_imgs");
        SignedHttpClient.requestGetWithParams("suggest/list", params, new JsonResponseHandler() {
            @Override
            public void onFailure(int status) {
                // Failure and exception release the ad handle so the version check alone decides
                // the exit.
                synchronized (lock) {
                    downSuggestHandle = -1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                boolean bool = false;
                synchronized (lock) {
                    // Same release check as in the version check, but with a 1500 ms delay.
                    bool = updateCheckHandle == -1 && downSuggestHandle == -1 && !timeout;
                }
                if (bool) {
                    initUser(true, 1500);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Recorded as the request starts. The image's onSuccess measures elapsed time from
                // here.
                reqStartTime = System.currentTimeMillis();
            }

            @Override
            public void onException(String content) {
                synchronized (lock) {
                    downSuggestHandle = -1;
                }
            }

            @Override
            public void onSuccess(String raw) {
                try {
                    // Claims the screen for the ad before parsing. If the update prompt has
                    // claimed it, or the timeout fired, the ad is not shown.
                    synchronized (lock) {
                        downSuggestHandle = 1;
                        if (updateCheckHandle == 1 || timeout) {
                            return;
                        }
                    }

                    StartSuggestResponseEntity startSuggestResponseEntity = JsonUtils.fromJson(raw, StartSuggestResponseEntity.class);
                    if (startSuggestResponseEntity != null
                            && startSuggestResponseEntity.data != null
                            && startSuggestResponseEntity.data.startup_imgs != null
                            && startSuggestResponseEntity.data.startup_imgs.size() > 0) {
                        // Fallback exit 5000 ms after the response, in case the image callback
                        // never arrives. onError removes it.
                        baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, 5000);
                        // Only the first entry of startup_imgs is used.
                        suggestEntity = startSuggestResponseEntity.data.startup_imgs.get(0);

                        int w = DensityUtils.getScreenWidth(SplashActivity.this);
                        int h = (int) (w * adScale);
                        String url = ApiUrls.getCoverImageUrl(suggestEntity.image, w, h);
                        MyPicasso.getInstance(SplashActivity.this)
                                .load(url)
                                .into(adImg, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        jumpToMain.setVisibility(View.VISIBLE);
                                        // Keeps the ad up for 3 seconds plus whatever remains of a
                                        // 1.5-second minimum since the request started. After 600
                                        // ms the delta is 900 and the countdown is 3900 ms; after
                                        // 2000 ms the delta clamps to 0 and the countdown is 3000
                                        // ms. Whichever SHOW_MAIN_PAGE arrives first exits.
                                        int forMinTime = (int) (System.currentTimeMillis() - reqStartTime);
                                        int min = 1500;
                                        int delta = min - forMinTime;
                                        if (delta <= 0) {
                                            delta = 0;
                                        }
                                        int time = 3000 + delta;
                                        taskView.startTiming(time);
                                        baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, time);
                                        baseHandler.sendEmptyMessageDelayed(CLICKAD, 1000);
                                    }

                                    @Override
                                    public void onError() {
                                        // No ad is shown, so the fallback exit goes too and the
                                        // version check may still open the update screen.
                                        baseHandler.removeMessages(SHOW_MAIN_PAGE);
                                        adNotShown(1000);
                                    }
                                });

                    } else {
                        // An empty or missing ad list releases the handle, and the exit follows
                        // after 1500 ms if the version check is also released.
                        adNotShown(1500);
                    }
                } catch (Exception e) {
                    // A malformed response is treated like an empty one. Any other exception only
                    // releases the handle and leaves the exit to the other callbacks or the timer.
                    if (e instanceof JsonSyntaxException)
                        adNotShown(1500);
                    else
                        synchronized (lock) {
                            downSuggestHandle = -1;
                        }
                }
            }
        }, 5000);

        // A stored non-zero user id triggers the profile refresh through GET_USER_INFO, without
        // waiting for either request.
        if (UserSession.getUserId() != 0) {
            baseHandler.sendEmptyMessage(GET_USER_INFO);
        }
    }

    /**
     * Releases the ad handle. When the version check is also released and the timer has not fired,
     * it schedules the exit after the given delay.
     */
    private void adNotShown(int delay) {
        boolean bool;
        synchronized (lock) {
            downSuggestHandle = -1;
            bool = updateCheckHandle == -1 && !timeout;
        }
        if (bool)
            initUser(true, delay);
    }

    /**
     * Calls CityService.getCityByLocation with 0 and 0 on a background thread and stores the
     * result as the located city. Errors are only logged.
     */
    private void getCity() {
        new AsyncTask<Void, Void, com.android.ignite.model.bo.register.Result>() {
            @Override
            protected com.android.ignite.model.bo.register.Result doInBackground(Void... params) {
                com.android.ignite.model.bo.register.Result result = new com.android.ignite.model.bo.register.Result();
                try {
                    UserSession.setLocatedCity(CityService.getCityByLocation(0, 0));
                } catch (Exception e) {
                    result.setSuccess(false);
                    e.printStackTrace();
                }
                return result;
            }
        }.execute();
    }

    /**
     * Returns a JSON string with mac and device_id. device_id falls back to the MAC when the
     * telephony id is empty, then to ANDROID_ID when that is empty too. Any exception, such as a
     * SecurityException from a missing permission, is logged and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String device_id = tm.getDeviceId();
            String mac = wm.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the skip button and paints the ad image white, then restores the saved login from
     * preferences before optionally scheduling the exit.
     */
    final void initUser(boolean showMainPage, int delay) {
        jumpToMain.setVisibility(View.GONE);
        adImg.setImageDrawable(new ColorDrawable(Color.WHITE));
        String userStr = PrefUtils.getFromPrefs(this, "USER", "");
        access_token = PrefUtils.getFromPrefs(this, "access_token", "");
        String expires_at = PrefUtils.getFromPrefs(this, "expires_at", "");
        String refresh_token = PrefUtils.getFromPrefs(this, "refresh_token", "");
        String secret_key = PrefUtils.getFromPrefs(this, "secret_key", "");
        // A session is restored only when both the user JSON and the access token are non-empty.
        // The expiry, refresh token and secret key may be empty strings. A parsing failure clears
        // the session user.
        if (!TextUtils.isEmpty(userStr) && !TextUtils.isEmpty(access_token)) {
            try {
                User user = gson.fromJson(userStr, User.class);

                Token token = new Token();
                token.setAccess_token(access_token);
                token.setExpires_at(expires_at);
                token.setRefresh_token(refresh_token);
                token.setSecret_key(secret_key);
                user.setToken(token);
                UserSession.setUser(user);
            } catch (Exception e) {
                e.printStackTrace();
                UserSession.setUser(null);
            }
            // With showMainPage true, the exit is scheduled in both branches, whether or not a
            // login was restored.
            if (showMainPage)
                baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, delay);
        } else if (showMainPage) {
            baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, delay);
        }
    }

    private void showMainPage() {
        // Several SHOW_MAIN_PAGE messages can be queued: the ad fallback, the ad countdown, the
        // skip button and initUser. After the first one calls finish, the rest return here.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // 未看过引导页时先进入引导页
        if (!(Boolean) ConfigPrefs.get(this, "hasShowNav", false)) {
            intent.setClass(this, NavigationActivity.class);
        } else {
            intent.setClass(this, FragmentMainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 创建快捷方式的函数
     */
    private void addShortcutToDesktop() {
        // The flag is written before the existence check, so the install broadcast is attempted at
        // most once while the preference persists, even if it has no effect.
        boolean isCreated = (boolean) ConfigPrefs.get(this, "is_create_shortcut", false);
        if (!isCreated) {
            ConfigPrefs.put(this, "is_create_shortcut", true);
        } else {
            return;
        }

        if (ShortcutUtils.hasShortcut(this, getResources().getString(R.string.app_name)))
            return;

        Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，否则就不会重复添加
        addShortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.ic_launcher);
        addShortcutIntent
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 快捷方式的动作
        Intent myIntent = new Intent(this, getClass());
        myIntent.setAction(Intent.ACTION_MAIN);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        sendBroadcast(addShortcutIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 0 is Activity.RESULT_CANCELED. It releases the check and schedules the exit after
        // 500 ms. Other result codes schedule nothing here.
        if (requestCode == REQUEST_CODE_UPDATE && resultCode == 0) {
            updateCheckHandle = -1;
            initUser(true, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending SHOW_MAIN_PAGE, CLICKAD and posted callback, so none runs after
        // destruction.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent from = getIntent();
        String start = from.getStringExtra("from");
        // A launch carrying from=notify is reported as a push-open analytics event.
        if (!TextUtils.isEmpty(start) && start.equals("notify")) {
            MobclickAgent.onEvent(this, "push_open_app");
        }
        if (loginFromAd) {
            loginFromAd = false;
            // On return from the login opened by the ad, the exit dropped in doAd is scheduled
            // again 3000 ms later.
            baseHandler.sendEmptyMessageDelayed(SHOW_MAIN_PAGE, 3000);
        }

        if (!isInitTimer) {
            isInitTimer = true;
            Animation out = AnimationUtils.loadAnimation(this, R.anim.alpha_1_0);
            Animation in = AnimationUtils.loadAnimation(this, R.anim.alpha_0_1);
            flipper.setInAnimation(in);
            flipper.setOutAnimation(out);
            // After 1000 ms the flipper fades to its next child.
            flipper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipper.showNext();
                }
            }, 1000);
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Fires once, 7000 ms after the first onResume. Only when neither request has
                    // answered does it release both, set timeout and exit at once on the UI
                    // thread. If either has answered, that request's callbacks decide the exit.
                    synchronized (lock) {
                        if (updateCheckHandle == 0 && downSuggestHandle == 0) {
                            updateCheckHandle = -1;
                            downSuggestHandle = -1;
                            timeout = true;
                        } else {
                            return;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initUser(true, 0);
                        }
                    });

                }
            };
            timer = new Timer();
            // 7 秒后两个请求仍未返回，直接进入主页面
            timer.schedule(task, 7000);
        }
    }
}
