/*
 * Drives periodic location requests while the app is in the foreground. onCreate posts the first
 * tick only if the app is foreground at that moment; each tick broadcasts START_GPS with ACTION
 * START_GPS when foreground and always reschedules itself, so the loop keeps ticking in the
 * background without broadcasting.
 */
package com.android.ignite.baidu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.android.ignite.IgniteApplication;
import com.android.ignite.util.ConfigUtil;

public class LocationService extends Service {

    /**
     * 3 * 6 * 10000 = 180,000 ms between ticks.
     */
    final int delayMillis = 3 * 6 * 10000;//180秒

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (ConfigUtil.isRunningForeground(getApplicationContext())) {
            handler.obtainMessage().sendToTarget();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ConfigUtil.isRunningForeground(IgniteApplication.getInstance())) {
                Intent intent = new Intent("START_GPS");
                intent.putExtra("ACTION", "START_GPS");
                // 获取LocalBroadcastManager实例
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(IgniteApplication.getInstance());
                // 发送广播
                localBroadcastManager.sendBroadcast(intent);
            }
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the self-rescheduling loop ends with the service.
        handler.removeCallbacksAndMessages(null);
    }

}
