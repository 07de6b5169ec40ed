/*
 * Handles phone-number sign-up. fetchSmsCaptcha asks the server to send a code to a mobile number.
 * register posts the number, password, that code and the app channel to create the account, then
 * stores a session user holding only the mobile and the returned uid. Both methods throw on any
 * request failure.
 */
package com.android.ignite.register.server;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterServer {

	public static void fetchSmsCaptcha(String tel) throws Exception {
		String url = URLConfig.getUrlSmsCaptcha();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", tel);

		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();
	}

	public static void register(String tel, String passwd, String captcha)
			throws Exception {
		String url = URLConfig.getUrlUserCreate();

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", tel);
		param.put("password", passwd);
		param.put("captcha", captcha);
		param.put("channel", IgniteApplication.getChannel());
		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();

		JSONObject data = body.getJSONObject("data");
		// getInt throws when uid is missing, so a reply without one never produces a session user.
		int uid = data.getInt("uid");

		User user = new User();
		user.setMobile(tel);
		user.setUid(uid);
		Session.setUser(user);

		System.out.println(body);
	}

}
