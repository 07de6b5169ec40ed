/*
 * Runs on the thread BaiduGPSService starts for each start command. It requests a fix only when
 * the client exists and has been started; otherwise it does nothing.
 */
package com.android.ignite.service.baidu;

/**
 * 发起GPS请求
 * 
 */
class GpsRequestRunnable implements Runnable {

    final BaiduGPSService service;

    GpsRequestRunnable(BaiduGPSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.locationClient != null && service.locationClient.isStarted()) {
            service.locationClient.requestLocation();
        }
    }
}
