/*
 * Keeps a Baidu LocationClient running in battery-saving mode and turns each fix into a city
 * lookup. The LocationListener builds a GPSInfo from a good fix, or falls back to the coordinates
 * cached in preferences when the fix is null or failed. It stores that GPSInfo in Session and
 * posts a GET_CITY message to the main-thread Handler. The handler resolves the city on an
 * AsyncTask, updates Session's selected and location cities and rewrites the cache. A local
 * START_GPS broadcast restarts or re-triggers the client, and its ACTION extra, kept in
 * intent_send_action, decides whether a LOCATION_CITY broadcast follows the next lookup.
 */
package com.android.ignite.baidu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.course.bo.City;
import com.android.ignite.course.server.AreaServer;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.register.bo.Result;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONObject;

public class BaiduGPSService extends Service  {

    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new LocationListener();
    private Thread gpsThread;
    private final static int GET_CITY = 0x67;
    /**
     * Scan interval handed to setScanSpan: 60 * 2 * 60 * 1000 = 7,200,000 ms, so the running
     * client fixes again every two hours.
     */
    private static int delay = 60 * 2 * 60 * 1000;

    private Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_CITY:
                    final GPSInfo gpsInfo = (GPSInfo)msg.obj;

                    new AsyncTask<Void, Void, Result>() {
                        @Override
                        protected Result doInBackground(Void... params) {
                            Result result = new Result();
                            try {
                                // The network lookup runs off the main thread; if it throws,
                                // Session and the cache are left unchanged and the exception is
                                // only printed.
                                final City city = AreaServer.getCityByCoordinates(gpsInfo.getLongitude(),gpsInfo.getLatitude());
                                // A city already chosen is kept, and the located city becomes the
                                // selected one only when none exists yet; the location city is
                                // always overwritten.
                                if(Session.getCurrentSelectCity()==null){
                                    Session.setCurrentSelectCity(city);
                                }
                                Session.setCurrentLocationCity(city);

                                // Set by the last START_GPS broadcast, the action triggers one
                                // LOCATION_CITY broadcast and is then cleared, so later periodic
                                // fixes stay silent until another such request.
                                if("LOCATION_CITY".equals(intent_send_action)) {
                                    Intent intent = new Intent("LOCATION_CITY");
                                    intent.putExtra("LOCATION_CITY",city.getName());
                                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
                                    // 发送广播
                                    localBroadcastManager.sendBroadcast(intent);
                                    intent_send_action = null;
                                }
                                PrefUtils.saveToPrefs(getApplicationContext(), "GPS_INFO", gpsInfo.toString());

                            } catch (Exception e) {
                                result.setSuccess(false);
                                e.printStackTrace();
                            }
                            return result;
                        }
                    }.execute();
                    break;

            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private String intent_send_action;

    /**
     * Handles the START_GPS broadcasts registered in onStartCommand by recording their ACTION
     * extra for the next lookup and asking for a fresh fix, starting the client first if a
     * successful fix stopped it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            intent_send_action = intent.getStringExtra("ACTION");

            if (locationClient != null) {
                if (locationClient.isStarted()) {
                    locationClient.requestLocation();
                } else {
                    locationClient.start();
                    locationClient.requestLocation();
                }
            }
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Client, options and receiver are created only on the first start command; later starts
        // reuse them and only spawn the request thread below.
        if(locationClient==null) {
            Context context = getApplicationContext();
            locationClient = new LocationClient(context);
            //设置定位条件
            locationClient.registerLocationListener(locationListener);
            LocationClientOption options = new LocationClientOption();
            options.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
            options.setCoorType(Config.getCoorType());// 设置坐标类型
            options.setProdName("ran");// 设置产品线名称
            options.setScanSpan(delay);// 定时定位，每隔时间间隔发起一次定位请求,单位ms
            options.setIsNeedAddress(true);// 返回的定位结果包含地址信息
            locationClient.setLocOption(options);
            locationClient.start();
            IntentFilter intentFilter = new IntentFilter("START_GPS");
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,intentFilter);
        }
        // Each start command asks for one immediate fix on a short-lived thread, and does nothing
        // if the client is not started.
        gpsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (locationClient != null && locationClient.isStarted()) {
                    locationClient.requestLocation();
                }

            }
        }, "GPSThread----------");
        gpsThread.start();

        // START_STICKY lets the system recreate a killed service; the new instance has a null
        // locationClient, so setup runs again.
        return START_STICKY;
    }

    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null location is handled like a failure: the cached coordinates, if present, still
            // drive a city lookup.
            if (location == null) {
                GPSInfo gpsInfo =  getGpsInfoFromCache();
                if(gpsInfo!=null) {
                    Session.setGpsInfo(gpsInfo);

                    handle.obtainMessage(GET_CITY, gpsInfo).sendToTarget();
                }

                return;
            }

            int code=location.getLocType();
            // These error types, and any code above 161, mean no usable fix; the cache is used
            // instead and the client keeps running so the next scan retries.
            if (code==BDLocation.TypeOffLineLocationFail||code==BDLocation.TypeCriteriaException||code==BDLocation.TypeNetWorkException||code>161) {

                // 定位失败时使用缓存的位置
                GPSInfo gpsInfo =  getGpsInfoFromCache();
                if(gpsInfo!=null) {
                    Session.setGpsInfo(gpsInfo);

                    handle.obtainMessage(GET_CITY, gpsInfo).sendToTarget();
                }

            } else {
                String time = location.getTime();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float radius = location.getRadius();
                String addr = location.getAddrStr();
                GPSInfo gpsInfo = new GPSInfo();
                gpsInfo.setTime(time);

                gpsInfo.setCode(code);
                gpsInfo.setLatitude(latitude);
                gpsInfo.setLongitude(longitude);
                gpsInfo.setRadius(radius);
                gpsInfo.setAddress(addr);
                Session.setGpsInfo(gpsInfo);

                handle.obtainMessage(GET_CITY, gpsInfo).sendToTarget();

                PrefUtils.saveToPrefs(getApplicationContext(),"GPS_INFO",gpsInfo.toString());
                // Stopping after one good fix ends the two-hour periodic scan until the START_GPS
                // receiver starts the client again.
                locationClient.stop();
            }
        }
    }
    /**
     * Rebuilds a minimal GPSInfo from the stored string; gives null when nothing is stored or the
     * string is not JSON, and optDouble yields NaN for a missing key.
     */
    private GPSInfo getGpsInfoFromCache(){
        String data =  PrefUtils.getFromPrefs(getApplicationContext(), "GPS_INFO", "");
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject json = new JSONObject(data);
                double lat = json.optDouble("latitude");
                double lon = json.optDouble("lontitude");
                return new GPSInfo(true, lat, lon);
            }catch (Exception e){}
        }
        return null;
    }
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (locationClient != null) {
            locationClient.unregisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }

}
