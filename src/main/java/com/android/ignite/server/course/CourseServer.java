/*
 * Wraps the course endpoints for course detail, course search and course reviews. Each method
 * issues one blocking GET through HttpClientUtil and lets any network or JSON exception propagate
 * to the caller. Detail and search results are mapped with Gson, while reviews are built from
 * org.json objects.
 */
package com.android.ignite.server.course;

import android.text.TextUtils;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.AllCommentResponseEntity;
import com.android.ignite.model.bo.course.CourseComment;
import com.android.ignite.model.bo.course.CourseQuery;
import com.android.ignite.model.entity.CourseDetailEntity;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程
 */
public class CourseServer {
	/**
	 * 获取课程详情
	 */
	public static CourseDetailEntity getClassDetail(int id) throws Exception {

		final String url = ApiUrls.getCourseDetailUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("id", id);
		// The last known position from Session, if any, is sent with the request; without it only
		// the course id goes out.
		GPSInfo gpsInfo = Session.getGpsInfo();
		if (gpsInfo != null) {
			param.put("lat", gpsInfo.getLatitude());
			param.put("lng", gpsInfo.getLongitude());
		}
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONObject body = response.getBody();
		Gson gson = new Gson();
		CourseDetailEntity course = gson.fromJson(body.toString(), CourseDetailEntity.class);
		return course;
	}

	public static ArrayList<CourseQuery> getTradeClassQuery(HashMap<String, Object> param) throws Exception {
		final ArrayList<CourseQuery> list = new ArrayList();
		// The path is assembled from host and version here instead of coming from a prepared URL;
		// the caller's map is sent as is.
		final String url = ApiUrls.getApiHost() + ApiUrls.getApiVersionPath() + ("trade/class/query");
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONArray data = response.getBody().getJSONArray("data");
		Gson gson = new Gson();
		if (data != null) {
			int size = data.length();
			for (int i = 0; i < size; i++) {
				// Each array element is read back as a JSON string and decoded into its own
				// CourseQuery, keeping the server order.
				list.add(gson.fromJson(data.getString(i), CourseQuery.class));
			}
		}

		return list;
	}

	public static AllCommentResponseEntity getTradeDianpingQuery(int shop_id, String course_ids, int count, int page, 
			int category_id, String from, String coachId) throws Exception {
		final ArrayList<CourseComment> list = new ArrayList();
		final String url = ApiUrls.getCourseCommentsUrl();
		final HashMap<String, Object> param = new HashMap();
		// Coach mode replaces the whole shop filter: with from equal to "coach" only coach_uid is
		// sent; otherwise shop_id and category_id always go, and course_ids goes only when
		// non-empty.
		if (!TextUtils.isEmpty(from) && from.equals("coach")) {
			param.put("coach_uid", coachId);
		} else {
			param.put("shop_id", shop_id);
			if (!TextUtils.isEmpty(course_ids)) {
				param.put("course_ids", course_ids);
			}
			param.put("category_id", category_id);
		}
		// Zero or negative count and page are left out of the request.
		if (count > 0) {
			param.put("count", count);
		}
		if (page > 0) {
			param.put("page", page);
		}
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONObject body = response.getBody();
		AllCommentResponseEntity entity = new AllCommentResponseEntity();
		
		JSONObject dataObj = body.getJSONObject("data");
		// The total is kept as a string, and the reviews sit in a nested data array inside the
		// outer data object.
		entity.count = dataObj.optString("count");
		final JSONArray data = dataObj.getJSONArray("data");

		if (data != null) {
			int size = data.length();
			for (int i = 0; i < size; i++) {
				final CourseComment item = new CourseComment(data.getJSONObject(i));
				list.add(item);
			}
		}
		
		entity.list = list;

		return entity;
	}
}
