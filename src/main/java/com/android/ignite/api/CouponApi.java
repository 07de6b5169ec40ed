/*
 * Fetches and claims coupons through blocking ApiClient calls, each of which reads the JSONObject
 * body of the response. Shared coupons are built one at a time from the data array, and the coupon
 * list is parsed through Gson into CouponEntity. getCouponData returns the raw data object, and
 * receiveCoupon posts an id and returns nothing.
 */
package com.android.ignite.api;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.framework.http.ApiResponse;
import com.android.ignite.model.bo.appoint.Coupon;
import com.android.ignite.model.bo.appoint.CouponEntity;
import com.android.ignite.model.bo.appoint.CouponSent;
import com.android.ignite.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券 Api
 */
public class CouponApi {

    /**
     * 获取我分享的优惠券
     */
    public static ArrayList<CouponSent> getSentCoupons() throws JSONException {
        String requestApi = ApiUrls.getSharedEnvelopeUrl();
        ArrayList<CouponSent> couponSents = new ArrayList<>();
        ApiResponse response = ApiClient.getSignedNoParams(requestApi);
        JSONObject data = (JSONObject) response.getData();
        // getJSONArray throws JSONException rather than returning null when data is missing or is
        // not an array, and the exception reaches the caller. An empty array gives an empty list.
        JSONArray jsonArray = data.getJSONArray("data");
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                CouponSent couponSent = new CouponSent(jsonData);
                couponSents.add(couponSent);
            }
        }
        return couponSents;
    }

    public static void receiveCoupon(int couponId) {
        String requestApi = ApiUrls.shareEnvelopeUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", couponId);
        ApiResponse response = ApiClient.postWithParams(requestApi, params);
        JSONObject data = (JSONObject) response.getData();
    }

    public static ArrayList<Coupon> getCoupons() {
        ArrayList<Coupon> couponList = new ArrayList<Coupon>();
        String requestApi = ApiUrls.getCouponListUrl();
        ApiResponse response = ApiClient.getSignedNoParams(requestApi);
        JSONObject data = (JSONObject) response.getData();
        CouponEntity couponEntity = IgniteApplication.getGson().fromJson(data.toString(), CouponEntity.class);
        // The parsed coupons are copied into a fresh ArrayList; addAll throws if Gson left the
        // data field null.
        couponList.addAll(couponEntity.data);
        return couponList;
    }

    public static JSONObject getCouponData() throws JSONException {
        String requestApi = ApiUrls.getEnvelopeUrl();
        ApiResponse response = ApiClient.getSignedNoParams(requestApi);
        JSONObject data = (JSONObject) response.getData();
        return data.getJSONObject("data");
    }
}
