/*
 * Receives fixes posted by BaiduGPSService's listener. For message 103 it starts a CityLookupTask
 * with the carried GPSInfo; it ignores every other message code.
 */
package com.android.ignite.service.baidu;

import android.os.Handler;
import android.os.Message;

import com.android.ignite.model.bo.baidu.GPSInfo;

/**
 * 百度Gps信息处理
 * 
 */
class GpsInfoHandler extends Handler {

    final BaiduGPSService service;

    GpsInfoHandler(BaiduGPSService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 103) {
            // Message 103 must carry a GPSInfo object, or this cast throws.
            GPSInfo gps = (GPSInfo) msg.obj;
            // 异步获取城市
            new CityLookupTask(this, gps).execute();
        }
    }
}
