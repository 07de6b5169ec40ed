/*
 * Exchanges a Weibo token for app credentials by posting it with grant type weibo to the token
 * endpoint. It then makes the returned uid and app token the session user. JSON or network errors
 * propagate as exceptions.
 */
package com.android.ignite.register.server;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class WeiboServer {
	public static void getWeiboAccessToken(Token token) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String url = URLConfig.getUrlToken();

		String access_token = token.getAccess_token();
		// Unlike the QQ and WeChat flows, expires_in is not added to the current time. Date treats
		// it as milliseconds since the epoch, and it is formatted as yyyy-MM-dd HH:mm:ss in the
		// default time zone.
		String expires_in = sdf.format(new Date(token.getExpires_in()));
		token.getOpenid();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type", "weibo");
		param.put("refresh_token", token.getRefresh_token());
		param.put("access_token", access_token);
		param.put("expires_in", expires_in);
		param.put("channel", IgniteApplication.getChannel());
		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();

		JSONObject data = body.getJSONObject("data");

		User user = new User();
		user.setUid(data.optInt("uid"));
		Token token1 = new Token();

		token1.setAccess_token(data.optString("access_token"));
		token1.setExpires_at(data.optString("expires_at"));
		token1.setRefresh_token(data.optString("refresh_token"));
		token1.setSecret_key(data.optString("secret_key"));
		// setToken stores the new token in preferences before the user is placed in the session.
		user.setToken(token1);
		Session.setUser(user);
	}
}
