/*
 * Static helpers that turn appointment, ad, review, order and renewal actions into HTTP calls
 * through HttpClientUtil and read the JSON body that comes back. Each method builds a parameter
 * map from its arguments and sends a GET or POST to a URL from ApiUrls. It then maps the body's
 * data field into model objects, returns that field as a JSONObject, or returns nothing. No state
 * is kept between calls; apart from the arguments, the only inputs are the Session GPS fix and the
 * shared Gson from IgniteApplication. Every method declares throws Exception, and only
 * getAppointAd swallows errors, and only those raised while reading its data section.
 */
package com.android.ignite.server.appoint;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.appoint.Appoint;
import com.android.ignite.model.bo.appoint.AppointAd;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.entity.AppointDetailResponseEntity;
import com.android.ignite.model.entity.course.PreCheckEntity;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 约课的service层
 */
public class AppointServer {

    /**
     * 教练台
     */
    public static ArrayList<Appoint> getTradeAppoint(String status , double lat, double lng) throws Exception{

        ArrayList<Appoint> arrayList = new ArrayList<Appoint>();
        String url = ApiUrls.getUrlTradeAppoint();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("status",status);

        // Zero is read as no coordinate: a latitude or longitude of exactly 0 is left out of the
        // query, so only the coordinates that were set are sent.
        if (lat != 0){
            params.put("lat",lat);
        }
        if (lng != 0){
            params.put("lng",lng);
        }

        Response<JSONObject> response = HttpClientUtil.get(url,params);
        JSONObject jObject = response.getBody();

        // Each element of the data array becomes one Appoint built from its JSON object, in server
        // order; an empty array yields an empty list.
        JSONArray array = jObject.getJSONArray("data");
        if (array != null){
            int len = array.length();
            for (int i=0;i<len;i++){
                JSONObject jsonObject = array.getJSONObject(i);
                Appoint appoint = new Appoint(jsonObject);
                arrayList.add(appoint);
            }
        }

        return arrayList;
    }

    /**
     * 教练台详细
     */
    public static AppointDetailResponseEntity getTradeAppointDetail(int id) throws Exception{

        Gson  gson = new Gson();
        String url = ApiUrls.getAppointDetailUrl();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id",id);

        // Unlike getTradeAppoint, the position comes from the session's stored GPS fix; with no
        // fix, both lat and lng are left out and only the id is sent.
        GPSInfo GpsInfo = Session.getGpsInfo();
        if(GpsInfo != null) {
            params.put("lat",GpsInfo.getLatitude());
            params.put("lng",GpsInfo.getLongitude());
        }
        Response<JSONObject> response = HttpClientUtil.get(url,params);
        JSONObject jObject = response.getBody();

        // The whole response body, not only its data field, is mapped onto
        // AppointDetailResponseEntity, using a new Gson instance rather than the shared one from
        // IgniteApplication.
        AppointDetailResponseEntity responseEntity = gson.fromJson(jObject.toString(),AppointDetailResponseEntity.class);

        return responseEntity;
    }

