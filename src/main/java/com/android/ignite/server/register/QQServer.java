/*
 * Completes a login through the "qq" grant. It posts the third-party token to the OAuth token URL
 * and replaces the session user with a new User holding the returned uid and server tokens. It
 * then calls LoginServer.getUserInfo(), which reads the session user and uid, so Session.setUser
 * has to run before that call.
 */
package com.android.ignite.server.register;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.server.login.LoginServer;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class QQServer {


	public static void getQQAccessToken(Token token) throws Exception {
		String url = ApiUrls.getOauthTokenUrl();
		String access_token =token.getAccess_token();
		// expires_in is sent as an absolute time, the current date plus the token's lifetime in
		// seconds narrowed to int, so 7200 gives a time two hours ahead.
		String expires_in = DateUtil.add(DateUtil.curDate(),Calendar.SECOND, (int) token.getExpires_in());
		String openid = token.getOpenid();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("grant_type", "qq");
		param.put("refresh_token", token.getRefresh_token());
		param.put("access_token", access_token);
		param.put("expires_in", expires_in);
		param.put("openid", openid);
		param.put("channel", IgniteApplication.getUmengChannel());
		Response<JSONObject> retData = HttpClientUtil.post(url, param);
		JSONObject jb = retData.getBody();
		JSONObject data =jb.getJSONObject("data");
		// A fresh User replaces any earlier session user, so profile data from before is dropped
		// until getUserInfo() refills it.
		User user = new User();
		user.setUid(data.optInt("uid"));
		
		Token userToken = new Token();
		userToken.setAccess_token(data.optString("access_token"));
		userToken.setExpires_at(data.optString("expires_at"));
		userToken.setRefresh_token(data.optString("refresh_token"));
		userToken.setSecret_key(data.optString("secret_key"));
		user.setToken(userToken);
		
		if (data.optBoolean("is_new_user")) {
			// A new account sets the global offlineMode flag; nothing here clears it.
			AppUtils.offlineMode = true;
		}
		Session.setUser(user);
		//获取个人信息
		LoginServer.getUserInfo();
	}
	
	
}
