/*
 * Handles sign-up. fetchSmsCaptcha posts a mobile to the SMS captcha URL, and register posts the
 * mobile, password, captcha and app channel, then stores a new session user holding only that
 * mobile and the returned uid.
 */
package com.android.ignite.server.register;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterServer {
	public static void fetchSmsCaptcha(String mobile)throws Exception{
		String url =  ApiUrls.getSmsCaptchaUrl();
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("mobile", mobile);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb= retData.getBody();
	}
	public static void register(String mobile, String password, String captcha)throws Exception{
		 String url = ApiUrls.getCreateUserUrl();
		 HashMap<String,Object> param = new HashMap<String,Object>();
		 param.put("mobile", mobile);
		 param.put("password", password);
		 param.put("captcha", captcha);
		 param.put("channel", IgniteApplication.getUmengChannel());
		 Response<JSONObject> retData = HttpClientUtil.post(url, param);
		 JSONObject jb = retData.getBody();
		 // getJSONObject and getInt throw if data or uid is missing, and then no session user is
		 // set.
		 int uid = jb.getJSONObject("data").getInt("uid");
		 User user = new User();
		 user.setMobile(mobile);
		 user.setUid(uid);
		 // This replaces any earlier session user with one that carries no Token.
		 Session.setUser(user);
		 System.out.println(jb);
	}
}
