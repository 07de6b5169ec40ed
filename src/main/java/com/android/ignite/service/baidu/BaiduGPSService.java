/*
 * Owns a Baidu LocationClient and turns its fixes into cached positions and a city lookup. The
 * first onStartCommand creates and starts the client and registers StartGpsReceiver for local
 * START_GPS broadcasts. Every start command also launches a GpsRequestRunnable thread to request a
 * fix. BaiduLocationListener stores a good fix in UserSession and preferences, posts it as message
 * 103 to GpsInfoHandler (which starts CityLookupTask), and stops the client. On a null or failed
 * fix it reuses the cached position instead. The package-private action field is written by
 * StartGpsReceiver and read and cleared by CityLookupTask.
 */
package com.android.ignite.service.baidu;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONObject;

public class BaiduGPSService extends Service {

    // 定位服务的客户端
    public LocationClient locationClient = null;

    // 定位服务的回调方法,接收定位结果
    public BDLocationListener locationListener = new BaiduLocationListener();
    /**
     * Created during field initialization, so it is tied to the looper of the thread that
     * constructs the service. Message 103 and the CityLookupTask it starts are handled there.
     */
    private Handler gpsHandler = new GpsInfoHandler(this);
    /**
     * Replaced by a new thread on every start command. Each thread ends after a single request.
     */
    private Thread gpsThread;

    // 触发定位的广播动作
    String action;

    /**
     * 定位定时器
     */
    // 7200秒
    private static int scanInterval = 1000 * 60 * 60 * 2;

    /**
     * 接收启动GPS的广播
     */
    private BroadcastReceiver gpsReceiver = new StartGpsReceiver(this);

    @Override
    public void onDestroy() {
        // 注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsReceiver);
        // The listener is detached before stopping, so results arriving after teardown are not
        // delivered to it.
        if (locationClient != null) {
            locationClient.unregisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service only runs through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client is built only on the first start. Later start commands reuse it and only fire
        // another request thread.
        if (locationClient == null) {
            Context context = getApplicationContext();
            locationClient = new LocationClient(context);
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
            option.setCoorType(Config.getCoorType()); // 设置坐标类型
            option.setProdName("ran"); // 设置产品线名称
            // scanInterval is 1000*60*60*2 = 7,200,000 ms, the automatic request span while the
            // client is running.
            option.setScanSpan(scanInterval);// 设置发起定位请求的间隔时间
            option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
            locationClient.setLocOption(option);
            locationClient.start();
            // START_GPS is the local broadcast sent by PeriodicGpsHandler. Registration happens
            // together with client creation, once per client.
            IntentFilter filter = new IntentFilter("START_GPS");
            LocalBroadcastManager.getInstance(this).registerReceiver(gpsReceiver, filter);
        }

        gpsThread = new Thread(new GpsRequestRunnable(this), "GPSThread----------");
        gpsThread.start();

        // START_STICKY lets the system recreate the service after it is killed. The intent is not
        // read here, so a null one does no harm.
        return Service.START_STICKY;
    }

    /**
     * 
     * @return 缓存的GPSInfo
     */
    private GPSInfo loadCachedGpsInfo() {
        // Reads the JSON last saved under GPS_INFO. An empty string, or text that JSONObject
        // cannot parse, returns null.
        String cachedGpsInfoStr = PrefUtils.getFromPrefs(getApplicationContext(), "GPS_INFO", "");
        if (!TextUtils.isEmpty(cachedGpsInfoStr)) {
            try {
                JSONObject cachedGPS = new JSONObject(cachedGpsInfoStr);
                // optDouble yields NaN for a missing key, so JSON lacking latitude or lontitude
                // still returns a GPSInfo with NaN coordinates.
                double latitude = cachedGPS.optDouble("latitude");
                double lontitude = cachedGPS.optDouble("lontitude");
                return new GPSInfo(true, latitude, lontitude);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 实现实时位置回调监听器
     * 
     */
    class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // With no cache, nothing is posted and the client is left running. A null location and
            // a failed fix both follow this fallback path.
            if (null == location) {// 加载缓存GPS
                GPSInfo cachedGpsInfo = loadCachedGpsInfo();
                if (null != cachedGpsInfo) {// 放缓存
                    // 保存GPS
                    UserSession.setGpsInfo(cachedGpsInfo);
                    // 发送定位结果
                    Message locationMsg = gpsHandler.obtainMessage(103, cachedGpsInfo);
                    locationMsg.sendToTarget();
                }
                return;
            }

            // The location type codes are checked as given. 62, 63, 67 and anything above 161
            // count as failure, while values such as 61 or 161 pass. On failure the client is not
            // stopped, so it keeps scanning.
            int code = location.getLocType();
            // 62、63、67及大于161的结果视为定位失败，使用缓存GPS
            if (code == 62 || code == 63 || code == 67 || code > 161) {
                GPSInfo cachedGpsInfo = loadCachedGpsInfo();
                if (null != cachedGpsInfo) {
                    // 保存GPS
                    UserSession.setGpsInfo(cachedGpsInfo);
                    // 发送定位结果
                    Message locationMsg = gpsHandler.obtainMessage(103, cachedGpsInfo);
                    locationMsg.sendToTarget();
                }
                return;
            }

            String time = location.getTime();
            double latitude = location.getLatitude();
            double longtitude = location.getLongitude();
            float radius = location.getRadius();
            String address = location.getAddrStr();

            GPSInfo gpsInfo = new GPSInfo();
            gpsInfo.setTime(time);
            gpsInfo.setCode(code);
            gpsInfo.setLatitude(latitude);
            gpsInfo.setLongitude(longtitude);
            gpsInfo.setRadius(radius);
            gpsInfo.setAddress(address);

            // 保存GPS
            UserSession.setGpsInfo(gpsInfo);

            // 发送定位结果
            Message locationMsg = gpsHandler.obtainMessage(103, gpsInfo);
            locationMsg.sendToTarget();

            // Also saved here, before the city lookup runs, so a later failed fix can fall back to
            // this position even if CityLookupTask throws. After this the client is stopped, and
            // further fixes need StartGpsReceiver to start it again.
            PrefUtils.saveToPrefs(getApplicationContext(), "GPS_INFO", gpsInfo.toString());

            // 定位成功暂停
            locationClient.stop();
        }
    }

}
