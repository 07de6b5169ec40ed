/*
 * Completes WeChat sign-in in two steps. The String overload trades an authorization code for a
 * WeChat token over GET and passes it on. The Token overload exchanges that token with grant type
 * weixin at the app's token endpoint. The reply's uid and app token become the session user, and
 * setting the token also writes it to preferences. Failures at either step surface as exceptions.
 */
package com.android.ignite.register.server;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class WechatServer {
	public static void getWechatAccessToken(String code) throws Exception {
		String url = URLConfig.getUrlWechatAccessToken(code);

		Response<JSONObject> response = HttpClientUtil.get(url);

		JSONObject body = response.getBody();

		Token token = new Token();
		token.setAccess_token(body.optString("access_token"));
		token.setOpenid(body.optString("openid"));
		// A missing expires_in reads as 0, which makes the expiry sent in the next step equal the
		// current time.
		token.setExpires_in(body.optInt("expires_in"));
		token.setRefresh_token(body.optString("refresh_token"));

		getWechatAccessToken(token);
	}

	public static void getWechatAccessToken(Token token) throws Exception {
		String url = URLConfig.getUrlToken();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type", "weixin");
		param.put("refresh_token", token.getRefresh_token());

		String access_token = token.getAccess_token();
		param.put("access_token", access_token);

		// Computes the absolute expiry as the current time plus the lifetime in seconds; for
		// example, 7200 seconds gives two hours from now.
		String expires_in = DateUtil.add(DateUtil.curDate(),Calendar.SECOND,(int) token.getExpires_in());
		param.put("expires_in", expires_in);

		String openid = token.getOpenid();
		param.put("openid", openid);
		param.put("channel", IgniteApplication.getChannel());
		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();

		// Throws when data is missing; absent uid or token fields inside it become 0 or empty
		// strings.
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

	}
}
