/*
 * Fetches city and trade-area data with blocking GET calls and turns the JSON bodies into City and
 * Area objects. Each method builds a query map, sends it, reads the body's data object and maps
 * fields by hand. If the data object is absent, getJSONObject throws, and that exception reaches
 * the caller along with any network failure.
 */
package com.android.ignite.course.server;

import com.android.ignite.course.bo.Area;
import com.android.ignite.course.bo.City;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.util.URLConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaServer {

	/**
	 * 根据经纬度取得城市。坐标为 0 时不传该参数。
	 */
	public static City getCityByCoordinates(double lng, double lat)
			throws Exception {
		String url = URLConfig.getUrlTradeAreaGetCityByCoordinates();
		HashMap<String, Object> action = new HashMap<String, Object>();
		// Zero means unknown, so a coordinate lying exactly on the equator or the prime meridian
		// is also left out.
		if (lng != 0) {
			action.put("lng", lng);
		}
		if (lat != 0) {
			action.put("lat", lat);
		}

		Response<JSONObject> response = HttpClientUtil.get(url, action);
		// 正确的响应
		JSONObject jo = response.getBody();
		// data is required, but the other fields use opt lookups and fall back to 0, an empty
		// string or false.
		JSONObject dataObj = jo.getJSONObject("data");
		JSONObject centerObj = dataObj.optJSONObject("center");
		City city = new City();
		// The id is read from the city key, not from an id key.
		city.setId(dataObj.optInt("city"));
		city.setName(dataObj.optString("name"));
		city.is_active = dataObj.optBoolean("is_active");
		// Without a center object, city.center stays null.
		if (centerObj != null) {
			// Center is a non-static inner class, so it has to be created through a City instance.
			City.Center c = city.new Center();
			c.lat = centerObj.optDouble("lat");
			c.lng = centerObj.optDouble("lng");
			city.center = c;
		}

		return city;
	}
	
	/**
	 * Returns the hot group first when present, then one Area per district in server order. The
	 * list is empty when neither array is present.
	 */
	public static ArrayList<Area> getTradeAreaAreas(int city)throws Exception{
		ArrayList<Area> list = new ArrayList<Area>();
		String url = URLConfig.getUrlTradeCityAreas();
		
		HashMap<String, Object> action = new HashMap<String, Object>();
		action.put("city", city);
		
		Response<JSONObject> response = HttpClientUtil.get(url, action);
		// 正确的响应
		JSONObject jo = response.getBody();
		JSONObject dataObj = jo.getJSONObject("data");
		JSONArray distrinctArray = dataObj.optJSONArray("distinct");
		JSONArray hotsObj = dataObj.optJSONArray("hots");
		
		if (hotsObj != null) {
			Area hots = new Area();
			hots.setName("热门商圈");
			hots.setAreas(hotsObj);
			list.add(hots);
		}
		
		if (distrinctArray != null) {
			JSONObject _jo;
			// Each district's key becomes the Area id, and its areas array is handed to Area
			// unchanged.
			for (int i=0;i<distrinctArray.length();i++) {
				_jo = distrinctArray.optJSONObject(i);
				Area _a = new Area();
				_a.setId(_jo.optString("key"));
				_a.setName(_jo.optString("name"));
				_a.setAreas(_jo.optJSONArray("areas"));
				list.add(_a);
			}
		}
		return list;
	}

}
