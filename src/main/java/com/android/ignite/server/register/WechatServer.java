/*
 * Two-step login for the "weixin" grant. The String overload sends the authorization code to the
 * URL built by getWeixinAccessTokenUrl, reads access_token, openid, expires_in and refresh_token
 * from the top level of the reply, and passes that Token to the second overload. That overload
 * posts the token to the server's OAuth URL and replaces the session user with the returned uid
 * and server tokens. Unlike the "qq" flow, it does not load the profile afterwards.
 */
package com.android.ignite.server.register;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class WechatServer {
	
	public static void getWechatAccessToken(String code) throws Exception {
		String url = ApiUrls.getWeixinAccessTokenUrl(code);
		Response<JSONObject> retData = HttpClientUtil.get(url);
		JSONObject jb = retData.getBody();
		Token token = new Token();
		// These fields are read from the top level of the reply, not from a data object, and
		// optString or optInt give an empty string or 0 when a key is absent.
		token.setAccess_token(jb.optString("access_token"));
		token.setOpenid(jb.optString("openid"));
		token.setExpires_in(jb.optInt("expires_in"));
		token.setRefresh_token(jb.optString("refresh_token"));
		getWechatAccessToken(token);
	}
	
	public static void getWechatAccessToken(Token token) throws Exception {
		String url = ApiUrls.getOauthTokenUrl();
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("grant_type", "weixin");
		param.put("refresh_token", token.getRefresh_token());
		String access_token =token.getAccess_token();
		param.put("access_token", access_token);
		// The relative lifetime becomes an absolute time, now plus expires_in seconds, so 7200
		// means two hours from now.
		String expires_in = DateUtil.add(DateUtil.curDate(),Calendar.SECOND, (int) token.getExpires_in());
		param.put("expires_in", expires_in);
		String openid = token.getOpenid();
		param.put("openid", openid);
		param.put("channel", IgniteApplication.getUmengChannel());
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
		// getJSONObject throws when data is missing, before the session is changed.
		JSONObject data = jb.getJSONObject("data");
		User user = new User();
		user.setUid(data.optInt("uid"));
		
		Token userToken = new Token();
		userToken.setAccess_token(data.optString("access_token"));
		userToken.setExpires_at(data.optString("expires_at"));
		userToken.setRefresh_token(data.optString("refresh_token"));
		userToken.setSecret_key(data.optString("secret_key"));
		
		// is_new_user switches on the global offlineMode flag, and a false or missing value leaves
		// it unchanged.
		if (data.optBoolean("is_new_user")) {
			AppUtils.offlineMode = true;
		}
		user.setToken(userToken);
		// The session user is replaced only after all fields are read, so a failure above leaves
		// the previous user in place.
		Session.setUser(user);
	}
	
	
	
}