    /**
     * 查询约课广告位
     */
    public static ArrayList<AppointAd> getAppointAd(int city, String position_code) throws Exception {

        ArrayList<AppointAd> arrayList = new ArrayList<AppointAd>();
        String url = ApiUrls.getSuggestListUrl();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("city", city);
        params.put("os", "android");
        // A non-empty position_code both goes into the request and names the key read under data
        // below; a null or empty code falls back to the appoint_index key.
        if(!TextUtils.isEmpty(position_code)) {
            params.put("position_code", position_code);
        }
        Response<JSONObject> response = HttpClientUtil.get(url,params);
        JSONObject jObject = response.getBody();

        // Exceptions raised while reading data are printed and swallowed, so the caller gets the
        // ads added before the failure, possibly none; exceptions from the request itself still
        // propagate.
        try {
            JSONArray array;
            if(!TextUtils.isEmpty(position_code)) {
                 // For a position_code of "x", the list comes from data.x; optJSONArray yields
                 // null when that key is absent or not an array, and the null check below then
                 // leaves the list empty.
                 array = jObject.getJSONObject("data").optJSONArray(position_code);
            } else {
                array = jObject.getJSONObject("data").optJSONArray("appoint_index");
            }
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    AppointAd appointAd = new AppointAd(jsonObject);
                    arrayList.add(appointAd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * 提交教练点评
     */
    public static void submitTradeDianpingReview(int score,int appoint_id , String content) throws Exception{

        // Score, appointment id and review text are posted as given, with no range or emptiness
        // check here; nothing from the reply is returned, so a caller learns of failure only
        // through an exception.
        String url = ApiUrls.getDianpingReviewUrl();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("score",score);
        params.put("appoint_id",appoint_id);
        params.put("content",content);

        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

    }

    //约课预检
    public static PreCheckEntity.Entity appointPrecheck(int course_id, int class_id)throws Exception{
        // Posts the course and class ids and maps the body onto PreCheckEntity with the shared
        // Gson; only its data part is returned, which Gson leaves null when the body has no data
        // field.
        String url = ApiUrls.getAppointPrecheckUrl();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course_id);
        params.put("class_id", class_id);

        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

        Gson gson = IgniteApplication.getGson();
        PreCheckEntity responseEntity = gson.fromJson(jObject.toString(),PreCheckEntity.class);

        return responseEntity.data;
    }

    /**
     * 约课接口
     */

    public static JSONObject getTradeAppointCreate(int course_id,int class_id,int type,int coupon_id,String pay_method,String comment,double use_spare_money,int quantity,int event_id) throws Exception{

        String url = ApiUrls.createAppointUrl();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("course_id",course_id);
        params.put("class_id",class_id);
        params.put("type",type);

        // Optional fields: a coupon_id of 0 means no coupon, and a null or empty pay_method or
        // comment is left out.
        if (coupon_id != 0){
            params.put("coupon_id",coupon_id);
        }

        if (!TextUtils.isEmpty(pay_method)){
            params.put("pay_method",pay_method);
        }

        if (!TextUtils.isEmpty(comment)){
            params.put("comment",comment);
        }

        // use_spare_money is sent whenever it is zero or more, so a negative value is how a caller
        // leaves it out: -1 omits the field, while 0.0 sends use_spare_money=0.0.
        if(use_spare_money >= 0) {
            params.put("use_spare_money",use_spare_money);
        }

        // source is fixed to ANDROID, and quantity and event_id are always sent, even when zero.
        params.put("source","ANDROID");
        params.put("quantity",quantity);

        params.put("event_id",event_id);
        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

        // Returns only the data object; org.json's getJSONObject throws JSONException if data is
        // missing or is not an object.
        return jObject.getJSONObject("data");
    }


    public static void tradeOrderCancel(int id) throws Exception{

        // The order id is appended as a path segment, so id 42 gives cancelOrderUrl() + "/42", and
        // the POST carries no parameters.
        String url = ApiUrls.cancelOrderUrl()+"/"+ id;

        Response<JSONObject> response = HttpClientUtil.post(url);
        JSONObject jObject = response.getBody();
    }
    /**
     * Cancels an appointment by sending its id as a POST parameter, whereas tradeOrderCancel puts
     * the id in the path.
     */
    public static void tradeAppointCancel(int id) throws Exception{

        String url = ApiUrls.cancelAppointUrl();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id",id);

        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();
    }


    /**
     * 创建订单（提交支付请求）
     */
    public static JSONObject getTradeOrderCreate(int product_id,int quantity,String pay_method) throws Exception{

        String url = ApiUrls.getUrlTradeOrderCreate();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("product_id",product_id);
        // A quantity of zero or less is replaced by 1, so 0 and -3 both order one unit, while 2
        // orders two.
        if(quantity <= 0) {
            params.put("quantity",1);
        } else {
            params.put("quantity",quantity);
        }
        // pay_method is sent without a check here, unlike the optional handling in
        // getTradeAppointCreate.
        params.put("pay_method",pay_method);
        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

        return jObject.getJSONObject("data");
    }

    /**
     * 订单续费查询
     */
    public static JSONObject getOrderRenewQuery(int months) throws Exception{

        String url = ApiUrls.getUrlOrderRenewQuery();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // months is posted unchecked, and the data object of the reply is returned; a missing data
        // field throws.
        params.put("months",months);
        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

        return jObject.getJSONObject("data");
    }


}
