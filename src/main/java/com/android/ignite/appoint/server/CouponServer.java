/*
 * Coupon and red-envelope requests to endpoints from URLConfig, each sent through HttpClientUtil
 * by a static, independent method. The shared-envelope and get-envelope results are read by hand
 * from the JSON "data" field. The coupon list is mapped by Gson through CouponEntity, and sharing
 * sends only an id. Request and parsing exceptions propagate to the caller.
 */
package com.android.ignite.appoint.server;

import com.android.ignite.IgniteApplication;
import com.android.ignite.appoint.bo.Coupon;
import com.android.ignite.appoint.bo.CouponEntity;
import com.android.ignite.appoint.bo.CouponSent;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponServer {

	public static ArrayList<CouponSent> getTradeEnvelopeShared()
			throws Exception {
		ArrayList<CouponSent> entityList = new ArrayList<CouponSent>();

		String url = URLConfig.getUrlTradeEnvelopeShared();

		Response<JSONObject> entity_obj = HttpClientUtil.get(url);

		JSONObject body = entity_obj.getBody();

		// A missing data key throws JSONException to the caller; an empty array yields an empty
		// list.
		JSONArray array = body.getJSONArray("data");

		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				CouponSent entity = new CouponSent(array.getJSONObject(i));
				entityList.add(entity);
			}
		}
		return entityList;

	}

	/**
	 * 获取优惠券列表
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Coupon> getTradeCouponList()
			throws Exception {
		ArrayList<Coupon> entityList = new ArrayList<Coupon>();

		String url = URLConfig.getUrlTradeCouponList();
		Response<JSONObject> entity_obj = HttpClientUtil.get(url);

		JSONObject body = entity_obj.getBody();
		Gson gson =IgniteApplication.getGson();
		//解析优惠券实体
		CouponEntity couponEntity = gson.fromJson(body.toString(),CouponEntity.class);
		// Copies the entries into a new list, so the caller never holds CouponEntity's own list.
		entityList.addAll(couponEntity.data);
		return entityList;

	}
	/**
	 * 分享优惠券
	 * @throws Exception
	 */
	public static void getTradeEnvelopeShare(int entity_id) throws Exception {
		String url = URLConfig.getUrlTradeEnvelopeShare();
		HashMap<String, Object> param = new HashMap<String, Object>();

		// The envelope id goes out as id, and nothing from the reply is returned.
		param.put("id", entity_id);

		Response<JSONObject> entity_obj = HttpClientUtil.post(url,param);

		JSONObject body = entity_obj.getBody();

	}

	/**
	 * 领取红包
	 * 
	 * @throws Exception
	 */
	public static JSONObject getTradeEnvelopeGet() throws Exception {
		String url = URLConfig.getUrlTradeEnvelopeGet();
		Response<JSONObject> entity_obj = HttpClientUtil.get(url);
		JSONObject body = entity_obj.getBody();
		// The raw data object is returned for the caller to read; a missing key throws
		// JSONException.
		JSONObject data = body.getJSONObject("data");
		return data;
	}
}
