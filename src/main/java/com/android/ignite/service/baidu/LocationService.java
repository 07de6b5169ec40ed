/*
 * Drives periodic location requests. onCreate posts the first message to PeriodicGpsHandler only
 * when the app is in the foreground, and the handler then reposts itself. If the app is in the
 * background at creation, the loop never starts. onDestroy removes every pending message, which
 * ends the loop.
 */
package com.android.ignite.service.baidu;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.ignite.utils.AppUtils;

public class LocationService extends Service {
    // 间隔时间
    final int intervalMillis = 1000 * 60 * 3;
    Handler handler = new PeriodicGpsHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 前台才定位
        if (AppUtils.isAppInForeground(getApplicationContext())) {
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}
