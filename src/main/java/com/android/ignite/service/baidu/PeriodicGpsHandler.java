/*
 * Each tick sends a local START_GPS broadcast, which StartGpsReceiver inside BaiduGPSService
 * handles, then schedules the next tick on the owning LocationService's handler.
 */
package com.android.ignite.service.baidu;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.android.ignite.IgniteApplication;
import com.android.ignite.utils.AppUtils;

/**
 * 定时发送开始GPS的广播
 * 
 */
class PeriodicGpsHandler extends Handler {

    final LocationService service;

    PeriodicGpsHandler(LocationService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // 前台才定位
        if (AppUtils.isAppInForeground(IgniteApplication.getInstance())) {
            Intent gpsIntent = new Intent("START_GPS");
            // StartGpsReceiver copies this ACTION value into the service's action field.
            // CityLookupTask broadcasts the city only for LOCATION_CITY, so these periodic ticks
            // do not trigger that broadcast.
            gpsIntent.putExtra("ACTION", "START_GPS");
            LocalBroadcastManager.getInstance(IgniteApplication.getInstance()).sendBroadcast(gpsIntent);
        }
        service.handler.sendEmptyMessageDelayed(0, service.intervalMillis);
    }

}
