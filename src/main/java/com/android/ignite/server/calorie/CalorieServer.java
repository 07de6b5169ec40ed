/*
 * Static helpers for a daily diet and exercise log: they add and delete food, water and exercise
 * records, search foods and exercises, and build mixed IItem lists for a day. Writes post a
 * parameter map to an ApiUrls endpoint; reads fetch JSON and map each record into IItem
 * subclasses. getDietDaily and getExerciseDaily differ from the rest: they catch every exception
 * and still return the section headers and add entries, so a failed load yields empty sections
 * with zero totals instead of an error. Diet record type 0 is routed to water, and types 1 to 4 to
 * breakfast, lunch, dinner and snacks.
 */
package com.android.ignite.server.calorie;

import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.calorie.Food;
import com.android.ignite.model.bo.calorie.FoodAdd;
import com.android.ignite.model.bo.calorie.FoodCalorie;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.model.bo.calorie.FoodGroup;
import com.android.ignite.model.bo.calorie.SearchFood;
import com.android.ignite.model.bo.calorie.SearchSport;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.utils.ApiUrls;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 补充饮食卡路里的一些方法
 */
public class CalorieServer {

    /**
     * Water is logged as a diet record of type 0 with no sku_key; the int quantity is widened to
     * double.
     */
    public static void addWater(int quantity,String date) throws Exception{
        addDiet(0,null,quantity,date);
    }

	public static void addDiet(int type, String sku_key,double quantity,String date) throws Exception{
        String url = ApiUrls.getAddCalorieRecordUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type",type);
        // sku_key is sent only for non-zero types, so water records never carry one, whatever is
        // passed.
        if (type != 0){
            params.put("sku_key",sku_key);
        }
        params.put("quantity",quantity);
        // A null or empty date is left out of the request; addSport does the same.
        if (!TextUtils.isEmpty(date)){
            params.put("date",date);
        }

        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

    }


	/**
	 * Posts the exercise key and time as given, with no check on either.
	 */
	public static void addSport( String exercise_key,int time,String date) throws Exception {

        String url = ApiUrls.getUrlExerciseAdd();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("exercise_key",exercise_key);
        params.put("time",time);
        if (!TextUtils.isEmpty(date)){
            params.put("date",date);
        }

        Response<JSONObject> response = HttpClientUtil.post(url,params);
        JSONObject jObject = response.getBody();

    }


