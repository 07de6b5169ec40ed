/*
 * Wraps the account endpoints of the server API as static calls that post form parameters through
 * HttpClientUtil and read a JSON body. Password login and token refresh both hand the reply to the
 * private token method, which writes the uid and a new Token onto the user held in Session,
 * creating that user when none exists. getUserInfo() then updates that session user's profile in
 * place, so it has to follow a login. The remaining calls post mobile and captcha based forms and
 * let any exception from the request or the body read propagate to the caller.
 */
package com.android.ignite.server.login;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginServer {
	/**
	 * 账号登录请求Token
	 * @param account
	 * @param password
	 * @throws Exception
	 */
	public static void getPasswordToken(String account, String password)
			throws Exception {
		// Password login and refreshToken post to the same OAuth token URL, and grant_type selects
		// which flow the server runs.
		String url = ApiUrls.getOauthTokenUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type", "password");
		param.put("mobile", account);
		param.put("password", password);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
		// The mobile is stored on the session user before token() runs, so a User created here
		// keeps the account number, and token() then finds it in Session and adds the uid and
		// Token to it.
		User user = Session.getUser();
		if (user == null) {
			user = new User();
		}
		user.setMobile(account);
		Session.setUser(user);
		// token() throws a JSONException if data or any of its four token strings is missing, and
		// by then the mobile has already been stored.
		token(jb);
	}

	public static void getUserInfo() throws Exception {
		// Appends the session uid as a path segment, so uid 42 yields the user URL followed by
		// /42.
		String url = ApiUrls.getUserUrl() + "/" + Session.getUid();
		Response<JSONObject> retData = HttpClientUtil.get(url);
		JSONObject jb = retData.getBody();
		JSONObject data = jb.getJSONObject("data");
		// Requires a user already in Session, as token() or the social login methods leave one;
		// the setters below update that object in place.
		User user = Session.getUser();
		// optString, optInt and optDouble return an empty string, 0 or NaN for a missing key, so
		// absent profile fields overwrite older values with those defaults instead of failing.
		user.setAvatar(data.optString("avatar"));
		user.setMobile(data.optString("mobile"));
		user.setMobile_verified(data.optInt("mobile_verified"));
		user.setNickname(data.optString("nickname"));
		user.setBirthday(data.optString("birthday"));
		user.setSex(data.optInt("sex"));
		user.setLocation(data.optString("location"));
		// isNull is true for both a missing key and a JSON null, so such a height becomes 0 rather
		// than NaN, whereas a missing weight_current yields NaN.
		user.setHeight(data.isNull("height") ? 0 : data.optDouble("height"));
		user.setWeight_current(data.optDouble("weight_current"));
		user.setSource(data.optString("source"));
		user.setZodiac(data.optString("zodiac"));
	}
	
	/**
	 * Unlike the no-argument overload, this fetches any user by uid and maps the whole data object
	 * onto a fresh User with Gson, leaving Session untouched.
	 */
	public static User getUserInfo(int uid) throws Exception {
		String url = ApiUrls.getUserUrl() + "/" + uid;
		Response<JSONObject> retData = HttpClientUtil.get(url);
		JSONObject jb = retData.getBody();
		JSONObject data = jb.getJSONObject("data");
		Gson gson = new Gson();
		User user = gson.fromJson(data.toString(), User.class);
		return user;
	}

	/**
	 * Shared by password login and refresh: it makes sure a session user exists, attaches a new
	 * Token to it, then copies the uid and four token fields from the reply's data object.
	 */
	private static void token(JSONObject jb) throws Exception {
		Token token = new Token();
		User user = Session.getUser();
		if (user == null) {
			user = new User();
		}
		Session.setUser(user);
		// The Token is attached first, so the setters below change the same object the session
		// user already holds.
		user.setToken(token);

		JSONObject data = jb.getJSONObject("data");
		// uid uses optInt, so a missing uid becomes 0, while the four token strings use getString
		// and throw a JSONException when absent.
		user.setUid(data.optInt("uid"));
		String access_token = data.getString("access_token");
		String expires_at = data.getString("expires_at");
		String refresh_token = data.getString("refresh_token");
		String secret_key = data.getString("secret_key");
		token.setAccess_token(access_token);
		token.setExpires_at(expires_at);
		token.setRefresh_token(refresh_token);
		token.setSecret_key(secret_key);
	}
	
	/**
	 * 刷新登录Token
	 * @param refresh_token
	 * @throws Exception
	 */
	public static void refreshToken(String refresh_token) throws Exception {
		// A refresh replaces the Token on the existing session user through token() and keeps that
		// user's profile fields.
		String url = ApiUrls.getOauthTokenUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type", "refresh_token");
		param.put("refresh_token", refresh_token);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
		token(jb);
	}
	/**
	 * 忘记密码 重置密码
	 * @param mobile
	 * @param captcha
	 * @param password
	 * @throws Exception
	 */
	public static void resetPassword(String mobile, String captcha,
			String password) throws Exception {
		// Reset, bind, change-password and change-mobile each send mobile and captcha plus one
		// more field, return void and let any exception propagate.
		String url = ApiUrls.getResetPasswordUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);
		param.put("captcha", captcha);
		param.put("password", password);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
	}
	/**
	 * 绑定手机号
	 * @param mobile
	 * @param captcha
	 * @param password
	 * @throws Exception
	 */
	public static void userBindMobile(String mobile, String captcha,
			String password) throws Exception {
		String url = ApiUrls.getBindLoginMobileUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);
		param.put("captcha", captcha);
		param.put("password", password);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
	}

	/**
	 * 修改密码（通过手机）
	 * @param mobile  
	 * @param captcha  
	 * @param password
	 */
	public static void changePasswordByMobile(String mobile, String captcha,
			String password) throws Exception{
		// This URL is built from the API base plus a fixed path, where the neighbouring calls use
		// a dedicated ApiUrls getter.
		String url = ApiUrls.getApiBaseUrl() + "user/change_password_by_mobile";
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);
		param.put("captcha", captcha);
		param.put("password", password);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
	}

	public static void userChangeMobile(String mobile, String captcha,
			String oldmobile) throws Exception  {
		String url = ApiUrls.getChangeMobileUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);
		param.put("captcha", captcha);
		param.put("oldmobile", oldmobile);
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
	}
}
