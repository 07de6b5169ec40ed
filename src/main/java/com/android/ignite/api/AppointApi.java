/*
 * Wraps the appointment-booking endpoints as blocking static calls. Each one builds a parameter
 * map, sends it through ApiClient to a URL from ApiUrls, and reads the JSONObject body of the
 * response. The body is turned into entities with Gson, into AppointAd objects by hand, or
 * returned as raw JSON. The review and cancel calls return nothing to the caller. Only
 * getAppointAds catches parse errors itself.
 */
package com.android.ignite.api;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.framework.http.ApiResponse;
import com.android.ignite.model.bo.appoint.AppointAd;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.entity.AppointDetailResponseEntity;
import com.android.ignite.model.entity.course.PreCheckEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约课 Api
 */
public class AppointApi {

    /**
     * 获取约课详情
     */
    public static AppointDetailResponseEntity getAppointDetail(int appointId) {
        String url = ApiUrls.getAppointDetailUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", appointId);
        // Location is optional: with no stored GPS fix, the lat and lng keys are left out of the
        // request entirely.
        GPSInfo gpsInfo = UserSession.getGpsInfo();
        if (gpsInfo != null) {
            params.put("lat", gpsInfo.getLatitude());
            params.put("lng", gpsInfo.getLongitude());
        }
        ApiResponse response = ApiClient.getSigned(url, params);
        JSONObject data = (JSONObject) response.getData();
        // The whole response body, not only its inner data member, is handed to Gson, so the
        // entity class has to mirror the full envelope.
        AppointDetailResponseEntity appointDetail = new Gson().fromJson(data.toString(), AppointDetailResponseEntity.class);
        return appointDetail;
    }

    /**
     * 【预创建订单】
     */
    public static PreCheckEntity.Entity getPreCheckData(int courseId, int classId) {
        String requestApi = ApiUrls.getAppointPrecheckUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", courseId);
        params.put("class_id", classId);
        ApiResponse response = ApiClient.postWithParams(requestApi, params);
        JSONObject data = (JSONObject) response.getData();
        // PreCheckEntity mirrors the whole envelope, so the payload the caller wants is its inner
        // data field.
        PreCheckEntity entity = IgniteApplication.getGson().fromJson(data.toString(), PreCheckEntity.class);
        return entity.data;
    }

    public static ArrayList<AppointAd> getAppointAds(int cityId, String code, int page, int pageSize) {
        ArrayList<AppointAd> appointAds = new ArrayList<>();
        String requestApi = ApiUrls.getSuggestListUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("city",cityId );
        params.put("os", "android");
        // position_code is sent only for a non-empty code, and the same code then names the array
        // to read from the reply.
        if (!TextUtils.isEmpty(code)) {
            params.put("position_code", code);
        }
        params.put("page",page );
        params.put("count",pageSize);
        ApiResponse response = ApiClient.getSigned(requestApi, params);
        JSONObject data = (JSONObject) response.getData();
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            // With a code of X the ads come from data.X; with no code they come from
            // data.appoint_index. optJSONArray gives null for a missing key, which leaves the list
            // empty.
            if (!TextUtils.isEmpty(code)) {
                jsonObject = data.getJSONObject("data");
                jsonArray = jsonObject.optJSONArray(code);
            } else {
                jsonObject = data.getJSONObject("data");
                jsonArray = jsonObject.optJSONArray("appoint_index");
            }

            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    AppointAd appointAd = new AppointAd(jsonData);
                    appointAds.add(appointAd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appointAds;
    }

    /**
     * 创建约课订单
     */
    public static JSONObject createOrder(int courseId, int classId, int type, int couponId, String payMethod,
                                         String comment, double useSpareMoney, int count, int eventId) throws JSONException {
        String requestApi = ApiUrls.createAppointUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", courseId);
        params.put("class_id", classId);
        params.put("type", type);
        params.put("source", "ANDROID");
        params.put("quantity", count);
        params.put("event_id", eventId);
        // A couponId of 0 means no coupon, so the coupon_id key is left out.
        if (couponId != 0) {
            params.put("coupon_id", couponId);
        }

        if (!TextUtils.isEmpty(payMethod)) {
            params.put("pay_method", payMethod);
        }

        if (!TextUtils.isEmpty(comment)) {
            params.put("comment", comment);
        }

        // A negative amount leaves use_spare_money out, while 0 is still sent as an explicit
        // value.
        if (useSpareMoney >= 0) {
            params.put("use_spare_money", useSpareMoney);
        }

        ApiResponse response = ApiClient.postWithParams(requestApi, params);
        JSONObject data = (JSONObject) response.getData();
        // Returns the inner data object. getJSONObject throws JSONException if that object is
        // absent, and the signature passes the exception to the caller.
        return data.getJSONObject("data");
    }

    public static void submitScore(int score, int appointId, String description) {
        String requestApi = ApiUrls.getDianpingReviewUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("score", score);
        params.put("appoint_id", appointId);
        params.put("content", description);
        ApiResponse response = ApiClient.postWithParams(requestApi, params);
        JSONObject data = (JSONObject) response.getData();
    }

    public static void cancelAppoint(int appointId) {
        // The id goes into the URL path and no parameters are posted. cancelAppointment instead
        // sends the id as a parameter to a different URL.
        String requestApi = ApiUrls.cancelOrderUrl() + "/" + appointId;
        ApiResponse response = ApiClient.post(requestApi);
        JSONObject data = (JSONObject) response.getData();
    }

    public static void cancelAppointment(int appointId) {
        String requestApi = ApiUrls.cancelAppointUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", appointId);
        ApiResponse response = ApiClient.postWithParams(requestApi, params);
        JSONObject data = (JSONObject) response.getData();
    }
}
