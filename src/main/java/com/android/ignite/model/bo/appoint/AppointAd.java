/*
 * Holds one sponsor ad read from a JSON object: display text, image, a type string, a data string
 * and a login flag. The TYPE_ constants name the values the type field may hold, but this class
 * only stores the type and never checks it against them. Fields are filled either by the JSON
 * constructor or by the setters after the empty constructor.
 */
package com.android.ignite.model.bo.appoint;

import org.json.JSONObject;

/**
 * 赞助商广告字段
 */
public class AppointAd {
	public static final String TYPE_MESSAGE_LIST="message_list";//消息列表
	public static final String TYPE_SHOP="shop";//商户介绍
	public static final String TYPE_USER="user";//用户详情
	public static final String TYPE_CLASS="class";//课程详情
	public static final String TYPE_TAG="tag";//动态搜索
	public static final String TYPE_COURSE="course";//课程结构(新)
	public static final String TYPE_CLASS_QUERY="class_query";//课程搜索
	public static final String TYPE_CLAN="clan";//该应用下的部落列表
	public static final String TYPE_FANS="fans";//用户粉丝列表
	public static final String TYPE_CLAN_FEED="clan_feed";//群动态
	public static final String TYPE_COORDINATE="coordinate";//商户定位
	public static final String TYPE_MSG="msg";//本赞助商的动态
	public static final String TYPE_FEED="feed"; //新动态页
	public static final String TYPE_CHAT="chat"; //打开消息中心
	public static final String TYPE_COUPON_LIST="coupon_list"; //红包
	public static final String TYPE_CONTACT_USER_REGISTER="address_book_user";//跳转到通讯录已注册用户列表
	public static final String TYPE_URL="url"; //跳转到指定的url
	
	
	private String text;
	private String image;
	private String type;
	private String data;
	/**
	 * Public, unlike the other fields, so callers read and write it directly.
	 */
	public int login_status;//是否需要登录才显示该广告出来
	
	public AppointAd() {
		super();
	}
	/**
	 * The opt readers never throw on a missing key: the four strings get the library's default and
	 * login_status gets 0. A null job throws NullPointerException.
	 */
	public AppointAd(JSONObject job){
		this.setText(job.optString("text"));
		this.setImage(job.optString("image"));
		this.setType(job.optString("type"));
		this.setData(job.optString("data"));
		this.login_status = job.optInt("login_status");
	}
	public String getData() {
		return data;
	}
	public String getImage() {
		return image;
	}
	public String getText() {
		return text;
	}
	public String getType() {
		return type;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setType(String type) {
		this.type = type;
	}	
}
