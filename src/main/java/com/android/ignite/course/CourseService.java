/*
 * Fetches course comments and course details with signed GET requests. Comments are parsed by hand
 * into an AllCommentResponseEntity, while details are mapped by Gson.
 */
package com.android.ignite.course;

import android.text.TextUtils;

import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.AllCommentResponseEntity;
import com.android.ignite.model.bo.course.CourseComment;
import com.android.ignite.model.entity.CourseDetailEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程服务
 */
public class CourseService {

    public static AllCommentResponseEntity getCourseComments(int shopId, String courseIds, int count, int page, int categoryId, String type, String coachUid) throws JSONException {
        ArrayList<CourseComment> comments = new ArrayList<CourseComment>();
        String url = ApiUrls.getCourseCommentsUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Coach mode sends only coach_uid and ignores shopId, courseIds and categoryId. Otherwise
        // shop_id and category_id are always sent, and course_ids only when it is non-empty.
        if (!TextUtils.isEmpty(type) && type.equals("coach")){
            params.put("coach_uid", coachUid);
        } else {
            params.put("shop_id", shopId);
            if (!TextUtils.isEmpty(courseIds))
                params.put("course_ids", courseIds);
            params.put("category_id",categoryId);
        }

        // count and page are sent only when positive.
        if (count > 0)
            params.put("count", count);
        if (page > 0)
            params.put("page", page);
        JSONObject rjson = ApiClient.getSigned(url, params).getBody();
        AllCommentResponseEntity result = new AllCommentResponseEntity();
        JSONObject data = rjson.getJSONObject("data");
        // count is kept as the server's string, and each item in data.data becomes a
        // CourseComment.
        result.count = data.optString("count");
        JSONArray jarray = data.getJSONArray("data");
        if (jarray != null) {
            int len = jarray.length();
            for(int i=0;i < len;i++)
            {
                JSONObject json = jarray.getJSONObject(i);
                CourseComment c = new CourseComment(json);
                comments.add(c);
            }
        }
        result.list = comments;
        return result;
    }

    /**
     * 获取课程详情
     */
    public static CourseDetailEntity getCourseDetail(int id) {
        String url = ApiUrls.getCourseDetailUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id",id);
        GPSInfo gpsInfo = UserSession.getGpsInfo();
        // Coordinates are added, as lat and lng, only when the session has GPS info.
        if(gpsInfo != null){
            params.put("lat",gpsInfo.getLatitude());
            params.put("lng",gpsInfo.getLongitude());
        }
        JSONObject object = ApiClient.getSigned(url, params).getBody();
        // Gson maps the whole response body, envelope included, not just its data object, so
        // CourseDetailEntity's fields must mirror the top-level keys.
        Gson gson = new Gson();
        CourseDetailEntity courseDetailEntity = gson.fromJson(object.toString(),CourseDetailEntity.class);
        return courseDetailEntity;
    }
}
