/*
 * Wraps the account endpoints as static calls that post form fields or issue GETs through
 * HttpClientUtil, with URLs taken from URLConfig. Replies are folded into the User held by
 * Session. getPasswordToken and refreshToken both pass the token reply to token(), which creates
 * the session user if needed, attaches a fresh Token and stores the uid. getUserInfo() reads
 * Session.getUid() and writes into the session user without a null check, so a token call must
 * have stored a user first. The reset, bind, change-password and change-mobile calls read the
 * reply body and discard it, so callers learn only whether an exception was thrown.
 */
package com.android.ignite.login.server;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginServer {

    /**
     * Sets the mobile on the session user before calling token(), so the number and the new token
     * end up on the same User object that token() re-reads from Session.
     */
    public static void getPasswordToken(String mobile, String password) throws Exception {
        String url = URLConfig.getUrlToken();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("grant_type", "password");
        param.put("mobile", mobile);
        param.put("password", password);
        Response<JSONObject> response = HttpClientUtil.post(url, param);
        JSONObject data = response.getBody();
        User user = Session.getUser();
        if (user == null) {
            user = new User();
        }
        user.setMobile(mobile);

        Session.setUser(user);
        token(data);
    }

    public static void getUserInfo() throws Exception {
        // The uid is appended as a path segment, e.g. uid 42 gives "<user info url>/42".
        String url = URLConfig.getUrlUserInfo() + "/" + Session.getUid();
        Response<JSONObject> response = HttpClientUtil.get(url);
        JSONObject body = response.getBody();
        JSONObject data = body.getJSONObject("data");
        User user = Session.getUser();
        user.setAvatar(data.optString("avatar"));
        user.setMobile(data.optString("mobile"));
        user.setMobile_verified(data.optInt("mobile_verified"));
        user.setNickname(data.optString("nickname"));
        user.setBirthday(data.optString("birthday"));
        user.setSex(data.optInt("sex"));
        user.setLocation(data.optString("location"));
        // isNull is true for both a missing key and JSON null, so either gives 0. A present but
        // non-numeric value reaches optDouble and becomes NaN, and so does a missing
        // weight_current on the next line.
        user.setHeight (data.isNull("height") ? 0 : data.optDouble("height"));
        user.setWeight_current(data.optDouble("weight_current"));
        user.setSource(data.optString("source"));
        user.setZodiac(data.optString("zodiac"));
    }

    /**
     * Unlike the no-argument overload, this builds a new User from the "data" object with Gson and
     * leaves Session untouched, so the JSON keys must match User's field names to be filled.
     */
    public static User getUserInfo(int uid) throws Exception {
        String url = URLConfig.getUrlUserInfo() + "/" + uid;
        Response<JSONObject> response = HttpClientUtil.get(url);
        JSONObject body = response.getBody();
        JSONObject data = body.getJSONObject("data");

        Gson gson = new Gson();
        User user = gson.fromJson(data.toString(), User.class);
        return user;
    }

    /**
     * The empty Token is attached to the user before its fields are read. If any of the four
     * getString calls below throws because a key is absent, the session user keeps that empty
     * Token, and a uid already set by optInt, which is 0 when "uid" is missing.
     */
    private static void token(JSONObject data) throws Exception {


        Token token = new Token();
        User user = Session.getUser();
        if (user == null) {
            user = new User();
        }
        Session.setUser(user);
        user.setToken(token);
        JSONObject _data = data.getJSONObject("data");



        int uid = _data.optInt("uid");
        user.setUid(uid);

        String access_token = _data.getString("access_token");

        String expires_at = _data.getString("expires_at");

        String refresh_token = _data.getString("refresh_token");

        String secret_key = _data.getString("secret_key");

        token.setAccess_token(access_token);
        token.setExpires_at(expires_at);
        token.setRefresh_token(refresh_token);
        token.setSecret_key(secret_key);


    }

    /**
     * Sends only the refresh token, so the returned uid and token pair replaces whatever token()
     * finds on the session user.
     */
    public static void refreshToken(String refresh_token) throws Exception {
        String url = URLConfig.getUrlToken();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("grant_type", "refresh_token");
        param.put("refresh_token", refresh_token);
        Response<JSONObject> response = HttpClientUtil.post(url, param);
        JSONObject data = response.getBody();
        token(data);
    }

    public static void resetPassword(String mobile, String captcha, String password) throws Exception {
        String url = URLConfig.getUrlResetPassword();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", mobile);
        param.put("captcha", captcha);
        param.put("password", password);
        Response<JSONObject> response = HttpClientUtil.post(url, param);
        JSONObject data = response.getBody();
        //do nothing
    }

    public static void userBindMobile(String mobile, String captcha, String password) throws Exception {
        String url = URLConfig.getUrlUserBindMobile();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", mobile);
        param.put("captcha", captcha);
        param.put("password", password);
        Response<JSONObject> response = HttpClientUtil.post(url, param);
        JSONObject data = response.getBody();
        //do nothing
    }

    public static void changePasswordByMobile(String mobile, String captcha, String password) throws Exception {
        // Joins the path directly onto the base URL with no separator, so this relies on
        // getBaseUrl() ending in "/".
        String url = URLConfig.getBaseUrl() + "user/change_password_by_mobile";
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", mobile);
        param.put("captcha", captcha);
        param.put("password", password);
        Response<JSONObject> response = HttpClientUtil.post(url, param);
        JSONObject data = response.getBody();

    }

    /**
     * Sends the current number as "oldmobile" alongside the new mobile and its captcha.
     */
    public static void userChangeMobile(String mobile, String captcha, String oldmobile) throws Exception {
        String url = URLConfig.getUrlUserChangeMobile();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", mobile);
        param.put("captcha", captcha);
        param.put("oldmobile", oldmobile);
        Response<JSONObject> response = HttpClientUtil.post(url, param);
        JSONObject data = response.getBody();
    }
}

// 文件结束
