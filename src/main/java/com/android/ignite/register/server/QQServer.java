/*
 * Exchanges a QQ login token for the app's own credentials. The QQ access token, refresh token,
 * openid and an absolute expiry are posted to the token endpoint with grant type qq. The returned
 * uid and app token become the session user, and the user's profile is then fetched. Any network
 * or JSON failure propagates as an exception before the session is touched.
 */
package com.android.ignite.register.server;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.login.server.LoginServer;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class QQServer {
	public static void getQQAccessToken(Token token) throws Exception {
		String url = URLConfig.getUrlToken();

		String access_token = token.getAccess_token();
		// Turns the relative lifetime in seconds into an absolute time, formatted by DateUtil; for
		// example, 7200 gives the current time plus two hours.
		String expires_in = DateUtil.add(DateUtil.curDate(),Calendar.SECOND,(int) token.getExpires_in());
		String openid = token.getOpenid();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type","qq");
		param.put("refresh_token", token.getRefresh_token());
		param.put("access_token",access_token);
		param.put("expires_in",expires_in);
		param.put("openid",openid);
		param.put("channel", IgniteApplication.getChannel());
		Response<JSONObject> response = HttpClientUtil.post(url, param);
		
		JSONObject body = response.getBody();
		
		// getJSONObject throws when data is absent, but missing fields inside it fall back to 0 or
		// empty strings through the opt calls below.
		JSONObject data = body.getJSONObject("data");
		
		User user = new User();
		user.setUid(data.optInt("uid"));
		Token token1 = new Token();
	
		token1.setAccess_token(data.optString("access_token"));
		token1.setExpires_at(data.optString("expires_at"));
		token1.setRefresh_token(data.optString("refresh_token"));
		token1.setSecret_key(data.optString("secret_key"));
		user.setToken(token1);
		Session.setUser(user);
		
		// Runs last, only after the session user and its token are in place.
		LoginServer.getUserInfo();
	}
}
