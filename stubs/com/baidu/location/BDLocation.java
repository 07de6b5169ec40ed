// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: a position fix. Here it
// is made from a fix of Android's LocationManager: 61 = GPS fix, 161 = network fix, as in the SDK.
// Coordinates are those of the fix, unchanged; no address is looked up.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public int getLocType() {
        // Coordinates are the Android fix's own and are never shifted into the coordinate type set
        // on the option, unlike the SDK.
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
    }

    public String getAddrStr() {
        // Always null here, even when the option asks for an address; the SDK fills it in when
        // setIsNeedAddress(true) was set.
        return null;
    }

    /** The fix's time as the SDK gives it, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }
}
