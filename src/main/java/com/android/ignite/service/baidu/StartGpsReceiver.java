/*
 * Handles START_GPS local broadcasts for BaiduGPSService. It records the broadcast's ACTION extra
 * on the service and asks the location client for a new fix, starting the client first if it is
 * stopped.
 */
package com.android.ignite.service.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收开始GPS监听的广播
 * 
 */
class StartGpsReceiver extends BroadcastReceiver {

    final BaiduGPSService service;

    StartGpsReceiver(BaiduGPSService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwritten on every broadcast. A missing extra sets it to null, which cancels any
        // pending LOCATION_CITY broadcast.
        service.action = intent.getStringExtra("ACTION");

        if (service.locationClient != null) {
            if (service.locationClient.isStarted()) {
                service.locationClient.requestLocation();
            } else {
                service.locationClient.start();
                service.locationClient.requestLocation();
            }
        }
    }
}
