/*
 * Holds a user profile parsed from server JSON, together with the app's login token, and renders
 * it back to JSON in toString. Setting the token writes its four fields to preferences, or removes
 * them when null, so the stored credentials follow whatever token the object last received.
 * Several getters turn server placeholders into empty strings, and age is derived from the
 * birthday when one parses. Equality and hashing depend only on uid, and the avatar doubles as the
 * image name for the horizontal image list.
 */
package com.android.ignite.user.bo;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.feed.view.HorizontalImagesListView;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.register.bo.Token;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class User implements HorizontalImagesListView.IImage{
	public static final String USER="USER";
	/**
	 * Preference keys for the persisted token fields; setToken writes and removes exactly these
	 * four.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String EXPIRES_AT = "expires_at";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String SECRET_KEY = "secret_key";
	
	private int uid;
	private String nickname;
	private String avatar;
	private int friendsCount;
	private int followersCount;
	private int bonfireNumber;
	private int sex;
	private int age;
	private double height;
	private double weight_current;
	private String birthday;
	private int location_id;
	private String location;
	private String mobile;
	private String zodiac;
	private int mobile_verified;
	private String source;
	public int is_coach;
	public CoachInfo coach_info;
	public int my_feed;
	private boolean has_password;
	private String signature;
	private int my_clan_feed;
	private int my_focus_clan_feed;

	public static class CoachInfo {
		public String intro;
		public ArrayList<String> tags;
		public String score;
	}

	private Token token;
	
	/**
	 * Values stored in follow_status, as read from the server's follow_status field.
	 */
	public static final int FOLLOW_STATUS_UNKNOW = 0;
	public static final int FOLLOW_STATUS_FOLLOW = 1;
	public static final int FOLLOW_STATUS_FOLLOWED = 2;
	public static final int FOLLOW_STATUS_FOLLOWED_EATCH_OTHER = 3;
	
	public static final String SOURCE_RRR_ME="rrr.me";
	public static final String SOURCE_QQ="qq";
	public static final String SOURCE_WEIXIN="weixin";
	public static final String SOURCE_WEIBO="weibo";
	
	private int follow_status;

	public User() {
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int id) {
		this.uid = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String name) {
		this.nickname = name;
	}

	/**
	 * Returns an empty string for null, empty or the server placeholder no_avatar, so callers
	 * never receive null from here.
	 */
	public String getAvatar() {
		if(TextUtils.isEmpty(avatar)) return "";
		if("no_avatar".equals(avatar)) return "";
		return avatar;
	}

	public void setAvatar(String portrait) {
		this.avatar = portrait;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int followNumber) {
		this.friendsCount = followNumber;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(int fansNumber) {
		this.followersCount = fansNumber;
	}

	public int getBonfireNumber() {
		return bonfireNumber;
	}

	public void setBonfireNumber(int bonfireNumber) {
		this.bonfireNumber = bonfireNumber;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int gender) {
		this.sex = gender;
	}

	/**
	 * Prefers an age computed from the normalized birthday against the current time. If there is
	 * no birthday or parsing fails, it falls back to the age field set from JSON.
	 */
	public int getAge() {	
		try {
			Date currTime=new Date(System.currentTimeMillis());
			if(!TextUtils.isEmpty(this.getBirthday())){
				Date birthdayDate=DateUtil.sdf_date.parse(this.getBirthday());
				return DateUtil.getAge(birthdayDate,currTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return age;
	}
	
	public void setAge(int age) {
		this.age = age;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double stature) {
		this.height = stature;
	}

	public double getWeight_current() {
		return weight_current;
	}

	public void setWeight_current(double weight) {
		this.weight_current = weight;
	}

	/**
	 * Normalizes the birthday. Null, empty or a value starting with the all-zero date becomes
	 * empty; otherwise everything from the first space on is cut, so 1990-05-01 08:00:00 becomes
	 * 1990-05-01.
	 */
	public String getBirthday() {
		
		if(TextUtils.isEmpty(this.birthday)) return "";
		if(this.birthday.startsWith("0000-00-00")) return "";
		
		String shortformatdata=birthday.replaceAll("( ).*$", "");
		return shortformatdata;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getLocation_id() {
		return location_id;
	}

	public void setLocation_id(int location_id) {
		this.location_id = location_id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Token getToken() {
		return token;
	}

	/**
	 * The token is persisted as a side effect, so assigning a token to any User instance, not only
	 * the session one, overwrites the stored credentials.
	 */
	public void setToken(Token token) {
		this.token = token;

		if (this.token != null) {

			PrefUtils.saveToPrefs(null, User.ACCESS_TOKEN,token.getAccess_token());
			PrefUtils.saveToPrefs(null, User.EXPIRES_AT,token.getExpires_at());
			PrefUtils.saveToPrefs(null, User.REFRESH_TOKEN,token.getRefresh_token());
			PrefUtils.saveToPrefs(null, User.SECRET_KEY,token.getSecret_key());
		} else {
			PrefUtils.removeFromPrefs(null, User.ACCESS_TOKEN);
			PrefUtils.removeFromPrefs(null, User.EXPIRES_AT);
			PrefUtils.removeFromPrefs(null, User.REFRESH_TOKEN);
			PrefUtils.removeFromPrefs(null, User.SECRET_KEY);
		}
	}
		
	public int getMobile_verified() {
		return mobile_verified;
	}

	public void setMobile_verified(int mobile_verified) {
		this.mobile_verified = mobile_verified;
	}

	/**
	 * Two Users with the same uid are equal regardless of their other fields; non-User objects
	 * fall back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof User){
			return (this.getUid()==((User)o).getUid());
		}
		return super.equals(o);
	}

	/**
	 * Hashes the decimal string of uid, which keeps it consistent with equals; for example, uid 42
	 * hashes as "42".
	 */
	@Override
	public int hashCode() {
		return (this.getUid()+"").hashCode();
	}

	/**
	 * For the image list interface the name is the avatar, so a user with no avatar yields an
	 * empty name.
	 */
	@Override
	public String getName() {
		return this.getAvatar();
	}

	public int getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(int follow_status) {
		this.follow_status = follow_status;
	}

	/**
	 * Absent keys default to 0, an empty string, false, or NaN for weight_current. Height is read
	 * as an int, so 172.5 becomes 172. The token, is_coach and coach_info are not read here.
	 */
	public User(JSONObject obj){
		this.setUid(obj.optInt("uid"));
		this.setNickname(obj.optString("nickname"));
		this.setAvatar(obj.optString("avatar"));
		this.setMobile(obj.optString("mobile"));
		this.setBirthday(obj.optString("birthday"));
		this.setSex(obj.optInt("sex"));
		this.setLocation_id(obj.optInt("location_id"));
		this.setLocation(obj.optString("location"));
		this.setHeight(obj.optInt("height"));
		this.setWeight_current(obj.optDouble("weight_current"));
		this.setAge(obj.optInt("age"));
		this.setSource(obj.optString("source"));
		this.setZodiac(obj.optString("zodiac"));
		this.setFollow_status(obj.optInt("follow_status"));
		this.setHas_password(obj.optBoolean("has_password"));
		this.setSignature(obj.optString("signature"));
		this.setMy_clan_feed(obj.optInt("my_clan_feed"));
		this.setMy_focus_clan_feed(obj.optInt("my_focus_clan_feed"));
	}

	/**
	 * The server's literal string false means no zodiac, so it is mapped to empty.
	 */
	public String getZodiac() {
		return "false".equals(zodiac)?"":zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isHas_password() {
		return has_password;
	}

	public void setHas_password(boolean has_password) {
		this.has_password = has_password;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getMy_clan_feed() {
		return my_clan_feed;
	}

	public void setMy_clan_feed(int my_clan_feed) {
		this.my_clan_feed = my_clan_feed;
	}

	public int getMy_focus_clan_feed() {
		return my_focus_clan_feed;
	}

	public void setMy_focus_clan_feed(int my_focus_clan_feed) {
		this.my_focus_clan_feed = my_focus_clan_feed;
	}

	/**
	 * Numeric fields are written as strings. weight_current is skipped when it is NaN, which is
	 * what the JSON constructor leaves for a missing weight, because JSONObject rejects NaN.
	 */
	@Override
	public String toString() {

		try {
		    JSONObject obj = new JSONObject();
			obj.put("uid", getUid()+"");
			obj.put("nickname", getNickname());
			obj.put("avatar", getAvatar());
			obj.put("mobile", getMobile());
			obj.put("birthday", getBirthday());
			obj.put("sex", getSex()+"");
			obj.put("location_id", getLocation_id()+"");
			obj.put("location", getLocation());
			obj.put("height", getHeight()+"");
			if(!Double.isNaN(getWeight_current())){
				obj.put("weight_current", getWeight_current());
			}
			obj.put("age", getAge()+"");
			obj.put("zodiac", getZodiac());
			obj.put("source", getSource());
			obj.put("has_password", isHas_password());
			obj.put("signature", getSignature());
			obj.put("is_coach",this.is_coach);
			if(coach_info!=null){
				// coach_info is converted through Gson to a JSON string and reparsed, so it nests
				// as an object rather than a string.
				obj.put("coach_info",new JSONObject(IgniteApplication.getGson().toJson(coach_info)));
			}
			return obj.toString();
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		// Reached only if building the JSON failed; the default Object representation is returned
		// instead.
		return super.toString();
	}
		
	
}
