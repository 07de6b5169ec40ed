/*
 * Fetches location data from the server as plain JSON and maps it onto City and Area objects.
 * getCityByCoordinates resolves a point to one city with an optional center, and getTradeAreaAreas
 * lists a city's business areas grouped by district.
 */
package com.android.ignite.server.course;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.course.Area;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaServer {
	public static City getCityByCoordinates(double lng, double lat) throws Exception {
		final String url = ApiUrls.getLocateCityUrl();
		final HashMap<String, Object> param = new HashMap();
		// A coordinate of exactly 0 is treated as unset and left out of the request; for example
		// lng 0 and lat 31.2 sends only lat.
		if (lng != 0) {
			param.put("lng", lng);
		}
		if (lat != 0) {
			param.put("lat", lat);
		}
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONObject data = response.getBody().getJSONObject("data");
		JSONObject centerObj = data.optJSONObject("center");
		City city = new City();
		city.setId(data.optInt("city"));
		city.setName(data.optString("name"));
		city.is_active = data.optBoolean("is_active");
		
		// The center is optional in the response; without it the city's center field is never
		// assigned.
		if (centerObj != null) {
			final City.Center center = city.new Center();
			center.lat = centerObj.optDouble("lat");
			center.lng = centerObj.optDouble("lng");
			city.center = center;
		}
		
		return city;
	}
	
	public static ArrayList<Area> getTradeAreaAreas(int city) throws Exception {
		final ArrayList<Area> list = new ArrayList();
		final String url = ApiUrls.getCityAreasUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("city", city);
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		JSONObject dataObj = response.getBody().getJSONObject("data");
		JSONArray distrinctArray = dataObj.optJSONArray("distinct");
		JSONArray hotsObj = dataObj.optJSONArray("hots");
		// The hot-areas group, when present, is added first, so it precedes the district groups,
		// which keep the server's array order.
		if (hotsObj != null) {
			final Area area = new Area();
			area.setName("热门商圈");
			area.setAreas(hotsObj);
			list.add(area);
		}
		if (distrinctArray != null) {
			for (int i = 0; i < distrinctArray.length(); i++) {
				JSONObject jo = distrinctArray.optJSONObject(i);
				Area area = new Area();
				area.setId(jo.optString("key"));
				area.setName(jo.optString("name"));
				area.setAreas(jo.optJSONArray("areas"));
				list.add(area);
			}
		}
		
		return list;
	}
}
