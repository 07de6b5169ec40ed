/*
 * Mobile sign-up in two calls. sendCaptcha posts the number to the SMS captcha URL. signUpByMobile
 * then posts the number, password, that captcha and the app's channel value to the create-user
 * URL. On success it replaces the session user with a new User that holds only the mobile and the
 * returned uid.
 */
package com.android.ignite.login;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginApi {
	
	public static void sendCaptcha(String mobile) {
		String url = ApiUrls.getSmsCaptchaUrl();
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("mobile", mobile);
		JSONObject jsonObject = (JSONObject) ApiClient.postWithParams(url, data).getResult();
	}
	public static void signUpByMobile(String mobile,String password,String captcha) throws JSONException {
		String url = ApiUrls.getCreateUserUrl();
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("mobile", mobile);
		data.put("password", password);
		data.put("captcha", captcha);
		data.put("channel", IgniteApplication.getUmengChannel());
		JSONObject jsonObject = (JSONObject) ApiClient
				.postWithParams(url, data).getResult();
		JSONObject dataObject = jsonObject.getJSONObject("data");
		// getInt throws JSONException when uid is missing, and this happens before the session is
		// touched.
		int uid = dataObject.getInt("uid");
		User user = new User();
		user.setMobile(mobile);
		user.setUid(uid);
		UserSession.setUser(user);
		System.out.println(jsonObject);
	}
	
}
