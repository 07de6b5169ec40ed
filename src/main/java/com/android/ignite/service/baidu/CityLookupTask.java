/*
 * Resolves the city for a GPS fix on an AsyncTask background thread. Only when no current city
 * exists does it set the found city as current; it always records it as the located city. If the
 * service's action is LOCATION_CITY, it broadcasts the city name once, then saves the fix to
 * preferences.
 */
package com.android.ignite.service.baidu;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.android.ignite.course.CityService;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;

class CityLookupTask extends
        AsyncTask<Void, Void, com.android.ignite.model.bo.register.Result> {

    final GpsInfoHandler handler;
    final GPSInfo info;


    CityLookupTask(GpsInfoHandler handler, GPSInfo info) {
        this.handler = handler;
        this.info = info;
    }

    @Override
    protected com.android.ignite.model.bo.register.Result doInBackground(
            Void... pRequest) {
        return resolveCity(pRequest);
    }

    protected com.android.ignite.model.bo.register.Result resolveCity(
            Void... pRequest) {

        // Only the catch sets success to false. On the normal path the result keeps whatever state
        // Result starts with.
        com.android.ignite.model.bo.register.Result result = new com.android.ignite.model.bo.register.Result();
        try {
            City city = CityService.getCityByLocation(info.getLongitude(), info.getLatitude());

            // A city the user already has set is never overwritten here. Only the located city
            // follows each fix.
            if (null == UserSession.getCurrentCity()) {
                UserSession.setCurrentCity(city);
            }

            // 保存当前GPS的城市
            UserSession.setLocatedCity(city);

            // action comes from the ACTION extra of the last START_GPS broadcast. Clearing it
            // after sending means the city name is broadcast once per such request. A null city
            // throws at getName, and the catch then skips the save below.
            if ("LOCATION_CITY".equals(handler.service.action)) {
                Intent intent = new Intent("LOCATION_CITY");
                intent.putExtra("LOCATION_CITY", city.getName());
                LocalBroadcastManager.getInstance(handler.service.getBaseContext()).sendBroadcast(intent);
                handler.service.action = null;
            }

            PrefUtils.saveToPrefs(handler.service.getApplicationContext(), "GPS_INFO", info.toString());
        } catch (Exception e) {
            result.setSuccess(false);
            e.printStackTrace();
        }
        return result;
    }
}
