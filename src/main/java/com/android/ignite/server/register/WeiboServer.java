/*
 * Login through the "weibo" grant. It posts the third-party token to the OAuth token URL and
 * replaces the session user with a new User holding the returned uid and server tokens, setting
 * offlineMode for new accounts.
 */
package com.android.ignite.server.register;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class WeiboServer {
	
	public static void getWeiboAccessToken(Token token) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String url = ApiUrls.getOauthTokenUrl();
		String access_token =token.getAccess_token();
		// Unlike the "qq" and "weixin" flows, getExpires_in() is taken as epoch milliseconds and
		// formatted as yyyy-MM-dd HH:mm:ss in the default time zone, so the Token must already
		// hold an absolute time rather than a lifetime in seconds.
		String expires_in = sdf.format(new Date(token.getExpires_in()));
		String openid = token.getOpenid();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type", "weibo");
		param.put("refresh_token", token.getRefresh_token());
		param.put("access_token", access_token);
		param.put("expires_in", expires_in);
		param.put("channel", IgniteApplication.getUmengChannel());
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
		// getJSONObject throws when data is missing, before any change to Session or offlineMode.
		JSONObject data =jb.getJSONObject("data");
		User user = new User();
		user.setUid(data.optInt("uid"));
		
		Token userToken = new Token();
		userToken.setAccess_token(data.optString("access_token"));
		userToken.setExpires_at(data.optString("expires_at"));
		userToken.setRefresh_token(data.optString("refresh_token"));
		userToken.setSecret_key(data.optString("secret_key"));
		// The optString calls store an empty string for any missing token field instead of
		// throwing.
		user.setToken(userToken);
		
		if (data.optBoolean("is_new_user")) {
			AppUtils.offlineMode = true;
		}
		Session.setUser(user);
		
	}
}
