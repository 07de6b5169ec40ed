/*
 * Wraps the user-related server endpoints: each static method builds an endpoint URL from ApiUrls,
 * fills a HashMap of request parameters, and sends it through ApiClient, reading by signed GET and
 * writing by POST. Read methods return the "data" member of the response body and throw
 * JSONException when it is absent. The follow and unfollow calls also set shared Config cache
 * flags after their request. The updateProfile overloads chain: the User-only form passes false,
 * the boolean form wraps that flag in a map, and the map form builds the parameters.
 */
package com.android.ignite.api2;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    /**
     * 搜索用户
     */
    public static JSONArray searchUsers(String q, int page, int count, int vague) throws JSONException {

        String url = ApiUrls.getSearchUserUrl();

        HashMap<String, Object> params = new HashMap<>();

        params.put("q", q);
        params.put("vague", vague);

        // Page and count are sent as strings and only when positive, so zero or a negative value
        // leaves them out of the request entirely.
        if (page > 0)
            params.put("page", "" + page);

        if (count > 0)
            params.put("count", "" + count);

        JSONObject result = ApiClient.getSigned(url, params).getBody();

        // getJSONArray throws JSONException if the body has no "data" array, and the exception
        // passes to the caller.
        return result.getJSONArray("data");
    }


    /**
     * 当前账户信息
     */
    public static JSONObject getCurrentUser() throws JSONException {
        String url = ApiUrls.getBalanceUrl();

        JSONObject result = ApiClient.getSignedNoParams(url).getBody();

        return result.getJSONObject("data");
    }

    /**
     * 粉丝列表
     */
    public static JSONObject getFollowers(int userid, int count,
                                          int cursor, String direction) throws JSONException {

        // The user id goes both into the path and, as the uid parameter, into the query; e.g. user
        // 7 calls the fans URL plus "/7" with uid=7.
        String url = ApiUrls.getFansUrl() + "/" + userid;

        HashMap<String, Object> params = new HashMap<>();


        params.put("uid", userid);

        // Count and cursor are sent only when positive and direction only when non-empty, so
        // passing 0, 0 and null sends uid alone.
        if (count > 0)
            params.put("count", "" + count);

        if (cursor > 0)
            params.put("cursor", "" + cursor);

        if (!TextUtils.isEmpty(direction))
            params.put("direction", direction);

        JSONObject result = ApiClient.getSigned(url, params).getBody();

        return result.getJSONObject("data");
    }

    /**
     * 更新用户资料
     *
     */
    public static void updateProfile(User user) {
        // Delegates with false, so this form never sends the nickname.
        updateProfile(user, false);
    }

    /**
     * 更新用户资料，按update_field决定是否修改昵称
     *
     */
    public static void updateProfile(User user, Map<String, Boolean> update_field) {
        String url = ApiUrls.getUserInfoUpdateUrl();

        HashMap<String, Object> params = new HashMap<>();

        // The map must hold a nickname entry: a missing key unboxes null and throws
        // NullPointerException; the boolean overload always puts one.
        if (update_field.get("nickname")) {
            params.put("nickname", user.getNickname());
        }

        // The other fields are always sent; numeric ones become strings by concatenation, e.g. sex
        // 1 is sent as "1".
        params.put("birthday", user.getBirthday());
        params.put("avatar", user.getAvatar());
        params.put("sex", "" + user.getSex());
        params.put("location_id", "" + user.getLocation_id());
        params.put("height", "" + user.getHeight());
        params.put("weight_current", "" + user.getWeight_current());
        params.put("signature", user.getSignature());


        ApiClient.postWithParams(url, params);
    }

    /**
     * 更新用户资料，可选是否修改昵称
     *
     */
    public static void updateProfile(User user, boolean updateNickname) {
        Map<String, Boolean> update_field = new HashMap<>();

        update_field.put("nickname", updateNickname);

        updateProfile(user, update_field);
    }


    /**
     * 修改用户密码
     *
     */
    public static void changePassword(String original_passwd, String passwd) {
        String url = ApiUrls.getPasswordUrl();

        HashMap<String, Object> params = new HashMap<>();

        params.put("original_password", original_passwd);
        params.put("password", passwd);

        ApiClient.postWithParams(url, params);
    }

    /**
     * Posts the caller's map unchanged, so the caller decides which profile fields are sent.
     */
    public static void updateProfile(HashMap<String, Object> params) {
        String url = ApiUrls.getUserInfoUpdateUrl();

        ApiClient.postWithParams(url, params);
    }

    public static int[] getFollowCounts(int userId) throws JSONException {
        String url = ApiUrls.getUserCountsUrl() + "/" + userId;

        JSONObject result = ApiClient.getSignedNoParams(url).getBody();

        JSONObject data = result.getJSONObject("data");

        // Returns {followers, friends}; a missing count defaults to 0, e.g. data
        // {"followers_count":5} gives {5, 0}.
        return new int[]{data.optInt("followers_count", 0),
                data.optInt("friends_count", 0)};
    }

    /**
     * 关注用户
     *
     * @return 关注状态
     */
    public static int followUser(int target_id) {
        String url = ApiUrls.getCreateFriendshipUrl();

        HashMap<String, Object> params = new HashMap<>();

        params.put("target_id", target_id);

        // The body's data object may be absent, so optJSONObject is used and a missing one yields
        // a status of 0.
        Response<JSONObject> re = ApiClient.postWithParams(url, params);

        JSONObject r = re.getBody();
        JSONObject data = r.optJSONObject("data");

        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_follow");

        // Sets three cache flags to true after every follow request; unfollowUser sets the same
        // three.
        Config.putCache("FOLLOW_CHANGE", true);
        Config.putCache("FEED_RECOMMEND_CARE_CHANGE", true);
        Config.putCache("FEED_CHANGE", true);

        return data == null ? 0 : data.optInt("follow_status", 0);
    }

    /**
     * 关注列表
     */
    public static JSONObject getFollowing(int userid, int count,
                                          int cursor, String direction) throws JSONException {

        // Built the same way as getFollowers, with the friends URL in place of the fans URL.
        String url = ApiUrls.getFriendsUrl() + "/" + userid;

        HashMap<String, Object> params = new HashMap<>();


        params.put("uid", userid);

        if (count > 0)
            params.put("count", "" + count);

        if (cursor > 0)
            params.put("cursor", "" + cursor);

        if (!TextUtils.isEmpty(direction))
            params.put("direction", direction);

        JSONObject result = ApiClient.getSigned(url, params).getBody();

        return result.getJSONObject("data");
    }


    /**
     * 提交access_token/refresh_token
     *
     */
    public static void updateTokens(String refresh_token, String access_token) {
        String url = ApiUrls.getLogoutUrl();

        HashMap<String, Object> params = new HashMap<>();

        params.put("refresh_token", refresh_token);

        params.put("access_token", access_token);

        ApiClient.postWithParams(url, params);
    }

    /**
     * 取消关注
     */
    public static void unfollowUser(int target_id) {
        String url = ApiUrls.getDestroyFriendshipUrl();

        HashMap<String, Object> params = new HashMap<>();

        params.put("target_id", target_id);


        // Unlike followUser, no analytics event is logged and nothing from the response is
        // returned.
        Response<JSONObject> re = ApiClient.postWithParams(url, params);

        Config.putCache("FOLLOW_CHANGE", true);
        Config.putCache("FEED_RECOMMEND_CARE_CHANGE", true);
        Config.putCache("FEED_CHANGE", true);

        JSONObject result = re.getBody();
    }

}
