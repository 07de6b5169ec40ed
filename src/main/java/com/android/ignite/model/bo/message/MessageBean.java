package com.android.ignite.model.bo.message;

import com.android.ignite.framework.base.PositionIterator;
import com.android.ignite.model.bo.user.User;

import org.json.JSONObject;

/**
 * Message-list entry that pages by its own server id: getPosition() returns the "id" field and
 * next() reports whether more pages follow.
 */
public class MessageBean implements PositionIterator {
	public static final String ACTION_CMT = "cmt";
	public static final String ACTION_FAV = "fav";
	public static final String ACTION_REPLY = "reply";
	public static final String ACTION_CLAN_FEED_DELETE = "clan_feed_delete";//俱乐部动态删除
	public static final String ACTION_CLAN_FEED_EDIT = "clan_feed_edit";//俱乐部动态
	public static final String ACTION_CLAN_FEED_MOVE = "clan_feed_move";// 俱乐部动态移动操作
	public static final String ACTION_CLAN_FEED_ESSENCE = "clan_feed_essence";//俱乐部动态 精华帖子
	public static final String FEDD_DELETE = "feed_delete";//原创动态删除

	public static final int MESSAGE_TYPE_FOLLOW = 1;//关注
	public static final int MESSAGE_TYPE_FEED = 2;//动态
	public static final int MESSAGE_TYPE_SYSTEM = 4;//系统推送
	public static final int MESSAGE_REQUESTION_TYPE_3 = 3;
	public static final int MESSAGE_REQUESTION_TYPE_7 = 7;
	public static final int MESSAGE_REQUESTION_TYPE_63 = 63;
	public static final int MESSAGE_TYPE_BROADCAST = 8;//广播
	public static final int MESSAGE_TYPE_CLAN_FEED = 16;//俱乐部的管理消息
	public static final int MESSAGE_TYPE_CLAN_FEED_EDIT = 32;//俱乐部动态编辑消息
	private String created_time;
	private int cursor;
	private String text;
	private int has_next;
	private int type;
	private User user;
	private int feed_id; //动态id
	private int cmt_id; // 评论ID
	private int fav_id;//点赞ID
	private String action;
	private int status;
	private String image;
	private String title;
	private int video_image_type;//取自content中的type

	public MessageBean() {
	}

	public MessageBean(User user, String text) {
		this.user = user;
		this.text = text;
	}

	/**
	 * Builds from one server item. The item must hold a "content" object, since its fields are
	 * read with no null check. Missing numbers become 0 and missing strings become "" through
	 * optInt and optString.
	 */
	public MessageBean(JSONObject json) {
		// The message id doubles as the paging cursor.
		int cursor = json.optInt("id");
		int has_next = json.optInt("has_next");
		int type = json.optInt("type");
		String created_time = json.optString("created_time");

		JSONObject subJson = json.optJSONObject("content");
		String text = subJson.optString("text");
		int feed_id = subJson.optInt("feed_id");
		int fav_id = subJson.optInt("fav_id");
		int uid = subJson.optInt("uid");
		int cmt_id = subJson.optInt("cmt_id");
		String action = subJson.optString("action");
		String image = subJson.optString("image");
		String title = subJson.optString("title");
		// This is content's "type", kept apart from the top-level "type" that goes into the type
		// field.
		int video_image_type = subJson.optInt("type");

		// Without a "user" object the user field stays null, so callers of getUser() must handle
		// null.
		JSONObject userJson = subJson.optJSONObject("user");
		if (userJson != null) {
			User user = new com.android.ignite.model.bo.user.User();
			// The nested user's uid replaces the one read from content above.
			uid = userJson.optInt("uid");
			String avatar = userJson.optString("avatar");
			String nickname = userJson.optString("nickname");
			int is_coach = userJson.optInt("is_coach");
			int is_expert = userJson.optInt("is_expert");
			user.setUid(uid);
			user.setNickname(nickname);
			user.setAvatar(avatar);
			user.is_coach = is_coach;
			user.is_expert = is_expert;
			setUser(user);
		}

		setCursor(cursor);
		setHas_next(has_next);
		setType(type);
		setCreated_time(created_time);
		setText(text);
		setFeed_id(feed_id);
		setFav_id(fav_id);
		setCmt_id(cmt_id);
		setAction(action);
		setImage(image);
		setTitle(title);
		setVideo_image_type(video_image_type);
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getCmt_id() {
		return cmt_id;
	}

	public void setCmt_id(int cmt_id) {
		this.cmt_id = cmt_id;
	}

	public String getCreated_time() {
		return created_time;
	}

	public int getCursor() {
		return cursor;
	}

	public int getFav_id() {
		return fav_id;
	}

	public void setFav_id(int fav_id) {
		this.fav_id = fav_id;
	}

	public int getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(int feed_id) {
		this.feed_id = feed_id;
	}

	public int getHas_next() {
		return has_next;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int getPosition() {
		return getCursor();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public User getUser() {
		return user;
	}

	public int getVideo_image_type() {
		return video_image_type;
	}

	public void setVideo_image_type(int video_image_type) {
		this.video_image_type = video_image_type;
	}

	@Override
	public boolean next() {
		// Only exactly 1 means more pages; 0, a missing field or any other value ends paging.
		return getHas_next() == 1;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public void setHas_next(int has_next) {
		this.has_next = has_next;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
