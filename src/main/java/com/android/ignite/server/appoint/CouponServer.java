/*
 * Static helpers for coupon and red-envelope requests. Each one fetches from or posts to an
 * ApiUrls endpoint through HttpClientUtil and reads the JSON body. List results are built either
 * by hand, one model object per data element, or in one pass with the shared Gson. The remaining
 * calls return the raw data object or nothing. Every method declares throws Exception, and none of
 * them catches anything.
 */
package com.android.ignite.server.appoint;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.appoint.Coupon;
import com.android.ignite.model.bo.appoint.CouponEntity;
import com.android.ignite.model.bo.appoint.CouponSent;
import com.android.ignite.utils.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponServer {
    //约课红包

    public static ArrayList<CouponSent> getTradeEnvelopeShared() throws Exception{

        ArrayList<CouponSent> arrayList = new ArrayList<CouponSent>();
        String url = ApiUrls.getSharedEnvelopeUrl();

        Response<JSONObject> response = HttpClientUtil.get(url);
        JSONObject jObject = response.getBody();

        // Each data element becomes one CouponSent, in server order.
        JSONArray array = jObject.getJSONArray("data");
        if (array != null){
            int len = array.length();
            for (int i=0;i<len;i++){
                JSONObject jsonObject = array.getJSONObject(i);
                CouponSent couponSent = new CouponSent(jsonObject);
                arrayList.add(couponSent);
            }
        }

        return arrayList;
    }

    /**
     * 我的优惠券
     */
    public static ArrayList<Coupon> getTradeCouponList() throws Exception{

        ArrayList<Coupon> arrayList = new ArrayList<Coupon>();
        String url = ApiUrls.getCouponListUrl();

        Response<JSONObject> response = HttpClientUtil.get(url);
        JSONObject jObject = response.getBody();

        Gson gson = IgniteApplication.getGson();
        // Gson maps the whole body onto CouponEntity, and its data list is copied into a new list;
        // if the body has no data field, addAll receives null and throws NullPointerException.
        CouponEntity couponEntity = gson.fromJson(jObject.toString(),CouponEntity.class);
        arrayList.addAll(couponEntity.data);

        return arrayList;
    }

    /**
     * 分享得优惠券
     */
    public static void getTradeEnvelopeShare(int coupon_id) throws Exception{

        String url = ApiUrls.shareEnvelopeUrl();

       HashMap<String, Object> params = new HashMap<String, Object>();
       // The coupon id is posted under the key id, and nothing from the reply is returned.
       params.put("id",coupon_id);

       Response<JSONObject> response = HttpClientUtil.post(url,params);
       JSONObject jObject = response.getBody();

    }

    public static JSONObject getTradeEnvelopeGet() throws Exception{

        String url = ApiUrls.getEnvelopeUrl();

        Response<JSONObject> response = HttpClientUtil.get(url);
        JSONObject jObject = response.getBody();
        // Returns the data object as it arrives; getJSONObject throws if it is missing.
        JSONObject data = jObject.getJSONObject("data");
        return data;
    }
}
