/*
 * Weixin login in two steps. loginWithWeixinCode trades an authorization code for an access token,
 * openid, lifetime and refresh token from the Weixin token URL. loginWithWeixin then posts these
 * with grant_type "weixin" and the channel to the app's token URL. The returned uid and token go
 * onto a new User that replaces the session user, and a new account turns on offlineMode.
 */
package com.android.ignite.login;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.UserSession;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLoginApi {
	/**
	 *
	 * 微信登录
	 * @param token
	 * @throws JSONException 
	 */
	public static void loginWithWeixin(Token token) throws JSONException {
		String url = ApiUrls.getOauthTokenUrl();
		String grant_type = "weixin";
		String refresh_token = token.getRefresh_token();
		String access_token = token.getAccess_token();
		
		// Turns the lifetime in seconds into an absolute time by adding it to now, as the QQ path
		// does, but still sends the result under the key expires_in.
		String expires_in = DateUtil.add(DateUtil.curDate(),Calendar.SECOND,(int) token.getExpires_in());
		String openid = token.getOpenid();
		
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("grant_type",grant_type);
		data.put("refresh_token",refresh_token);
		data.put("access_token",access_token);
		data.put("expires_in",expires_in);
		
		data.put("openid",openid);
		
		data.put("channel", IgniteApplication.getUmengChannel());
		
		JSONObject jsonObject = ((JSONObject) ApiClient.postWithParams(url, data ).getResult()).getJSONObject("data");
		
		
		
		User user = new User();
		user.setUid(jsonObject.optInt("uid"));
		Token token2 = new Token();
		token2.setAccess_token(jsonObject.optString("access_token"));
		token2.setExpires_at(jsonObject.optString("expires_at"));
		
		token2.setRefresh_token(jsonObject.optString("refresh_token"));
		token2.setSecret_key(jsonObject.optString("secret_key"));
		// offlineMode is switched on before the session user changes; for a returning user it
		// keeps its earlier value.
		boolean isNewUser = jsonObject.optBoolean("is_new_user");
		if(isNewUser){
			AppUtils.offlineMode = true;
		}
		user.setToken(token2);
		
		
		
		UserSession.setUser(user);
		
	}
	public static void loginWithWeixinCode(String wxCode) throws JSONException{
		String url = ApiUrls.getWeixinAccessTokenUrl(wxCode);
		JSONObject jsonObject = (JSONObject) ApiClient.getSignedNoParams(url).getResult();
		Token token = new Token();
		token.setAccess_token(jsonObject.optString("access_token"));
		token.setOpenid(jsonObject.optString("openid"));
		// optInt gives 0 when expires_in is missing, and a lifetime of 0 makes the computed expiry
		// equal to the current time.
		token.setExpires_in(jsonObject.optInt("expires_in"));
		token.setRefresh_token(jsonObject.optString("refresh_token"));
		loginWithWeixin(token);
	}
}
