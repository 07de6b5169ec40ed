/*
 * Static helpers for the appointment and trade endpoints. Each one builds a parameter map, sends a
 * GET or POST through HttpClientUtil to a URL from URLConfig, and reads the JSON body of the
 * reply. The body is handled in one of three ways: the "data" array is mapped element by element
 * into business objects, the whole body is deserialized with Gson, or the raw "data" object is
 * handed back. The methods share no state and need no call order. Any exception from the request
 * or from reading the reply propagates to the caller, except in getAppointAd's parsing step.
 */
package com.android.ignite.appoint.server;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.appoint.bo.Appoint;
import com.android.ignite.appoint.bo.AppointAd;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.course.entity.PreCheckEntity;
import com.android.ignite.entity.AppointDetailResponseEntity;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointServer {

	/**
	 * 交易列表
	 * 
	 * @throws Exception
	 */
	public static ArrayList<Appoint> getTradeAppoint(String status, double lat,
			double lng) throws Exception {
		// Filled from the "data" array in server order; it stays empty when that array has no
		// elements.
		ArrayList<Appoint> entityList = new ArrayList<Appoint>();
		String url = URLConfig.getUrlTradeAppoint();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("status", status);
		// Zero means no location, and lat and lng are checked separately, so lat 0 with lng 116.4
		// sends only lng.
		if (lat != 0)
			queryMap.put("lat", lat);

		if (lng != 0)
			queryMap.put("lng", lng);

		Response<JSONObject> entity_obj = HttpClientUtil
				.get(url, queryMap);

		JSONObject body = entity_obj.getBody();

		// With org.json a missing "data" key throws JSONException here, which reaches the caller
		// instead of yielding an empty list.
		JSONArray array = body.getJSONArray("data");

		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// Each element is handed whole to the Appoint constructor, which reads its fields.
				Appoint entity = new Appoint(array.getJSONObject(i));
				entityList.add(entity);
			}
		}
		return entityList;
	}

	/**
	 * 交易详情
	 * 
	 * @throws Exception
	 */
	public static AppointDetailResponseEntity getTradeAppointDetail(int id) throws Exception {
		String url = URLConfig.getUrlTradeAppointDetail();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("id", id);
		// Location comes from the session's GPS info, not from parameters; with none stored the
		// query carries only the id.
		GPSInfo gps = Session.getGpsInfo();
		if (gps != null) {
			queryMap.put("lat", gps.getLatitude());
			queryMap.put("lng", gps.getLongitude());
		}

		Response<JSONObject> entity_obj = HttpClientUtil.get(url,
				queryMap);

		JSONObject body = entity_obj.getBody();
		// The whole body, not just its data field, is mapped onto the response entity with a new
		// Gson instead of the application-wide one used by appointPrecheck.
		Gson gson = new Gson();
		AppointDetailResponseEntity detail = gson.fromJson(body.toString(),
				AppointDetailResponseEntity.class);
		return detail;
	}

	/**
	 * 首页presale广告
	 * 
	 * @param city
	 * @param position_code
	 * @return
	 */
	public static ArrayList<AppointAd> getAppointAd(int city, String position_code)
			throws Exception {
		ArrayList<AppointAd> entityList = new ArrayList<AppointAd>();

		String url = URLConfig.getUrlSuggestList();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("city", city);
		queryMap.put("os", "android");
		// A null or empty position code is left out of the query and also switches which array is
		// read below.
		if (!TextUtils.isEmpty(position_code)) {
			queryMap.put("position_code", position_code);
		}

		Response<JSONObject> entity_obj = HttpClientUtil.get(url, queryMap);

		JSONObject body = entity_obj.getBody();

		JSONArray array;

		// Only parsing is guarded: a missing data object or a bad element is printed and the list
		// built so far is returned, while request failures above still propagate.
		try {
			// The array is keyed by the requested code, e.g. position_code "banner" reads
			// data.banner; without a code it falls back to data.appoint_index.
			if (!TextUtils.isEmpty(position_code)) {
				array = body.getJSONObject("data").optJSONArray(
						position_code);
			} else {
				array = body.getJSONObject("data").optJSONArray(
						"appoint_index");
			}
			if (array != null) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					AppointAd entity = new AppointAd(array.getJSONObject(i));
					entityList.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entityList;
	}

	/**
	 * 点评
	 * 
	 * @param star_level
	 */
	public static void submitTradeDianpingReview(int star_level, int order_id,
			String comment) throws Exception {
		String url = URLConfig.getUrlTradeDianpingReview();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The star rating is sent as score and order_id as appoint_id; nothing from the reply is
		// returned, so success is signalled only by the absence of an exception.
		param.put("score", star_level);
		param.put("appoint_id", order_id);
		param.put("content", comment);

		Response<JSONObject> entity_obj = HttpClientUtil.post(url, param);

		JSONObject body = entity_obj.getBody();
	}
	/**
	 * 预报名
	 */
	public static PreCheckEntity.Entity appointPrecheck(int course_id, int course_class_id)
			throws Exception {
		String url = URLConfig.getUrlTradeAppointPrecheck();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();

		queryMap.put("course_id", course_id);
		// course_class_id goes out under the key class_id.
		queryMap.put("class_id", course_class_id);

		Response<JSONObject> entity_obj = HttpClientUtil
				.post(url, queryMap);

		JSONObject body = entity_obj.getBody();
		// Uses the application-wide Gson and returns only the nested data entity, which Gson
		// leaves null when the body has no data field.
		Gson gson = IgniteApplication.getGson();
		PreCheckEntity preCheckInfo = gson.fromJson(body.toString(),
				PreCheckEntity.class);
		return preCheckInfo.data;
	}
	
	/**
	 * 交易创建
	 * 
	 * @return
	 */
	public static JSONObject getTradeAppointCreate(int course_id, int group_id,
			int type, int coupon_id, String pay_method, String comment,
			double use_spare_money,int quantity,int event_id) throws Exception {
		String url = URLConfig.getUrlTradeAppointCreate();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// group_id is sent as class_id; source is always ANDROID, and quantity and event_id are
		// sent even when zero.
		param.put("course_id", course_id);
		param.put("class_id", group_id);
		param.put("type", type);
		// Optional fields are omitted rather than sent empty: coupon_id 0, an empty pay method or
		// comment, and a negative spare-money amount are left out, while 0.0 spare money is sent.
		if (coupon_id != 0)
			param.put("coupon_id", coupon_id);
		if (!TextUtils.isEmpty(pay_method))
			param.put("pay_method", pay_method);
		if (!TextUtils.isEmpty(comment))
			param.put("comment", comment);
		if (use_spare_money >= 0)
			param.put("use_spare_money", use_spare_money);
		param.put("source", "ANDROID");
		param.put("quantity", quantity);
		param.put("event_id", event_id);
		Response<JSONObject> entity_obj = HttpClientUtil.post(url, param);

		JSONObject body = entity_obj.getBody();

		// Returns the raw data object, so reading its fields is left to the caller.
		JSONObject data = body.getJSONObject("data");

		return data;

	}
	/**
	 * 取消订单
	 */
	public static void tradeOrderCancel(int id) throws Exception {
		// The order id becomes a path segment, e.g. id 42 posts to the cancel URL plus "/42", with
		// no form parameters.
		String url = URLConfig.getUrlTradeOrderCancel() + "/" + id;
		Response<JSONObject> entity_obj = HttpClientUtil.post(url);

		JSONObject body = entity_obj.getBody();

	}

	/**
	 * 取消预约
	 */
	public static void tradeAppointCancel(int order_id) throws Exception {
		String url = URLConfig.getUrlTradeAppointCancel();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Unlike tradeOrderCancel, the id travels here as a form parameter.
		param.put("id", order_id);
		Response<JSONObject> entity_obj = HttpClientUtil.post(url, param);

		JSONObject body = entity_obj.getBody();

	}
	/**
	 * 扩展开发计划
	 * @param product_id
	 * @param quantity
	 * @param pay_method
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getTradeOrderCreate(int product_id, int quantity,
			String pay_method) throws Exception {
		String url = URLConfig.getUrlTradeOrderCreate();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("product_id", product_id);
		// Non-positive quantities are coerced to one, e.g. 0 or -3 become 1.
		if (quantity <= 0) {
			quantity = 1;
		}
		param.put("quantity", quantity);
		param.put("pay_method", pay_method);

		Response<JSONObject> entity_obj = HttpClientUtil.post(url, param);

		JSONObject body = entity_obj.getBody();

		JSONObject data = body.getJSONObject("data");

		return data;
	}
	
	/**
	 * 学习续期价格查询
	 * @param months
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getOrderRenewQuery(int months) throws Exception {
		String url = URLConfig.getUrlOrderRenewQuery();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Only the month count is sent; the data object of the reply is returned as is.
		param.put("months", months);

		Response<JSONObject> entity_obj = HttpClientUtil.post(url, param);

		JSONObject body = entity_obj.getBody();

		JSONObject data = body.getJSONObject("data");

		return data;
	}
}
