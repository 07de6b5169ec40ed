/*
 * Application subclass that, at process start, records the cache dir, opens the database, stores
 * the screen size, enables encrypted analytics, builds a device description string, starts the map
 * SDK, applies the saved dev-mode flag and picks a storage root. The instance, context and current
 * activity are kept in static fields so other code can reach them without a Context. Version name,
 * version code, Gson and Resources are loaded on first request and cached in statics.
 */
package com.android.ignite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.ignite.framework.db.DbManager;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.PrefUtils;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 整个app的Application
 *
 */
public class IgniteApplication extends MultiDexApplication {

    /** Context */
    private static Context appContext;
    /**self*/
    private static IgniteApplication instance;
    /** 当前Activity*/
    private static Activity currentActivity;


    /** 数据保存容器*/
    private HashMap<String, Object> attributes = new HashMap<String, Object>();
    /** 应用版本代号*/
    private static int versionCode = 0;
    /** 应用版本*/
    private static String versionName;
    /**Json解析器*/
    private static Gson gson;
    /**Resources*/
    private static Resources resources;
    /**用于判断当前是否在开发模式*/
    public static boolean devMode=false;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext must be set before initScreenMetrics, which reads it; the static version and
        // channel getters also depend on it.
        appContext = this;
        instance = this;
        Config.setInternalCacheDir(getCacheDir());
        initFramework();
        initScreenMetrics();
        initAnalytics();
        logDeviceInfo();
        SDKInitializer.initialize(this);

        initDevConfig();
        prepareDirectories();
    }

    private void initDevConfig() {
        // Only the exact string "true" enables dev mode; a missing key falls back to "false", and
        // any other value disables it.
        String isDev=PrefUtils.getFromPrefs(this, "IS_DEV", "false");
        if("true".equals(isDev)){
            ApiUrls.setDevMode(true);
        }else {
            ApiUrls.setDevMode(false);
        }
        try {
            String gps=PrefUtils.getFromPrefs(this, "GPS_INFO", null);
            if(!TextUtils.isEmpty(gps)){
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static IgniteApplication getInstance() {
        return instance;
    }

    public static void setCurrentActivity(Activity current) {
        // Only stores the reference; getCurrentActivity returns whatever was last passed here,
        // including null.
        currentActivity = current;
    }

    /**Toast*/
    public static void showToast(String info){
        // Uses the application instance as context, so a toast can be shown without an Activity.
        Toast.makeText(getInstance(), info, Toast.LENGTH_SHORT).show();
    }


    public static Resources getAppResources() {
        // Resources are fetched from the instance once and then served from the static cache.
        if(resources==null){
            resources=getInstance().getResources();
        }
        return resources;
    }

    public static Activity getCurrentActivity(){
        return currentActivity;
    }
    public Context getContext() {
        return appContext;
    }
    public static String getVersionName(){
        // Cached after the first successful lookup; a null or empty value triggers a new lookup,
        // and if the lookup fails null is returned.
        if(TextUtils.isEmpty(versionName)){
            PackageManager pm = appContext.getPackageManager();
            try {
                versionName=pm.getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
    public static int getVersionCode(){
        // Zero marks the value as not loaded, so an app whose real version code is 0 re-queries
        // the package manager on every call.
        if(versionCode==0){
            PackageManager pm = appContext.getPackageManager();
            try {
                versionCode=pm.getPackageInfo(appContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static Gson getGson(){
        // A single Gson instance is created on first use and shared by all callers.
        if(gson==null){
            gson=new Gson();
        }
        return gson;
    }

    /** 获取友盟渠道号 */
    public final static String getUmengChannel() {
        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo appInfo = null;
        String channel = "";
        try {
            appInfo = pm.getApplicationInfo( appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            // Any channel value containing "$" is returned as an empty string, as is the default
            // when the package lookup fails.
            if(channel.contains("$")){
                channel="";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(">>>>", channel);
        return channel;
    }



    private void logDeviceInfo() {
        String systemName = java.lang.System.getProperty("os.name");
        String systemVersion = java.lang.System.getProperty("os.version");
        String device = android.os.Build.DEVICE;
        String brand = android.os.Build.BRAND;
        String serial = android.os.Build.SERIAL;
        String codename = android.os.Build.VERSION.SDK;
        String version = android.os.Build.VERSION.RELEASE;

        // Produces one semicolon-separated line such as
        // "Linux:3.4;sdk:4.4,19;device:D;brand:B;serial:S;imei:I", which Config keeps as the
        // device description.
        StringBuffer sb = new StringBuffer();
        sb.append(systemName+":"+systemVersion);
        sb.append(";");
        sb.append("sdk:"+version+","+codename);
        sb.append(";");
        sb.append("device:"+device);
        sb.append(";");
        sb.append("brand:"+brand);
        sb.append(";");
        sb.append("serial:"+serial);
        sb.append(";");
        // The imei part is empty when the telephony lookup throws.
        sb.append("imei:"+getDeviceId2());

        Config.setDevice(sb.toString());
    }

    /**
     * 预准备操作，检查各目录是否可用，选择最佳的存储区，创建各必须目录
     */
    private void prepareDirectories() {
        long maxSpace = 0;
        // External storage is tried before the internal files dir; a path qualifies only if
        // test.txt can be written there, and of the qualifying paths the one with strictly more
        // usable space wins, so a tie keeps the external path. If neither write succeeds,
        // setSDCard is never called.
        for (String path : new String[] { android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), getFilesDir().getAbsolutePath() }) {
            File file = new File(path + "/test.txt");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // The written content only proves the path is writable; test.txt is not deleted
                // afterwards.
                fos.write(getClass().toString().getBytes());
                long size = new File(path).getUsableSpace();
                if (size > maxSpace) {
                    maxSpace = size;
                    Config.setSDCard(path);
                }
            } catch (Exception e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 清除（以保留）原Ran目录
        File ranFile = Config.getBasePath();
        // Only a regular file at the base path is deleted; an existing directory there is left as
        // is before the feed and avatar directories are created with mkdirs.
        if (ranFile.isFile()) {
            ranFile.delete();
        }
        // 创建Feed目录
        Config.getBaseFeedImagePath().mkdirs();
        // 创建Avatar目录
        Config.getBaseAvatarImagePath().mkdirs();
    }

    private void initAnalytics() {
        // 获取友盟在线参数
        MobclickAgent.updateOnlineConfig(this);
        // 加密传输
        AnalyticsConfig.enableEncrypt(true);
    }

    /**
     * 初始化屏幕参数
     */
    private void initScreenMetrics() {
        int screenWidth = DensityUtils.getScreenWidth(appContext);
        int screenHeight = DensityUtils.getScreenHeight(appContext);
        Config.setScreenWidth(screenWidth);
        Config.setScreenHeight(screenHeight);
    }

    private void initFramework() {
        try {
            // A failure to open the database is only logged, so startup continues with the
            // remaining init steps.
            DbManager.initDatabase(getBaseContext(),Config.getDbPath(),Config.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备的IMEI，获取失败时返回空字符串
     */
    public String getDeviceId2(){
        String id = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            // Any exception, such as a missing phone-state permission, yields the empty default; a
            // null from getDeviceId is returned unchanged.
            id = TelephonyMgr.getDeviceId();
        } catch (Exception e) {
        }
        return id;
    }



}
