/*
 * Looks up the city for a coordinate and lists a city's areas, mapping the data objects of signed
 * GET responses onto City and Area models.
 */
package com.android.ignite.course;

import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.course.Area;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位城市
 */
public class CityService {

    /**
     * 获取所在城市
     */
    public static City getCityByLocation(double lng, double lat) throws JSONException {
        String url = ApiUrls.getLocateCityUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A longitude or latitude of exactly 0 is treated as absent and not sent.
        if (lng != 0)
            params.put("lng", lng);
        if (lat != 0)
            params.put("lat", lat);
        JSONObject data = ApiClient.getSigned(url, params).getBody();
        data = data.getJSONObject("data");
        JSONObject center = data.optJSONObject("center");
        City city = new City();
        // The city id comes from the city field. center is set only when the response has one, and
        // a missing lat or lng becomes NaN.
        city.setId(data.optInt("city"));
        city.setName(data.optString("name"));
        city.is_active = data.optBoolean("is_active");
        if (center != null) {
            // Center is an inner class, so it is built through the City instance.
            City.Center c = city.new Center();
            c.lat = center.optDouble("lat");
            c.lng = center.optDouble("lng");
            city.center = c;
        }
        return city;
    }

    public static ArrayList<Area> getAreas(int cityId) throws JSONException {
        ArrayList<Area> areaList = new ArrayList<Area>();
        String url = ApiUrls.getCityAreasUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("city", cityId);
        JSONObject data = ApiClient.getSigned(url, params).getBody();
        data = data.getJSONObject("data");
        JSONArray distincts = data.optJSONArray("distinct");
        JSONArray hots = data.optJSONArray("hots");
        // Hot areas, when present, come first as one group with a fixed name and no id; each entry
        // of distinct then follows, with its key used as the id.
        if (hots != null){
            Area a = new Area();
            a.setName("热门商圈");
            a.setAreas(hots);
            areaList.add(a);
        }
        if (distincts != null) {
            for(int i=0;i<distincts.length();i++)
            {
                JSONObject json = distincts.optJSONObject(i);
                Area a = new Area();
                a.setId(json.optString("key"));
                a.setName(json.optString("name"));
                a.setAreas(json.optJSONArray("areas"));
                areaList.add(a);
            }
        }
        return areaList;
    }
}
