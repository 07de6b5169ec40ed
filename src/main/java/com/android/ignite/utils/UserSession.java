/*
 * Keeps the login and location state in static fields that every caller shares. The user is loaded
 * lazily from Config on first read and saved to prefs whenever it is set. The current city, the
 * located city and the GPS info live only in memory. The uid, token, city id and city name getters
 * catch any exception, including a missing user or city, and return fallback values instead.
 */
package com.android.ignite.utils;

import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;

public class UserSession {

  private static User user;
  private static City currentCity;// 当前应用的城市
  private static City locatedCity; // 当前所在城市GPS定位的城市
  private static GPSInfo gpsInfo;
  public static String cachedNickname;
  /**
   * 获取User对象
   */
  public static User getUser() {
    // Stays null and retries Config on every call until Config returns a user.
    if (user == null) {
      user = Config.getUser();
    }
    return user;
  }

  public static void setUser(User user) {
    UserSession.user = user;
    // Clearing the user also drops the cached nickname and the Config cache. A non-null user is
    // saved under key "USER" in its toString form.
    if(user==null){
      cachedNickname = null;
      Config.clearCache();
    }else{
      PrefUtils.saveToPrefs(null, "USER", user.toString());
    }
  }

  public static City getCurrentCity() {
    return currentCity;
  }

  public static void setCurrentCity(City currentCity) {
    UserSession.currentCity = currentCity;
  }

  public static City getLocatedCity() {
    return locatedCity;
  }

  public static void setLocatedCity(City locatedCity) {
    UserSession.locatedCity = locatedCity;
  }

  public static void setGpsInfo(GPSInfo gps) {
    gpsInfo = gps;
  }

  /**
   * 获取用户ID
   */
  public static int getUserId() {
    // Returns 0 when there is no user, because getUser().getUid() then throws and the exception is
    // caught.
    int userId = 0;
    try {
      userId = getUser().getUid();
    } catch (Exception e) {
    }
    return userId;
  }

  /**
   * 获取用户令牌
   */
  public static Token getToken() {
    Token token = null;
    try {
      token = getUser().getToken();
    } catch (Exception e) {
    }
    return token;
  }

  /**
   * 获取用户名
   */
  public static String getNickname() {
    return getUser().getNickname();
  }

  /**
   * 获取城市ID
   */
  public static int getCityId() {
    // This fallback is kept when no current city is set, since getCurrentCity() is then null and
    // the call below throws.
    int cityId = 310000;
    try {
      cityId = getCurrentCity().getId();
    } catch (Exception e) {
    }
    return cityId;
  }

  /**
   * 获取城市名称
   */
  public static String getCityName() {
    String city = "上海";
    try {
      city = getCurrentCity().getName();
    } catch (Exception e) {
    }
    return city;
  }

  public static City getCity() {
    return getCurrentCity();
  }

  public static GPSInfo getGpsInfo() {
    // Without stored GPS info, a new GPSInfo is built on every call. It uses the located city's
    // center when there is one, otherwise the fixed coordinates. Nothing is stored.
    if (gpsInfo == null) {
      if (getLocatedCity() != null && getLocatedCity().center != null) {
        return new GPSInfo(true, getLocatedCity().center.lat,
            getLocatedCity().center.lng);
      } else {
        return new GPSInfo(true, 31.173306, 121.435192);
      }
    }
    return gpsInfo;
  }

}
