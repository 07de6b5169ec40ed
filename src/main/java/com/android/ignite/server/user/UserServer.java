/*
 * Static helpers that send the user's account and social requests to the server through
 * HttpClientUtil. The requests cover profile updates, password change, logout, follower counts,
 * follow and unfollow, fan and following lists, user search and balance. Every method builds its
 * URL from ApiUrls and lets any exception from the request or from JSON parsing propagate to the
 * caller. The readers return the "data" member of the response body. The updateUserInfo(User...)
 * overloads all funnel into the Map-based one. Follow and unfollow also raise three Config cache
 * flags so that other screens can notice the change.
 */
package com.android.ignite.server.user;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserServer {
	/**
	 * 更新用户信息，仅当 update 中 nickname 为 true 时提交昵称。
	 * @param user
	 * @param update
	 * @throws Exception
	 */
	public static void updateUserInfo(User user,Map<String, Boolean> update)
			throws Exception {
		String url = ApiUrls.getUserInfoUpdateUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The map must hold a "nickname" entry, because a missing key unboxes null and throws
		// NullPointerException. A false value leaves nickname out of the request.
		if (update.get("nickname")) {
			param.put("nickname", user.getNickname());
		}
		// All the other profile fields are sent on every call, whether or not they changed.
		param.put("birthday", user.getBirthday());
		param.put("avatar", user.getAvatar());
		// Numeric fields are sent as strings through "" + value, so sex 1 becomes "1" and height
		// 175 becomes "175".
		param.put("sex", "" + user.getSex());
		param.put("location_id", "" + user.getLocation_id());
		param.put("height", "" + user.getHeight());
		param.put("weight_current", "" + user.getWeight_current());
		param.put("signature", user.getSignature());
		HttpClientUtil.post(url, param);
	}

	/**
	 * 更新用户信息，直接提交给定参数。
	 * @param param
	 * @throws Exception
	 */
	public static void updateUserInfo(HashMap<String,Object> param) throws Exception{
		// Posts the caller's map unchanged to the same endpoint, so the caller decides exactly
		// which fields are sent.
		String url = ApiUrls.getUserInfoUpdateUrl();
		HttpClientUtil.post(url, param);
	}

	public static void updateUserInfo(User user) throws Exception{
		// By default the nickname is not submitted.
		updateUserInfo(user, false);
	}

	public static void updateUserInfo(User user,boolean update_nick_name) throws Exception {
		// Wraps the flag in the one-key map that the Map overload reads.
		Map<String,Boolean> map = new HashMap<String,Boolean>();
		map.put("nickname",update_nick_name);
		updateUserInfo(user,map);
	}

	public static void changeUserPassword(String original_password,String password)
	throws Exception {
		String url = ApiUrls.getPasswordUrl();
		HashMap<String, Object> param = new HashMap<String,Object>();
		param.put("original_password", original_password);
		param.put("password",password);
		HttpClientUtil.post(url, param);
	}

	public static void changeLogout(String refresh_token,String access_token)  throws Exception {
		String url = ApiUrls.getLogoutUrl();
		HashMap<String, Object> param = new HashMap<String,Object>();
		param.put("refresh_token", refresh_token);
		param.put("access_token",access_token);
		HttpClientUtil.post(url, param);
	}
	
	/**
	 * 获取指定用户计数  粉丝和关注数
	 * @param uid
	 * @return 数组  0粉丝  1朋友
	 * @throws Exception
	 */
	public static int[] getUserCounter(int uid) throws Exception {
		// The uid is appended as a path segment, so uid 42 gives the counts URL followed by "/42".
		String url = ApiUrls.getUserCountsUrl() + "/"+uid;
		Response<JSONObject> response = HttpClientUtil.get(url);
		// getJSONObject throws if "data" is absent. Inside it, optInt turns a missing count into
		// 0.
		JSONObject data = response.getBody().getJSONObject("data");
		int followers_count = data.optInt("followers_count");
		int friends_count = data.optInt("friends_count");
		return new int[]{followers_count,friends_count};
	}
	
	/**
	 * 关注用户
	 * @param target_id 关注用户id
	 * @return 关系状态
	 */
	public static int friendshipsCreate(int target_id) throws Exception{
		String url = ApiUrls.getCreateFriendshipUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("target_id", target_id);
		// If post throws, the analytics event and cache flags below are skipped. They are recorded
		// only after the request returns.
		Response<JSONObject> response = HttpClientUtil.post(url, param);
		// optJSONObject yields null when "data" is missing or not an object, and the return below
		// maps that case to status 0.
		JSONObject obj = response.getBody().optJSONObject("data");
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_follow");
		
		//关注操作，会影响关注动态和推荐 
		Config.putCache("FOLLOW_CHANGE", true);
		Config.putCache("FEED_RECOMMEND_CARE_CHANGE", true);
		Config.putCache("FEED_CHANGE", true);

		return obj == null ? 0 : obj.optInt("follow_status");
	}
	
	/**
	 * 取消关注用户
	 * @param target_id
	 * @throws Exception
	 */
	public static void friendshipsDestory(int target_id) throws Exception{
		String url = ApiUrls.getDestroyFriendshipUrl();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("target_id", target_id);
		Response<JSONObject> response = HttpClientUtil.post(url, param);

		//关注操作，会影响关注动态和推荐 
		Config.putCache("FOLLOW_CHANGE", true);
		Config.putCache("FEED_RECOMMEND_CARE_CHANGE", true);
		Config.putCache("FEED_CHANGE", true);
		
		JSONObject body = response.getBody();
	}

	/**
	 * 获取某用户的粉丝列表
	 */
	public static JSONObject getFriendshipsFans(int uid,int count,int cursor,String direction) throws Exception{
		// The uid goes both into the path and into the query map.
		String url = ApiUrls.getFansUrl() +"/"+uid;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		// A count or cursor of zero or less leaves the parameter out. Positive values are sent as
		// strings.
		if(count > 0){
			param.put("count", ""+count);
		}
		if(cursor > 0){
			param.put("cursor", ""+cursor);
		}
		// A null or empty direction is omitted.
		if(!TextUtils.isEmpty(direction)){
			param.put("direction", direction);
		}
		Response<JSONObject> response = HttpClientUtil.get(url,param);
		return response.getBody().getJSONObject("data");
	}

	/**
	 * 获取某用户的关注列表
	 */
	public static JSONObject getFriendshipsFriends(int uid,int count,int cursor,String direction) throws Exception{
		// Same parameter rules as the fans list, only against the friends URL.
		String url = ApiUrls.getFriendsUrl() + "/"+uid;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		if(count > 0){
			param.put("count", ""+count);
		}
		if(cursor > 0){
			param.put("cursor", ""+cursor);
		}
		if(!TextUtils.isEmpty(direction)){
			param.put("direction", direction);
		}
		Response<JSONObject> response = HttpClientUtil.get(url,param);
		return response.getBody().getJSONObject("data");
	}

	/**   
	* 搜索用户
	* @param q 查询的关键字
	* @param page 页码 
	* @param count 每页数量
	* @param vague 是否开启模糊查询 1：是 0：否
	* @return JSONArray 
	 */
	public static JSONArray searchUser(String q,int page,int count,int vague) throws Exception{
        String url = ApiUrls.getSearchUserUrl();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("q", q);
        // vague is always sent as an int. page and count are sent as strings, and only when
        // positive.
        param.put("vague", vague);
        if(page > 0){
        	param.put("page", ""+page);
        }
        if(count > 0){
        	param.put("count", ""+count); 
        }    
        Response<JSONObject> response = HttpClientUtil.get(url,param);
        // Here "data" must be an array; getJSONArray throws otherwise.
        return response.getBody().getJSONArray("data");
	}

	/**   
	* 获取当前用户余额
	* @return JSONObject 
	 */
	public static JSONObject getUserBalance() throws Exception{
        String url = ApiUrls.getBalanceUrl();
        Response<JSONObject> response = HttpClientUtil.get(url);
        return response.getBody().getJSONObject("data");
	}
}
