/*
 * Trades a client-side token for a server token. It posts grant_type "qq", both tokens, an
 * absolute expiry, the openid and the channel to the token URL. A new User carrying the returned
 * uid and token then replaces the session user. refreshProfile must run after setUser, because it
 * builds its URL from the session user id and writes into that user.
 */
package com.android.ignite.login;

import com.android.ignite.IgniteApplication;
import com.android.ignite.account.AccountApi;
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

public class QqLoginApi {
	public static void loginWithQq(Token token) throws JSONException{
		String url = ApiUrls.getOauthTokenUrl();
		String grant_type = "qq";
		String refresh_token = token.getRefresh_token();
		String access_token = token.getAccess_token();
		
		// The token's expires_in is a number of seconds from now, so it is added to the current
		// date to get an absolute time; 7200 gives the moment two hours ahead.
		String expires_at = DateUtil.add(DateUtil.curDate(),Calendar.SECOND,(int) token.getExpires_in());
		String openid = token.getOpenid();
		
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("grant_type",grant_type);
		data.put("refresh_token",refresh_token);
		data.put("access_token",access_token);
		data.put("expires_in",expires_at);
		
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
		user.setToken(token2);
		

		// A new account switches on the global offlineMode flag. For a returning user the flag
		// keeps whatever value it had.
		boolean isNewUser = jsonObject.optBoolean("is_new_user");
		if(isNewUser){
			AppUtils.offlineMode = true;
		}
		
		UserSession.setUser(user);
		
		AccountApi.refreshProfile();
	}
}
