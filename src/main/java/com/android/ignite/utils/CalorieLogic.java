/*
 * Client-side calls for calorie records and photo feeds. Meal and record type codes feed
 * getSearchCalorieType, addDiet and addSport, and the last two each post one request through
 * HttpClientUtil. A photo feed runs through uploadFileAndTags, then getUploadFileToken, which
 * reads the image size, asks the server for an upload token and key, and starts the upload. It
 * then runs submitTags and submitFeed, which post the feed naming that key. The upload reports
 * through its own completion handler, so the feed post does not wait for it.
 */
package com.android.ignite.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.utils.log.ErrorLogger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalorieLogic
{
    public static final String TYPE="TYPE";
    
    public static final String TITLE="TITLE";
    
    public static final String DATE="DATE";
    
    public static final int TYPE_BREAKFAST = 1;

    public static final int TYPE_LUNCH = 2;

    public static final int TYPE_DINNER = 3;
    
    public static final int TYPE_SNACKS = 4;

    public static final int TYPE_WATER=0;
    
    public static final int TYPE_SPORT=100;
    
    public static String getSearchCalorieType(int type)
    {
        // Dinner maps to "supper". Any other code, including TYPE_WATER and TYPE_SPORT, falls back
        // to "breakfast".
        String search_type = "breakfast";
        switch (type)
        {
            case TYPE_BREAKFAST:
                search_type = "breakfast";
                break;
            case TYPE_LUNCH:
                search_type = "lunch";
                break;
            case TYPE_DINNER:
                search_type = "supper";
                break;
            case TYPE_SNACKS:
                search_type = "snacks";
                break;
            default:
                search_type = "breakfast";
                break;
        }
        return search_type;
    }
    
    
    public static void uploadFileAndTags(JSONArray feeds){
        if (feeds != null)
        {
            try
            {
                // Only the first entry is used. An empty array throws here, and the error is only
                // logged.
                JSONObject imageObj = feeds.getJSONObject(0);
                String file_path = imageObj.optString("file");
                String tags = imageObj.optString("tags");
                String url_upload_token= getUploadFileToken("feed", file_path);
                submitTags(url_upload_token,tags,"");
            }
            catch (Exception e)
            {
               ErrorLogger.log(e);
            }
        }
    }
    
    
    /**
     * get upload file token and key, upload the file
     * @return the uploaded file key
     */
    private static String getUploadFileToken(String type,String file_path)throws Exception
    {
        String s = file_path.replaceFirst("file://", "");
        String url = ApiUrls.getUrlFileUploadKey();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", type);
        File file = new File(s);
        param.put("file_size", file.length());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which gives the width and height without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        param.put("width", width);
        param.put("height", height);
        Response<JSONObject> response=HttpClientUtil.post(url, param);
        JSONObject data = response.getBody().getJSONObject("data");
        String token = data.optString("token");
        // optString yields empty strings when the server omits either field.
        String file_key = data.optString("file_key");
        uploadFile(token, file_key, s);
        return file_key;
    }
    
    private static void uploadFile(String token,String file_key,String file_path){
        UploadManager uploadManager = new UploadManager(ApiUrls.getUploadConfig().build());
        final String file = file_path.replaceAll("^file://", "");
        uploadManager.put(file, file_key, token, new UpCompletionHandler()
        {
            
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response)
            {
                // Integer division keeps the whole 2xx range: 204 / 100 is 2, while 304 / 100 is
                // 3. The local file is therefore deleted only after a successful upload.
                int statusCode = info.statusCode;       
                // 2xx 上传成功
                if (statusCode /100== 2)
                {    
                    FileUtils.deleteFile(file);
                }
            }
        }, null);
    }
    
    /**
     * Submit with tags and upload file key
     */
    public static void submitTags(String image,String tags,String text)throws Exception{
        JSONObject obj = new JSONObject();
        // The image argument is sent as the uploaded file key.
        obj.put("key", image);
    
        if (!TextUtils.isEmpty(tags))
        {
            // tags must be JSON array text such as ["a","b"]. Anything else throws to the caller,
            // and an empty array leaves the object without tags.
            JSONArray tagsArray = new JSONArray(tags);
            if (tagsArray != null && tagsArray.length() > 0)
            {
                obj.put("tags", tagsArray);
            }
        }
    
        JSONArray list = new JSONArray();
        list.put(obj);
        submitFeed(list,text);
    }
    
    /**
     * submit feed to server
     */
    private static void submitFeed(JSONArray images,String text)throws Exception{
        String url = ApiUrls.getUrlFeedCreate();    
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("images", images);
        // Empty or null text is left out of the request.
        if (!TextUtils.isEmpty(text))
        {
            param.put("text", text);
        }
        HttpClientUtil.post(url, param);
    }
    
    public static  void addDiet(int type,String sku_key,double quantity,String date)throws Exception{
        String url = ApiUrls.getAddCalorieRecordUrl();
        HashMap<String,Object> param = new HashMap<String,Object>();
        param.put("type",type);
        // Water records carry no sku_key, and date is sent only when given.
        if(type!=TYPE_WATER){
            param.put("sku_key",sku_key);
        }
        param.put("quantity",quantity);
        if(!TextUtils.isEmpty(date)){
            param.put("date",date);
        }
        HttpClientUtil.post(url,param);
    }
    
    /**
     * add sport data into server;
     */
    public static void addSport(String exercise_key,int time,String date)throws Exception{
        String url = ApiUrls.getUrlExerciseAdd();
        HashMap<String,Object> param = new HashMap<String,Object>();
        // time goes out as the integer given, and date only when it is non-empty.
        param.put("exercise_key",exercise_key);
        param.put("time",time);
        if(!TextUtils.isEmpty(date)){
            param.put("date",date);
        }
        HttpClientUtil.post(url, param);
    }
    
}
