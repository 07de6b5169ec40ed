/*
 * Models a user account. The JSON constructor fills most fields from a server object with opt
 * lookups. Several getters normalize placeholder values on the way out, and toString writes the
 * user back to JSON through those same getters, so a round trip yields the cleaned values.
 * Identity is the uid alone, through equals and hashCode. setToken is the one setter with side
 * effects: it mirrors each token part into preferences under the key constants.
 */
package com.android.ignite.model.bo.user;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.ui.view.feed.HorizontalImagesListView;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.PrefUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class User implements HorizontalImagesListView.IImage, Serializable {

	/**
	 * Coach details kept as public fields; toString nests them as a JSON object built with the
	 * application's Gson instance.
	 */
	public static class CoachInfo implements Serializable {
		public String score;
		public String intro;
		public ArrayList<String> tags;
	}

	public static final String SOURCE_WEIXIN = "weixin";
	public static final String SOURCE_WEIBO = "weibo";
	public static final String SOURCE_QQ = "qq";
	public static final String SOURCE_RRR_ME = "rrr.me";

	/**
	 * Preference keys; setToken writes or removes the first four, one per token part.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String EXPIRES_AT = "expires_at";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String SECRET_KEY = "secret_key";
	public static final String USER = "USER";

	/**
	 * Follow codes: 1 and 2 are single bits and 3 is their bitwise union.
	 */
	public static final int FOLLOW_STATUS_UNKNOW = 0x00;
	public static final int FOLLOW_STATUS_FOLLOW = 0x01;
	public static final int FOLLOW_STATUS_FOLLOWED = 0x02;
	public static final int FOLLOW_STATUS_FOLLOWED_EATCH_OTHER = 0x03;

	private int uid;
	private String nickname;
	private String avatar;
	private String mobile;
	private String birthday;
	private int sex;
	private int location_id;
	private String location;
	private double height;
	private double weight_current;
	private int age;
	public int is_coach;
	public int is_expert;
	public int my_feed;
	public int my_fav_shops;
	private String zodiac;
	private int follow_status;
	private boolean has_password;
	private Token token;
	private String source;
	public CoachInfo coach_info;

	private int bonfireNumber;
	private int my_clan_feed;
	private int my_focus_clan_feed;
	private int mobile_verified;

	private int followersCount;
	private int friendsCount;

	private String signature;

	public User() {

	}

	/**
	 * Missing keys leave the opt defaults: 0, empty string, false, or NaN for weight_current.
	 * Height is read with optInt, so a fractional value such as 172.5 is stored as 172.0. Token,
	 * coach flags, coach_info, the follower and friend counts, bonfire number and mobile_verified
	 * are not read here and keep their field defaults.
	 */
	public User(JSONObject json) {
		setUid(json.optInt("uid"));
		setNickname(json.optString("nickname"));
		setAvatar(json.optString("avatar"));
		setMobile(json.optString("mobile"));
		setBirthday(json.optString("birthday"));
		setSex(json.optInt("sex"));
		setLocation_id(json.optInt("location_id"));
		setLocation(json.optString("location"));
		setHeight(json.optInt("height"));
		setWeight_current(json.optDouble("weight_current"));
		setAge(json.optInt("age"));
		setSource(json.optString("source"));
		setZodiac(json.optString("zodiac"));
		setFollow_status(json.optInt("follow_status"));
		setHas_password(json.optBoolean("has_password"));
		setSignature(json.optString("signature"));
		setMy_clan_feed(json.optInt("my_clan_feed"));
		setMy_focus_clan_feed(json.optInt("my_focus_clan_feed"));
		my_feed = json.optInt("my_feed");
		my_fav_shops = json.optInt("my_fav_shops");
	}

	/**
	 * Two users are equal when their uids match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof User) {
			return getUid() == ((User) arg0).getUid();
		}
		return super.equals(arg0);
	}

	/**
	 * Prefers an age computed from the birthday against the current time. When the birthday is
	 * empty or fails to parse, the exception is printed and the stored age from JSON is returned
	 * instead.
	 */
	public int getAge() {
		try {
			Date date = new Date(System.currentTimeMillis());

			if (!TextUtils.isEmpty(getBirthday())) {
				return DateUtil.getAge(
						DateUtil.sdf_date.parse(getBirthday()), date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return age;
	}

	/**
	 * Never returns null: a missing avatar and the placeholder no_avatar both become an empty
	 * string.
	 */
	public String getAvatar() {
		if (TextUtils.isEmpty(avatar))
			return "";
		if ("no_avatar".equals(avatar))
			return "";
		return avatar;
	}

	/**
	 * Returns only the date part: the regex cuts from the first space to the end, so 1990-05-01
	 * 08:00:00 becomes 1990-05-01. A value starting with 0000-00-00 becomes empty, which makes
	 * getAge use the stored age.
	 */
	public String getBirthday() {
		if (TextUtils.isEmpty(birthday))
			return "";
		if (birthday.startsWith("0000-00-00"))
			return "";
		return birthday.replaceAll("( ).*$", "");
	}

	public int getBonfireNumber() {
		return bonfireNumber;
	}

	public int getFollow_status() {
		return follow_status;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public double getHeight() {
		return height;
	}

	public String getLocation() {
		return location;
	}

	public int getLocation_id() {
		return location_id;
	}

	public String getMobile() {
		return mobile;
	}

	public int getMobile_verified() {
		return mobile_verified;
	}

	public int getMy_clan_feed() {
		return my_clan_feed;
	}

	public int getMy_focus_clan_feed() {
		return my_focus_clan_feed;
	}

	/**
	 * The image list uses the avatar URL as the item name, so an empty avatar yields an empty
	 * name.
	 */
	@Override
	public String getName() {
		return getAvatar();
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getSource() {
		return source;
	}

	public Token getToken() {
		return token;
	}

	public int getUid() {
		return uid;
	}

	public double getWeight_current() {
		return weight_current;
	}

	/**
	 * Maps the literal text false to an empty string; a null zodiac is returned as null.
	 */
	public String getZodiac() {
		if ("false".equals(zodiac))
			return "";
		return zodiac;
	}

	/**
	 * Hashes the uid's decimal text, e.g. uid 42 hashes as "42", which keeps it consistent with
	 * the uid-only equals.
	 */
	@Override
	public int hashCode() {
		return ("" + getUid()).hashCode();
	}

	public boolean isHas_password() {
		return has_password;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBonfireNumber(int bonfireNumber) {
		this.bonfireNumber = bonfireNumber;
	}

	public void setFollow_status(int follow_status) {
		this.follow_status = follow_status;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setHas_password(boolean has_password) {
		this.has_password = has_password;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocation_id(int location_id) {
		this.location_id = location_id;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobile_verified(int mobile_verified) {
		this.mobile_verified = mobile_verified;
	}

	public void setMy_clan_feed(int my_clan_feed) {
		this.my_clan_feed = my_clan_feed;
	}

	public void setMy_focus_clan_feed(int my_focus_clan_feed) {
		this.my_focus_clan_feed = my_focus_clan_feed;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Besides storing the token, writes each of its four parts to preferences with a null first
	 * argument, or removes all four keys when the token is null. The saved values therefore follow
	 * the last call.
	 */
	public void setToken(Token token) {
		this.token = token;
		if (this.token != null) {
			PrefUtils.saveToPrefs(null, ACCESS_TOKEN, token.getAccess_token());
			PrefUtils.saveToPrefs(null, EXPIRES_AT, token.getExpires_at());
			PrefUtils.saveToPrefs(null, REFRESH_TOKEN, token.getRefresh_token());
			PrefUtils.saveToPrefs(null, SECRET_KEY, token.getSecret_key());
		} else {
			PrefUtils.removeFromPrefs(null, ACCESS_TOKEN);
			PrefUtils.removeFromPrefs(null, EXPIRES_AT);
			PrefUtils.removeFromPrefs(null, REFRESH_TOKEN);
			PrefUtils.removeFromPrefs(null, SECRET_KEY);
		}
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setWeight_current(double weight_current) {
		this.weight_current = weight_current;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	/**
	 * uid, sex, location_id, height and age are written as strings, while the counters and flags
	 * stay numbers; the token is not written. Any exception falls back to Object's default text.
	 */
	@Override
	public String toString() {
		try {
			JSONObject userJson = new JSONObject();
			userJson.put("uid", "" + getUid());
			userJson.put("nickname", getNickname());
			userJson.put("avatar", getAvatar());
			userJson.put("mobile", getMobile());
			userJson.put("birthday", getBirthday());
			userJson.put("sex", "" + getSex());
			userJson.put("location_id", "" + getLocation_id());
			userJson.put("location", getLocation());
			userJson.put("height", "" + getHeight());
			// JSONObject rejects NaN, which optDouble returns for a missing weight, so the key is
			// left out instead.
			if (!Double.isNaN(getWeight_current())) {
				userJson.put("weight_current", getWeight_current());
			}
			userJson.put("age", "" + getAge());
			userJson.put("zodiac", getZodiac());
			userJson.put("source", getSource());
			userJson.put("has_password", isHas_password());
			userJson.put("signature", getSignature());
			userJson.put("is_coach", is_coach);
			userJson.put("is_expert", is_expert);
			userJson.put("my_clan_feed", my_clan_feed);
			userJson.put("my_feed", my_feed);
			userJson.put("my_focus_clan_feed", my_focus_clan_feed);
			userJson.put("my_fav_shops", my_fav_shops);
			// Gson output is parsed back into a JSONObject so coach_info nests as an object rather
			// than a quoted string.
			if (coach_info != null) {
				userJson.put("coach_info",
						new JSONObject(IgniteApplication.getGson().toJson(
								coach_info)));

			}

			return userJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.toString();
	}

}
