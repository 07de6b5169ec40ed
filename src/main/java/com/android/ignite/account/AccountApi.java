/*
 * Static calls to the account endpoints, several of which read or replace the shared UserSession
 * user. getUser and refreshProfile both fetch a user record from the user URL: the first builds a
 * new User, the second updates the session user in place. loginWithPassword makes sure a session
 * user exists, then passes the token response to storeLoginToken, which attaches a new Token and
 * the uid. The other methods post a mobile number, a captcha and one more field to their
 * endpoints.
 */
package com.android.ignite.account;

import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
	
	/**
	 * Appends "/" and the id to the user URL, so uid 42 gives <user URL>/42, then uses Gson to map
	 * the response's "data" object onto a new User; getJSONObject throws JSONException when "data"
	 * is absent.
	 */
	public static User getUser(int uid) throws JSONException {
		String url = ApiUrls.getUserUrl() + "/" + uid;
		JSONObject jsonObject = ((JSONObject) ApiClient.getSignedNoParams(url).getResult()).getJSONObject("data");
		Gson gson = new Gson();
		User user = gson.fromJson(jsonObject.toString(),  User.class);
		return user;
	}
	/**
	 * Updates the current session user in place, so UserSession.getUser() must be non-null, and
	 * the id in the URL also comes from the session. A missing string key becomes "" and a missing
	 * int key becomes 0.
	 */
	public static void refreshProfile() throws JSONException {
		String url = ApiUrls.getUserUrl() + "/" + UserSession.getUserId();
		JSONObject jsonObject = ((JSONObject) ApiClient.getSignedNoParams(url).getResult()).getJSONObject("data");
		User user = UserSession.getUser();
		
		user.setAvatar(jsonObject.optString("avatar"));
		user.setMobile(jsonObject.optString("mobile"));
		user.setMobile_verified(jsonObject.optInt("mobile_verified"));
		user.setNickname(jsonObject.optString("nickname"));
		user.setBirthday(jsonObject.optString("birthday"));
		user.setSex(jsonObject.optInt("sex"));
		user.setLocation(jsonObject.optString("location"));
		// isNull is true for both a JSON null and an absent key, so either case stores 0 instead
		// of the NaN that optDouble would return.
		user.setHeight(jsonObject.isNull("height")?0:jsonObject.optDouble("height"));
		user.setWeight_current(jsonObject.optDouble("weight_current"));
		user.setSource(jsonObject.optString("source"));
		user.setZodiac(jsonObject.optString("zodiac"));
		
	}
	/**
	 * An existing session user is reused so its other fields survive. storeLoginToken then finds
	 * that same user and puts the new token on it.
	 */
	public static void loginWithPassword(String mobile,String password) throws JSONException {
		String url = ApiUrls.getOauthTokenUrl();
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("grant_type", "password");
		data.put("mobile", mobile);
		data.put("password", password);
		JSONObject jsonObject = (JSONObject) ApiClient.postWithParams(url, data).getResult();
		
		User user = UserSession.getUser();
		boolean isExistedUser = user != null;
		if(!isExistedUser){
			user = new User();
		}
		user.setMobile(mobile);
		UserSession.setUser(user);
		storeLoginToken(jsonObject);
	}

    /**
     * Unlike signUpByMobile, this leaves UserSession untouched.
     */
    public static void registerByMobile(String mobile, String captcha, String password) {
        String url = ApiUrls.getCreateUserUrl();
        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("mobile", mobile);
        data.put("captcha", captcha);
        data.put("password", password);
        JSONObject jsonObject = (JSONObject) ApiClient.postWithParams(url, data).getResult();

    }

    /**
     * Reads a response shaped {"data":{uid, access_token, expires_at, refresh_token, secret_key}}.
     * The Token is attached before it is filled, which works because the user keeps the same
     * object. A missing token string throws JSONException after the partly filled token is already
     * on the user, while a missing uid just gives 0.
     */
    private static void storeLoginToken(JSONObject jsonObject) throws JSONException {
		Token token = new Token();
		User user = UserSession.getUser();
		boolean isExistedUser = user != null;
		if(!isExistedUser){
			user = new User();
		}
		UserSession.setUser(user);
		user.setToken(token);

		JSONObject dataObject = jsonObject.getJSONObject("data");
		user.setUid(dataObject.optInt("uid"));
		String access_token = dataObject.getString("access_token");
		String expires_at = dataObject.getString("expires_at");
		String refresh_token = dataObject.getString("refresh_token");
		String secret_key = dataObject.getString("secret_key");
		token.setAccess_token(access_token);
		token.setExpires_at(expires_at);
		token.setRefresh_token(refresh_token);
		token.setSecret_key(secret_key);
	}
	public static void bindMobile(String mobile,String captcha,String password) {
		String url  = ApiUrls.getBindLoginMobileUrl();
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("mobile", mobile);
		data.put("captcha", captcha);
		data.put("password", password);
		JSONObject jsonObject = (JSONObject) ApiClient.postWithParams(url, data).getResult();
	}

    public static void changePasswordByMobile(String mobile, String captcha, String password) {
        // The path is joined to the base URL directly, so the base URL must end with a slash.
        String url  = ApiUrls.getApiBaseUrl() + "user/change_password_by_mobile";
        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("mobile", mobile);
        data.put("captcha", captcha);
        data.put("password", password);
        JSONObject jsonObject = (JSONObject) ApiClient.postWithParams(url, data).getResult();
    }

	/**
	 * Sends the new number as mobile and the current one as oldmobile, together with the captcha.
	 */
	public static void changeMobile(String mobile, String captcha, String oldmobile) {
		String url  = ApiUrls.getChangeMobileUrl();
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("mobile", mobile);
        data.put("captcha", captcha);
        data.put("oldmobile", oldmobile);
        JSONObject jsonObject = (JSONObject) ApiClient.postWithParams(url, data).getResult();
	}
    
}
