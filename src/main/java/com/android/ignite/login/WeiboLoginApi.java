/*
 * Trades a client-side token for a server token with grant_type "weibo". It posts the refresh and
 * access tokens, a formatted expiry and the channel to the token URL, then replaces the session
 * user with a new User carrying the returned uid and token. Unlike the QQ path, it does not
 * refresh the profile afterwards.
 */
package com.android.ignite.login;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginApi {
	public static void loginWithWeibo(Token token2) throws JSONException{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String url = ApiUrls.getOauthTokenUrl();
		String grant_type = "weibo";
		String refresh_token = token2.getRefresh_token();
		String access_token = token2.getAccess_token();
		
		// The expires_in value goes straight into Date, which reads it as milliseconds since the
		// epoch, and is formatted in the device locale. It is treated as an instant, not a
		// duration added to the current time as the QQ and Weixin paths do.
		String expires_at = simpleDateFormat.format(new Date(token2.getExpires_in()));
		String openid = token2.getOpenid();
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("grant_type",grant_type);
		data.put("refresh_token",refresh_token);
		data.put("access_token",access_token);
		data.put("expires_in",expires_at);
		
		data.put("channel", IgniteApplication.getUmengChannel());
		
		JSONObject jsonObject = ((JSONObject) ApiClient.postWithParams(url, data ).getResult()).getJSONObject("data");
		
		
		User user = new User();
		// The opt getters turn missing fields into 0 or "" instead of throwing, so the only
		// JSONException source here is a missing "data" object.
		user.setUid(jsonObject.optInt("uid"));
		Token token = new Token();
		token.setAccess_token(jsonObject.optString("access_token"));
		token.setExpires_at(jsonObject.optString("expires_at"));
		
		token.setRefresh_token(jsonObject.optString("refresh_token"));
		token.setSecret_key(jsonObject.optString("secret_key"));
		user.setToken(token);
		
		
		
		
		// A new account turns on offlineMode; otherwise the flag is left as it was.
		boolean isNewUser = jsonObject.optBoolean("is_new_user");
		if(isNewUser){
			AppUtils.offlineMode = true;
		}
		
		UserSession.setUser(user);
		
	}
}
