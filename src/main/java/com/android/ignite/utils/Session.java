/*
 * Holds process-wide login and location state in static fields: the cookie, the selected and
 * located cities, and GPS info, while the user itself is kept by UserSession. Getters that
 * dereference an unset user or selected city catch the failure and return fallbacks: uid 0, a null
 * token, city id 310000 and the name 上海. Setting a null user logs out by clearing the cookie and
 * Config's cache, and a non-null user is also saved under the USER preference.
 */
package com.android.ignite.utils;

import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;

/**
 * 用于保存本次会话的cookie
 */
public class Session {

    public static String cookie;

    /**
     * 登录用户对象
     */
    private static User user;

    /**
     * 当前选择城市
     */
    private static City currentSelectCity;

    /**
     * 当前定位城市
     */
    private static City currentLocationCity;

    /**
     * 定位信息
     */
    private static GPSInfo gpsInfo;

    public static int getUid() {
        try {
            return getUser().getUid();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike getUid, this has no fallback and throws when no user is set.
     */
    public static String getName() {
        return getUser().getNickname();
    }

    public static User getUser() {
        return UserSession.getUser();
    }

    public static void setUser(User user) {
        UserSession.setUser(user);
        if (user == null) {
            cookie = null;
            Config.clearCache();
        } else {
            PrefUtils.saveToPrefs(null, "USER", user.toString());
        }
    }

    public static Token getToken() {
        try {
            return getUser().getToken();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getCity_id() {
        try {
            return getCurrentSelectCity().getId();
        } catch (Exception e) {
            return 310000;
        }
    }

    public static City getCity() {
        return getCurrentSelectCity();
    }

    public static String getCityName() {
        try {
            return getCurrentSelectCity().getName();
        } catch (Exception e) {
            return "上海";
        }
    }

    public static City getCurrentSelectCity() {
        return currentSelectCity;
    }

    public static GPSInfo getGpsInfo() {
        // Until setGpsInfo stores a fix, each call builds a new GPSInfo, using the located city's
        // center when it has one and fixed coordinates otherwise.
        if (gpsInfo == null) {
            City currentLocationCity = getCurrentLocationCity();
            if(currentLocationCity!=null&&currentLocationCity.center!=null){
                return new GPSInfo(true, currentLocationCity.center.lat, currentLocationCity.center.lng);
            }else{
                return new GPSInfo(true, 31.173306, 121.435192);
            }
        } else {
            return gpsInfo;
        }
    }

    public static void setGpsInfo(GPSInfo gpsInfo) {
        Session.gpsInfo = gpsInfo;
    }



    public static void setCurrentSelectCity(City currentSelectCity) {
        Session.currentSelectCity = currentSelectCity;
    }

    public static City getCurrentLocationCity() {
        return currentLocationCity;
    }

    public static void setCurrentLocationCity(City currentLocationCity) {
        Session.currentLocationCity = currentLocationCity;
    }
}
