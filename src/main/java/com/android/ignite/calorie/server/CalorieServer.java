/*
 * Client calls for the diet and exercise endpoints: each static method builds a parameter map,
 * sends it through HttpClientUtil to a URL taken from URLConfig and reads the JSON body. The add
 * and delete calls pass any request failure on to the caller, as do the search methods, which also
 * turn the data arrays into list items. getDietDaily and getExerciseDaily build display lists.
 * Each starts with a total-calorie header, followed by groups of records. Every group is framed by
 * a FoodGroup title carrying its summed calories and closed by a FoodAdd entry. Failures there are
 * logged, and the frames are still returned, with totals of zero.
 */
package com.android.ignite.calorie.server;

import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.Food;
import com.android.ignite.calorie.bo.FoodAdd;
import com.android.ignite.calorie.bo.FoodCalorie;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.calorie.bo.FoodGroup;
import com.android.ignite.calorie.bo.SearchFood;
import com.android.ignite.calorie.bo.SearchSport;
import com.android.ignite.calorie.bo.Sport;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.util.URLConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalorieServer {
	// 饮食每日记录
	/**
	 * @param type
	 *            1:早餐 2:中餐 3:晚餐 0:水 4:中间加餐
	 * */
	public static void addDiet(int type, String sku_key, double quantity, String date) throws Exception {
		String getUrlDietAdd = URLConfig.getUrlDietAdd();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// Water entries (type 0) send no sku_key; every other type puts it in the map, even when
		// it is null.
		if(type!=0){
			params.put("sku_key", sku_key);
        }
		params.put("quantity", quantity);
		// The date parameter is left out when date is null or empty.
		if (!TextUtils.isEmpty(date)) {
			params.put("date", date);
		}

		Response<JSONObject> response = HttpClientUtil.post(getUrlDietAdd, params);
		JSONObject object = response.getBody();
	}

	public static void addWater(int quantity, String date) throws Exception {
		// Water is logged as a diet entry of type 0, with the int quantity widened to double.
		addDiet(0, null, quantity, date);
	}
	public static void addSport(String exercise_key,int time,String date) throws Exception {
		String urlExerciseAdd = URLConfig.getUrlExerciseAdd();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// exercise_key and time are always sent; date is sent only when it is non-empty.
		params.put("exercise_key", exercise_key);
		params.put("time", time);
		if (!TextUtils.isEmpty(date)) {
			params.put("date", date);
		}
		Response<JSONObject> response = HttpClientUtil.post(urlExerciseAdd, params);
		JSONObject object = response.getBody();
	}

	/**
	 * The result holds a FoodCalorie with the day's total, then the breakfast, lunch, dinner,
	 * water and snack groups in that order, each laid out as title, records, add entry. For
	 * example, breakfast records of 120 and 80 give a breakfast title of "200".
	 */
	public static ArrayList<IItem> getDietDaily(String date) {
		ArrayList<IItem> sores = new ArrayList<IItem>();
		// 每天饮食
		ArrayList<IItem> froods = new ArrayList<IItem>();
		ArrayList<IItem> zhongs = new ArrayList<IItem>();
		ArrayList<IItem> wans = new ArrayList<IItem>();
		ArrayList<IItem> waters = new ArrayList<IItem>();
		ArrayList<IItem> middles = new ArrayList<IItem>();
		// The pattern prints no decimal places, so a sum of 199.6 is shown as "200".
		DecimalFormat decimalFormat = new DecimalFormat("##0");
		double zaocan_water = 0;
		double zhongcan_water = 0;
		double wancan_water = 0;
		double middle_water = 0;
		try {
			String url = URLConfig.getUrlDietDaily();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("date", date);
			Response<JSONObject> response = HttpClientUtil.get(url, params);
			JSONObject obj = response.getBody();
			JSONObject data = obj.getJSONObject("data");
			Double totalCalorie = data.getDouble("total_calory");
			FoodCalorie foodCalorie = new FoodCalorie(decimalFormat.format(totalCalorie));
			sores.add(foodCalorie);
			JSONArray array1 = data.getJSONArray("records");
			int length = array1.length();
			for (int i = 0; i < length; i++) {
				JSONObject array1Obj = array1.getJSONObject(i);

				Food food = new Food(array1Obj);
				// The per-record calories are added into the running sum of that record's meal;
				// water records are listed but not summed.
				int dayly_water = food.getTotal_calory();
				FoodDetail detail = new FoodDetail();
				detail.setFood(food);
				// Records whose type is outside 0 to 4 are not added to any group.
				int foodtype = food.getType();
				if (foodtype == 1) {
					froods.add(detail);
					zaocan_water = zaocan_water + dayly_water;
				} else if (foodtype == 2) {
					zhongs.add(detail);
					zhongcan_water = zhongcan_water + dayly_water;
				} else if (foodtype == 3) {
					wans.add(detail);
					wancan_water = wancan_water + dayly_water;
				} else if (foodtype == 4) {
					middles.add(detail);
					middle_water = middle_water + dayly_water;
				} else if (foodtype == 0) {
					waters.add(detail);
				}
			}
		} catch (Exception e) {
			// If parsing fails partway, the groups keep the records read so far; a failure before
			// the header is added leaves the list without a FoodCalorie entry.
			e.printStackTrace();
		}

		FoodGroup breakfasttitle = new FoodGroup("2131558456", decimalFormat.format(zaocan_water));
		FoodAdd breakfastadd = new FoodAdd("2131558457", R.string.breakfast, 1);
		// The title goes in at index 0 and the add entry at the end, so each group's records sit
		// between them.
		froods.add(0, breakfasttitle);
		froods.add(breakfastadd);

		FoodGroup lunchtitle = new FoodGroup("2131558661", decimalFormat.format(zhongcan_water));
		FoodAdd lunchadd = new FoodAdd("2131558662", R.string.lunch, 2);
		zhongs.add(0, lunchtitle);
		zhongs.add(lunchadd);

		FoodGroup dinnertitle = new FoodGroup("2131558542", decimalFormat.format(wancan_water));
		FoodAdd dinneradd = new FoodAdd("2131558543", R.string.dinner, 3);
		wans.add(0, dinnertitle);
		wans.add(dinneradd);

		// The water title gets an empty string instead of a calorie sum.
		FoodGroup watertitle = new FoodGroup("2131558907", "");
		FoodAdd wateradd = new FoodAdd("2131558908", R.string.water, 0);
		waters.add(0, watertitle);
		waters.add(wateradd);

		FoodGroup middletitle = new FoodGroup("2131558826", decimalFormat.format(middle_water));
		FoodAdd middleadd = new FoodAdd("2131558827", R.string.snacks, 4);
		middles.add(0, middletitle);
		middles.add(middleadd);

		// The groups are joined in display order, which is not the numeric order of the type
		// codes.
		sores.addAll(froods);
		sores.addAll(zhongs);
		sores.addAll(wans);
		sores.addAll(waters);
		sores.addAll(middles);
		return sores;
	}

	public static ArrayList<IItem> searchExercise(String exercise) throws Exception {
		String searchExercise = URLConfig.getUrlSearchExercise();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("q", exercise);

		Response<JSONObject> response = HttpClientUtil.get(searchExercise, params);
		JSONObject object = response.getBody();

		ArrayList<IItem> sores = new ArrayList<IItem>();

		// Each exercise becomes a Sport with a key, a name and a unit calorie value; a missing
		// field gives "" for the strings or NaN for optDouble.
		JSONArray array = object.getJSONObject("data").getJSONArray("exercises");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.getJSONObject(i);
			Sport Sport = new Sport();
			Sport.setKey(obj.optString("key"));
			Sport.setName(obj.optString("name"));
			Sport.setUnitCalory(obj.optDouble("calory"));
			sores.add(Sport);
		}

		return sores;
	}

	public static ArrayList<IItem> searchFood(String food) throws Exception {
		String searchFood = URLConfig.getUrlSearchFood();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("q", food);

		Response<JSONObject> response = HttpClientUtil.get(searchFood, params);
		JSONObject object = response.getBody();

		ArrayList<IItem> sores = new ArrayList<IItem>();

		// A missing data object or foods array throws a JSONException to the caller.
		JSONArray array = object.getJSONObject("data").getJSONArray("foods");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.getJSONObject(i);
			SearchFood searchFood1 = new SearchFood(obj);

			sores.add(searchFood1);
		}
		return sores;
	}

	/**
	 * The result holds the day's total header, one title with the summed record calories, every
	 * Sport record, and then one FoodAdd entry.
	 */
	public static ArrayList<IItem> getExerciseDaily(String date) {
		ArrayList<IItem> sores = new ArrayList<IItem>();
		ArrayList<IItem> exercies = new ArrayList<IItem>();
		// 每天运动
		DecimalFormat decimalFormat = new DecimalFormat("##0");
		double sport_calorie = 0;
		try {
			String urlDetailRecord = URLConfig.getUrlExerciseDaily();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("date", date);
			Response<JSONObject> response = HttpClientUtil.get(urlDetailRecord, params);
			JSONObject object = response.getBody();
			JSONObject data = object.getJSONObject("data");
			// The header shows the server's total_calory, while the title below shows the sum
			// computed from the records.
			Double calorie = data.getDouble("total_calory");
			FoodCalorie foodCalorie = new FoodCalorie(decimalFormat.format(calorie));
			sores.add(foodCalorie);
			JSONArray array = data.getJSONArray("records");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.getJSONObject(i);

				Sport Sport = new Sport(obj);
				double dayly_calorie = Sport.getTotal_calory();
				exercies.add(Sport);
				sport_calorie = sport_calorie + dayly_calorie;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		FoodGroup title = new FoodGroup("2131558828", decimalFormat.format(sport_calorie));
		sores.add(title);

		sores.addAll(exercies);
		FoodAdd add = new FoodAdd("2131558832", R.string.sport, 5000);
		sores.add(add);
		return sores;
	}
	public static void dietDelete(int record_id) throws Exception {
		String urlDietDelete = URLConfig.getUrlDietDelete();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The record is identified to the server only by its id.
		params.put("id", record_id);
		Response<JSONObject> response = HttpClientUtil.post(urlDietDelete, params);
		JSONObject object = response.getBody();
	}
	public static void exerciseDelete(int record_id) throws Exception {
		String urlExerciseDelete = URLConfig.getUrlExerciseDelete();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", record_id);
		Response<JSONObject> response = HttpClientUtil.post(urlExerciseDelete, params);
		JSONObject object = response.getBody();
	}
	
	public static ArrayList<FoodDetail> searchCommonFood(int count, String type) throws Exception{
		ArrayList<FoodDetail> details = new ArrayList<FoodDetail>();
		String urlSearchCommonFood = URLConfig.getUrlSearchCommonFood();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// count is sent only when it is positive; zero or a negative value leaves it out.
		if (count > 0) {
			params.put("count", count);
		}
		params.put("type", type);
		Response<JSONObject> response = HttpClientUtil.get(urlSearchCommonFood, params);
		JSONObject object = response.getBody();
		JSONArray foodsArray = object.getJSONObject("data").getJSONArray("foods");
		int length = foodsArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = foodsArray.getJSONObject(i);
			// Each food from the response is converted into a FoodDetail through SearchFood.
			details.add(new SearchFood(obj).toFoodDeatil());
		}
		return details;
	}
	
	public static ArrayList<Sport> searchCommonExercise(int count) throws Exception{
		ArrayList<Sport> details = new ArrayList<Sport>();
		String urlSearchCommonExercise = URLConfig.getUrlSearchCommonExercise();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (count > 0) {
			params.put("count", count);
		}
		Response<JSONObject> response = HttpClientUtil.get(urlSearchCommonExercise, params);
		JSONObject object = response.getBody();
		JSONArray foodsArray = object.getJSONObject("data").getJSONArray("exercises");
		int length = foodsArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = foodsArray.getJSONObject(i);
			// Each exercise from the response is converted into a Sport through SearchSport.
			details.add(new SearchSport(obj).toSport());
		}
		return details;
	}
}
