/*
 * Loads course details, course search results and paged course comments from the server. Each
 * method sends a blocking GET with a parameter map, then converts the JSON body into course
 * entities, with Gson or by hand. The course detail request adds the user's position from the
 * session when one is known. Errors from the network or from missing JSON keys propagate to the
 * caller.
 */
package com.android.ignite.course.server;

import android.text.TextUtils;

import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.course.bo.AllCommentResponseEntity;
import com.android.ignite.course.bo.CourseComment;
import com.android.ignite.course.bo.CourseQuery;
import com.android.ignite.entity.CourseDetailEntity;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseServer {

	public static CourseDetailEntity getClassDetail(int id) throws Exception {
		String url = URLConfig.getUrlClassDetail();

		HashMap<String, Object> action = new HashMap<String, Object>();
		action.put("id", id);
		// The position is optional; without GPS info the request carries only the id.
		GPSInfo gpsInfo = Session.getGpsInfo();
		if (gpsInfo != null) {
			action.put("lat", gpsInfo.getLatitude());
			action.put("lng", gpsInfo.getLongitude());
		}
		Response<JSONObject> response = HttpClientUtil.get(url, action);
		// 正确的响应
		JSONObject jo = response.getBody();

		// The whole body, not just data, is mapped onto CourseDetailEntity by field name.
		Gson gson = new Gson();
		CourseDetailEntity course = gson.fromJson(jo.toString(),
				CourseDetailEntity.class);
		return course;
	}

	/**
	 * Passes the caller's parameter map through unchanged and maps each element of data to a
	 * CourseQuery with Gson.
	 */
	public static ArrayList<CourseQuery> getTradeClassQuery(
			HashMap<String, Object> param) throws Exception {
		ArrayList<CourseQuery> list = new ArrayList<CourseQuery>();
		String urlString = URLConfig.getBaseDomain()
				+ URLConfig.getApiVersion() + "trade/class/query";
		Response<JSONObject> response = HttpClientUtil.get(urlString, param);
		JSONObject jo = response.getBody();
		JSONArray dataArray = jo.getJSONArray("data");
		Gson gson = new Gson();
		if (dataArray != null) {
			for (int i = 0, size = dataArray.length(); i < size; i++) {
				// getString turns each element back into JSON text, which Gson then parses.
				list.add(gson.fromJson(dataArray.getString(i),
						CourseQuery.class));
			}
		}
		return list;
	}

	/**
	 * Queries comments either for a coach or for a shop. count and page are sent only when
	 * positive; for example, count 0 and page 2 send only page=2.
	 */
	public static AllCommentResponseEntity getTradeDianpingQuery(int shop_id,
			String course_ids, int count, int page, int category_id,
			String from, String coachId) throws Exception {
		ArrayList<CourseComment> list = new ArrayList<CourseComment>();
		String urlStr = URLConfig.getUrlTradeDianpingQuery();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Any other value of from, including null or empty, takes the shop branch with shop_id,
		// category_id and optional course_ids.
		if (!TextUtils.isEmpty(from) && from.equals("coach")) {
			param.put("coach_uid", coachId);
		} else {
			param.put("shop_id", shop_id);

			if (!TextUtils.isEmpty(course_ids)) {
				param.put("course_ids", course_ids);
			}
			param.put("category_id", category_id);
		}
		if (count > 0) {
			param.put("count", count);
		}
		if (page > 0) {
			param.put("page", page);
		}

		Response<JSONObject> response = HttpClientUtil.get(urlStr, param);
		JSONObject jo = response.getBody();
		AllCommentResponseEntity entity = new AllCommentResponseEntity();
		// Comments sit in data.data. count is read as text, so a missing count becomes an empty
		// string.
		JSONObject dataObj = jo.getJSONObject("data");
		entity.count = dataObj.optString("count");
		JSONArray dataArray = dataObj.getJSONArray("data");
		CourseComment item;
		if (dataArray != null) {
			for (int i = 0, size = dataArray.length(); i < size; i++) {
				// Each comment is built by CourseComment's JSON constructor, in server order.
				item = new CourseComment(dataArray.getJSONObject(i));
				list.add(item);
			}
		}
		entity.list = list;
		return entity;
	}
}
