/*
 * Reads and edits a day's calorie records. loadDailyRecords turns one response into a display list
 * in a fixed order: the intake total, a sport group row with the summed sport calories, each sport
 * record, and finally an add row.
 */
package com.android.ignite.calorie;

import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.calorie.FoodAdd;
import com.android.ignite.model.bo.calorie.FoodCalorie;
import com.android.ignite.model.bo.calorie.FoodGroup;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.utils.ApiUrls;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalorieService {

    public static ArrayList<IItem> loadDailyRecords(String date) {
        ArrayList<IItem> items = new ArrayList<IItem>();

        double totalCalory = 0;
        ArrayList<Sport> sports = new ArrayList<Sport>();
        // "##0" prints whole numbers using DecimalFormat's default half-even rounding; for
        // example, 123.6 becomes "124" and 2.5 becomes "2".
        DecimalFormat df = new DecimalFormat("##0");
        try {
            String url = ApiUrls.getCalorieRecordsUrl();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("date", date);
            JSONObject data = ApiClient.getSigned(url, params).getBody();
            data = data.getJSONObject("data");
            //摄入总热量
            double foodCalory = data.getDouble("total_calory");
            items.add(new FoodCalorie(df.format(foodCalory)));

            //运动记录
            JSONArray records = data.getJSONArray("records");
            int len = records.length();
            for(int i=0;i<len;i++) {
                JSONObject json = records.getJSONObject(i);
                Sport s = new Sport(json);
                totalCalory += s.getTotal_calory();
                sports.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        items.add(new FoodGroup("2131231167", df.format(totalCalory)));
        items.addAll(sports);
        items.add(new FoodAdd("2131231171", R.string.sport, 5000));
        return items;
    }

    public static void deleteSport(int id) {
        String url = ApiUrls.getDeleteCalorieRecordUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        JSONObject data = ApiClient.postWithParams(url, params).getBody();
    }

    public static void addDefaultRecord(int quantity, String date) {
        // A default record uses type 0, so no sku_key is sent; quantity is widened to double.
        addRecord(0, null, quantity, date);
    }

    public static void addRecord(int type, String skuKey, double quantity, String date) {
        String url = ApiUrls.getAddCalorieRecordUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        if (type != 0)
            params.put("sku_key", skuKey);
        params.put("quantity", quantity);
        // date is left out when it is null or empty.
        if (!TextUtils.isEmpty(date))
            params.put("date", date);
        JSONObject data = ApiClient.postWithParams(url, params).getBody();
    }
}