	/**
	 * Builds the day's diet list in a fixed order: one total item, then the breakfast, lunch,
	 * dinner, water and snacks sections. Each section is a header with its summed calories, then
	 * its records, then a trailing add entry.
	 */
	public static ArrayList<IItem> getDietDaily(String date) {
        ArrayList<IItem> arrayList = new ArrayList<IItem>();

        ArrayList<IItem> breakfastList = new ArrayList<IItem>();
        ArrayList<IItem> lunchList = new ArrayList<IItem>();
        ArrayList<IItem> dinnerList = new ArrayList<IItem>();
        ArrayList<IItem> waterList = new ArrayList<IItem>();
        ArrayList<IItem> snacksList = new ArrayList<IItem>();

        // The per-meal sums start at 0, so a section still shows 0 when the request fails or the
        // meal has no records; water has no sum.
        double breakfastCalorie = 0 ;
        double lunchCalorie = 0;
        double dinnerCalorie = 0;
        double snacksCalorie = 0;

        // The ##0 pattern prints whole numbers with no grouping and DecimalFormat's default
        // half-even rounding, so 1234.5 becomes "1234" and 1235.5 becomes "1236".
        DecimalFormat decimalFormat = new DecimalFormat("##0");

        try{
            String url = ApiUrls.getUrlDietDaily();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("date",date);
            Response<JSONObject> response = HttpClientUtil.get(url, params);
            JSONObject jObject = response.getBody();

            JSONObject data = jObject.getJSONObject("data");

            // The day total comes from the server's total_calory field and is independent of the
            // per-meal sums computed below; the total item is added only if this field parses.
            Double total_calory = data.getDouble("total_calory");
            FoodCalorie foodCalorie = new FoodCalorie(decimalFormat.format(total_calory));
            arrayList.add(foodCalorie);

            JSONArray array = data.getJSONArray("records");
            int len = array.length();

            for ( int i = 0 ; i < len ; i++){
                JSONObject object = array.getJSONObject(i);

                // Each record is wrapped in a FoodDetail and routed by type, and its int calories
                // go into the matching meal sum. Records of type 1 with 300 and 250 give a
                // breakfast header of "550". Water records add to no sum, and a type outside 0 to
                // 4 lands in no section.
                Food food = new Food(object);
                int calorie = food.getTotal_calory();
                FoodDetail foodDetail = new FoodDetail();
                foodDetail.setFood(food);

                int type = food.getType();

                if (type == 1 ){
                    breakfastList.add(foodDetail);
                    breakfastCalorie += calorie;
                }else if (type == 2){
                    lunchList.add(foodDetail);
                    lunchCalorie += calorie;
                }else if (type == 3){
                    dinnerList.add(foodDetail);
                    dinnerCalorie += calorie;
                }else if (type == 4){
                    snacksList.add(foodDetail);
                    snacksCalorie += calorie;
                }else if(type == 0){
                    waterList.add(foodDetail);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        //对卡路里格式进行处理
        FoodGroup breakfastFoodGroup = new FoodGroup("2131230794",decimalFormat.format(breakfastCalorie));
        // Each section gets its header at index 0 and its add entry at the end; the FoodAdd's
        // third argument repeats the type code used for routing above.
        FoodAdd breakfastFoodAdd = new FoodAdd("2131230795" , R.string.breakfast, 1);
        breakfastList.add(0,breakfastFoodGroup);
        breakfastList.add(breakfastFoodAdd);

        FoodGroup lunchFoodGroup = new FoodGroup("2131231000" , decimalFormat.format(lunchCalorie));
        FoodAdd lunchFoodAdd = new FoodAdd("2131231001", R.string.lunch, 2);
        lunchList.add(0,lunchFoodGroup);
        lunchList.add(lunchFoodAdd);

        FoodGroup dinnerFoodGroup = new FoodGroup("2131230880" , decimalFormat.format(dinnerCalorie));
        FoodAdd dinnerFoodAdd = new FoodAdd("2131230881",R.string.dinner,3);

        dinnerList.add(0,dinnerFoodGroup);
        dinnerList.add(dinnerFoodAdd);

        // The water header gets an empty string in place of a calorie figure, since water records
        // add no calories.
        FoodGroup waterFoodGroup = new FoodGroup("2131231251","");
        FoodAdd waterFoodAdd = new FoodAdd("2131231252",R.string.water,0);
        waterList.add(0,waterFoodGroup);
        waterList.add(waterFoodAdd);

        FoodGroup snacksGroup = new FoodGroup("2131231165",decimalFormat.format(snacksCalorie));
        FoodAdd snacksFoodAdd = new FoodAdd("2131231166",R.string.snacks,4);
        snacksList.add(0,snacksGroup);
        snacksList.add(snacksFoodAdd);

        // Sections are appended as breakfast, lunch, dinner, water, snacks, which is not the order
        // of their type codes.
        arrayList.addAll(breakfastList);
        arrayList.addAll(lunchList);
        arrayList.addAll(dinnerList);
        arrayList.addAll(waterList);
        arrayList.addAll(snacksList);
        return arrayList;
    }

	/**
	 * Each Sport is filled field by field from the exercise's key, name and calory; missing fields
	 * fall back to the optString and optDouble defaults instead of throwing.
	 */
	public static ArrayList<IItem> searchExercise(String keyword) throws Exception{

        String url = ApiUrls.getUrlSearchExercise();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("q",keyword);

        Response<JSONObject> response = HttpClientUtil.get(url, params);
        JSONObject jObject = response.getBody();

        ArrayList<IItem> arrayList = new ArrayList<IItem>();
        // Unlike the daily loaders, the search methods throw when data or its array is missing.
        JSONArray array = jObject.getJSONObject("data").getJSONArray("exercises");
        int len = array.length();
        for (int i=0 ; i < len ;i ++){
            JSONObject object = array.getJSONObject(i);
            Sport sport = new Sport();

            sport.setKey(object.optString("key"));
            sport.setName(object.optString("name"));
            sport.setUnitCalory(object.optDouble("calory"));
            arrayList.add(sport);
        }
        return arrayList;

    }


    public static ArrayList<IItem> searchFood(String keyword) throws Exception{

        String url = ApiUrls.getUrlSearchFood();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("q",keyword);

        Response<JSONObject> response = HttpClientUtil.get(url, params);
        JSONObject jObject = response.getBody();

        ArrayList<IItem> arrayList = new ArrayList<IItem>();
        JSONArray array = jObject.getJSONObject("data").getJSONArray("foods");
        int len = array.length();
        for (int i=0 ; i < len ;i ++){
            JSONObject object = array.getJSONObject(i);
            // Each food becomes a SearchFood built from its JSON, in server order.
            SearchFood searchFood = new SearchFood(object);
            arrayList.add(searchFood);
        }
        return arrayList;
    }


    /**
     * Builds the day's exercise list: the server total first, then one header with the summed
     * record calories, then the records themselves, then a closing add entry.
     */
    public static ArrayList<IItem> getExerciseDaily(String date){
        ArrayList<IItem> arrayList = new ArrayList<IItem>();

        ArrayList<IItem> sportList = new ArrayList<IItem>();

        DecimalFormat decimalFormat = new DecimalFormat("##0");

        // Record calories are summed as doubles, unlike the int sums in getDietDaily.
        double total_calorie = 0 ;
        try{
            String url = ApiUrls.getCalorieRecordsUrl();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("date",date);

            Response<JSONObject> response = HttpClientUtil.get(url, params);
            JSONObject jObject = response.getBody();

            JSONObject data = jObject.getJSONObject("data");

            Double total_calory = data.getDouble("total_calory");
            FoodCalorie sport_calorie = new FoodCalorie(decimalFormat.format(total_calory));
            arrayList.add(sport_calorie);

            JSONArray array = data.getJSONArray("records");
            int len = array.length();
            for (int i=0;i<len;i++){
                JSONObject object = array.getJSONObject(i);
                Sport sport = new Sport(object);
                double calorie = sport.getTotal_calory();
                sportList.add(sport);
                total_calorie += calorie;
            }

        }catch (Exception e){
            // As in getDietDaily, failures are only printed: the header and add entry are still
            // appended, so a failed request yields a header of "0" with no total item.
            e.printStackTrace();
        }

        FoodGroup group = new FoodGroup("2131231167" ,decimalFormat.format(total_calorie));

        arrayList.add(group);
        arrayList.addAll(sportList);
        // The add entry's type code is 5000, outside the 0 to 4 codes used for diet records.
        FoodAdd foodAdd = new FoodAdd("2131231171", R.string.sport, 5000);
        arrayList.add(foodAdd);

        return arrayList;
    }

	public static void dietDelete(int record_id) throws Exception{
        String url = ApiUrls.getUrlDietDelete();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Deletes a diet record by id, and nothing from the reply is returned.
        params.put("id",record_id);

        Response<JSONObject> response = HttpClientUtil.post(url, params);
        JSONObject jObject = response.getBody();

    }

	public static void exerciseDelete(int record_id) throws Exception {

        // Exercise records are deleted through a different endpoint from diet records, using the
        // same id parameter.
        String url = ApiUrls.getDeleteCalorieRecordUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", record_id);

        Response<JSONObject> response = HttpClientUtil.post(url, params);
        JSONObject jObject = response.getBody();

    }

	public static ArrayList<FoodDetail> searchCommonFood( int count,String type) throws Exception{
        ArrayList<FoodDetail> arrayList = new ArrayList<FoodDetail>();

        String url = ApiUrls.getUrlSearchCommonFood();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // count is sent only when positive, so 0 or a negative value leaves the result size to the
        // server; type is always sent, even when null.
        if(count > 0) {
            params.put("count",count);
        }
        params.put("type",type);

        Response<JSONObject> response = HttpClientUtil.get(url, params);
        JSONObject jObject = response.getBody();

        JSONArray array  = jObject.getJSONObject("data").getJSONArray("foods");
        int len = array.length();

        for (int i=0;i<len;i++){
            JSONObject object = array.getJSONObject(i);
            SearchFood searchFood = new SearchFood(object);
            // Each result is converted to a FoodDetail through SearchFood, rather than kept as a
            // SearchFood as in searchFood.
            FoodDetail foodDetail = searchFood.toFoodDeatil();
            arrayList.add(foodDetail);
        }

        return arrayList;
    }

    //常用运动
    public static ArrayList<Sport> searchCommonExercise(int count) throws Exception{
        ArrayList<Sport> arrayList = new ArrayList<Sport>();

        String url = ApiUrls.getUrlSearchCommonExercise();

        HashMap<String, Object> params = new HashMap<String, Object>();
        // As in searchCommonFood, count is sent only when above 0; this request has no type
        // filter.
        if(count > 0) {
            params.put("count",count);
        }

        Response<JSONObject> response = HttpClientUtil.get(url, params);
        JSONObject jObject = response.getBody();

        JSONArray array = jObject.getJSONObject("data").getJSONArray("exercises");
        int len = array.length();
        for (int i=0;i<len;i++){
            JSONObject object = array.getJSONObject(i);
            SearchSport searchSport = new SearchSport(object);
            // Each exercise is parsed as a SearchSport and converted to Sport, the same type that
            // getExerciseDaily lists.
            Sport sport = searchSport.toSport();
            arrayList.add(sport);
        }
        return arrayList;
    }
}
