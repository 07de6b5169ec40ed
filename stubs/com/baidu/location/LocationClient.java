// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had. A position reaches the
// app only where the host has one: start() and requestLocation() read the last known location of
// Android's LocationManager (GPS provider, else network provider) and, if there is one, hand it as
// a BDLocation to the registered listeners on the main thread; otherwise nothing is delivered.
// There is no periodic scanning.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The option is stored but never read, so no scan span, GPS or address setting changes what is
     * delivered, unlike the SDK.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // At most one fix is delivered: the host's last known one. The SDK keeps locating every
        // scanSpan milliseconds when a span is set.
        deliverLastKnownLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 = request made; 1 = the client is not started, as in the SDK. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliverLastKnownLocation();
        return 0;
    }

    private void deliverLastKnownLocation() {
        final Location last = lastKnownLocation();
        if (last == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fix still on its way when the client is stopped is dropped.
                if (!started) {
                    return;
                }
                List<BDLocationListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(new BDLocation(last));
                }
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no such provider: no location.
            return null;
        }
    }
}
