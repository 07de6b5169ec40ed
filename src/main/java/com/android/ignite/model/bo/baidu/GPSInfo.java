/*
 * Mutable location record, filled through setters or the three-argument constructor and written to
 * JSON by toString. The no-argument constructor leaves defaultGPS false, code 0 and the position
 * at 0,0 until the setters run.
 */
package com.android.ignite.model.bo.baidu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location: either a real fix from the location client (time, code, position, radius,
 * address), or a stand-in position (cached fix, city centre, fallback) marked defaultGPS, for
 * which the lists hide distances.
 */
public class GPSInfo {

    /**
     * Set only through the three-argument constructor; it has no setter and is not written by
     * toString.
     */
    private boolean defaultGPS;
    private String time;
    private int code;
    private double latitude;
    private double longitude;
    private float radius;
    private String address;

    public GPSInfo() {
    }

    public GPSInfo(boolean defaultGPS, double latitude, double longitude) {
        this.defaultGPS = defaultGPS;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean isDefaultGPS() {
        return defaultGPS;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * JSON form kept in the "GPS_INFO" preference; BaiduGPSService reads the position back from
     * the keys "latitude" and "lontitude".
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            json.put("code", code);
            json.put("latitude", latitude);
            // The key stays spelled lontitude because that is the key BaiduGPSService reads;
            // renaming it here alone would stop saved positions from being read back.
            json.put("lontitude", longitude);
            // Stored as a double, so 12.5f is written as 12.5.
            json.put("radius", (double) radius);
            json.put("address", address);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
