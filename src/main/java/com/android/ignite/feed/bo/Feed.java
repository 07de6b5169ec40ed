/*
 * Builds a feed post from a server JSON object. The constructor reads the top-level counters, the
 * nested content object and the author, turns the newest comment and like entries into
 * FeedReplyComment and User objects, and wraps the image keys in one FeedCommentImage. The comment
 * bar and follow-user row are built on first request and then cached. The follow-user row shares
 * the newest_fav list object, so changes made through either one are seen by both. Like state
 * lives in fav_status, where 1 means liked. The index-taking like add and the remove adjust
 * fav_count, while plain adds leave the parsed count alone.
 */
package com.android.ignite.feed.bo;

import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * feed
 */
public class Feed implements IFeed {

	// public
	public static final int FEED_TYPE_1 = 1;
	public static final int REPORT_TYPE_0 = 0;
	public static final int REPORT_TYPE_1 = 1;
	public static final int REPORT_TYPE_2 = 2;
	public static final int REPORT_TYPE_3 = 3;
	public static final int REPORT_TYPE_4 = 4;
	public static final int REPORT_TYPE_5 = 5;
	public static final int REPORT_TYPE_6 = 6;
	public static final int REPORT_TYPE_7 = 7;
	public static final String REPORT_TAGERT_USER = "user";
	public static final String REPORT_TAGERT_FEED = "feed";
	public static final String REPORT_TAGERT_CMT = "cmt";
	public static final int FEED_DETAIL  = 300003;
	public static final int COMMENT = 22001;
	public static final int LIKE = 11000;
	public static final int FAVORITE = 33000;
	public static final int SHARE = 44000;
	public static final int FOLLOW = 55000;
	public static final int REPORT = 66000;
	public static final int MORE = 77001;
	public static final int USERS_LIST = 200001;
	public static final int PROFILE = 100001;

	// private
	/** id */
	private int feed_id;
	/** 用户 */
	private User user;
	/**
	 * 类型 1
	 */
	private int type;
	/**
	 * 图片文本内容
	 */
	private String comment;

	/** 图片数量 */
	private int image_count;

	/** 创建时间 */
	private String created_time;
	/** 图片标签数量 */
	private int tag_count;

	/** 流申请信息 */
	private int cursor;
	/**
	 * Read from the nested content object together with cursor, not from the top level of the feed
	 * JSON.
	 */
	private int has_next;

	/** 点赞数量 */
	private int fav_count;
	/** 评论数量 */
	private int cmt_count;

	/** 用户点赞状态 1已喜欢 0取消 */
	private int fav_status;
	/** 用户关注状态 */
	private int follow_status;

	/** 最新点赞 */
	private ArrayList<User> newest_fav = new ArrayList<User>();

	/** 最新评论 */
	private ArrayList<FeedReplyComment> newest_cmt = new ArrayList<FeedReplyComment>();
	/** 热门评论 */
	private ArrayList<FeedCommentImage> hotCommentImages = new ArrayList<FeedCommentImage>();

	/** UI ITEM */
	private FeedCommentBar feedCommentBar;
	private FeedFollowUser feedFollowUser;
	private FeedCommentText feedCommentText;
	private ArrayList<FeedCommentImage> feedCommentImages;
	private boolean favorite;
	private boolean report;
	private boolean follow;
	/**
	 * Public and left at 0 by this class; callers set it directly.
	 */
	public int viewType = 0;
	public String sharelink;
	/**
	 * Holds the JSON passed to the parsing constructor and stays null after the no-argument
	 * constructor; toJSONString reads it.
	 */
	public JSONObject jsonObject = null;

	public Feed() {
		super();
	}

	public Feed(JSONObject json) {
		super();
		// Kept as given so toJSONString can return the exact input.
		jsonObject = json;
		int feed_id = 0;
		int type = 0;
		int image_count = 0;
		int fav_status = 0;
		int fav_count = 0;
		int tag_count = 0;
		int has_next = 0;
		int cursor = 0;
		String comment = "";
		String updated_time;
		String created_time;

		// optInt yields 0 for a missing key, so a feed without "id" gets feed id 0.
		feed_id = json.optInt("id");
		type = json.optInt("type");
		image_count = json.optInt("image_count");
		fav_status = json.optInt("fav_status");
		fav_count = json.optInt("fav_count");
		tag_count = json.optInt("tag_count");
		// The content object and, below, the user object must be present: optJSONObject returns
		// null for an absent key, and the next line dereferences the result.
		JSONObject contentObj = json.optJSONObject("content");
		cursor = contentObj.optInt("cursor");
		has_next = contentObj.optInt("has_next");
		comment = contentObj.optString("text");

		JSONArray imagesObjArray = contentObj.optJSONArray("images");
		JSONArray images = new JSONArray();
		JSONArray tags = new JSONArray();
		sharelink = json.optString("sharelink");
		if (imagesObjArray != null) {
			try {
				int size = imagesObjArray.length();
				int i = 0;
				// Each image adds its "key" string to images, so images ends with one key per
				// image object in JSON order.
				while (i < size) {
					JSONObject item = imagesObjArray.getJSONObject(i);
					JSONArray tag_item_array = item.optJSONArray("tags");
					if (tag_item_array != null) {
						// Each image that has a tags array replaces tags, so tags ends as the last
						// such array. For example, images A(tags), B(no tags) and C(tags) leave
						// C's tags.
						tags = tag_item_array;
					}
					images.put(item.optString("key"));
					i++;
				}
			} catch (Exception e) {
				// 没有数据
				e.printStackTrace();
			}
		}
		JSONArray newest_cmt = contentObj.optJSONArray("newest_cmt");
		JSONArray newest_fav = contentObj.optJSONArray("newest_fav");

		JSONObject userObj = json.optJSONObject("user");
		int uid = userObj.optInt("uid");
		String avatar = userObj.optString("avatar");
		String nickname = userObj.optString("nickname");
		int is_coach = userObj.optInt("is_coach");

		updated_time = json.optString("updated_time");
		created_time = json.optString("created_time");

		int follow_status = json.optInt("follow_status");

		cmt_count = json.optInt("cmt_count");
		
		this.setCmt_count(cmt_count);
		
		User user;
		user = new User();
		user.setUid(uid);
		user.setAvatar(avatar);
		user.setNickname(nickname);
		user.is_coach = is_coach;
		this.setFollow_status(follow_status);
		this.setUser(user);
		this.setCursor(cursor);
		this.setHas_next(has_next);
		this.setFeed_id(feed_id);
		// The uid is stored on the feed as well as inside the author User.
		this.setUid(uid);
		this.setType(type);
		this.setComment(comment);
		this.setImage_count(image_count);
		this.setFav_count(fav_count);
		this.setFav_status(fav_status);
		this.setTag_count(tag_count);
		this.setUpdated_time(updated_time);
		this.setCreated_time(created_time);

		
		// For each newest comment, the uid comes from the comment object itself, while the avatar,
		// nickname and is_coach come from its nested "user" object, which must be present.
		if (newest_cmt != null) {
			int size = newest_cmt.length();
			int i = 0;
			while (i < size) {
				JSONObject cm_item_array = newest_cmt.optJSONObject(i);
				JSONObject cm_user_item_array = cm_item_array.optJSONObject("user");

				int _uid = cm_item_array.optInt("uid");
				String _avatar = cm_user_item_array.optString("avatar");
				String _nickname = cm_user_item_array.optString("nickname");
				int _is_coach = cm_user_item_array.optInt("is_coach");
				int _cmt_id =cm_item_array.optInt("cmt_id");
				String _text = cm_item_array.optString("text");
				User _user = new User();
				_user.setUid(_uid);
				_user.setNickname(_nickname);
				_user.setAvatar(_avatar);
				_user.is_coach = _is_coach;

				FeedReplyComment _hotReplyComment = new FeedReplyComment();
				_hotReplyComment.setUser(_user);
				_hotReplyComment.setId(_cmt_id);
				_hotReplyComment.setText(_text);
				
				// Appended in JSON order to newest_cmt.
				this.addHotReplyComment(_hotReplyComment);
				i++;
			}
		}

		if (newest_fav != null) {
			int size = newest_fav.length();
			int i = 0;
			while (i < size) {
				JSONObject newest_fav_item = newest_fav.optJSONObject(i);

				String _avatar = newest_fav_item.optString("avatar");
				int _uid = newest_fav_item.optInt("uid");
				int _is_coach = newest_fav_item.optInt("is_coach");
				// If any liker's uid equals Session.getUid(), fav_status becomes 1 even when the
				// top-level fav_status was 0.
				if (_uid == Session.getUid()) {
					this.setFav_status(1);
				}
				String _nickname = newest_fav_item.optString("nickname");

				User _user = new User();
				_user.setAvatar(_avatar);
				_user.setUid(_uid);
				_user.setNickname(_nickname);
				_user.is_coach = _is_coach;
				// Uses the add without an index, so fav_count keeps the value parsed from the
				// server.
				this.addNewest_fav(_user);
				i++;
			}
		}

		// One FeedCommentImage holding every key and the chosen tags is appended to
		// hotCommentImages, even when the content had no images.
		if (images != null) {
			FeedCommentImage commentImage = new FeedCommentImage(this);
			commentImage.setImages(images, tags);

			this.addFeedCommentImages(commentImage);
		}

	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ArrayList<User> getNewest_fav() {
		return this.newest_fav;
	}

	public void addNewest_fav(User user) {
		this.newest_fav.add(user);
	}

	/**
	 * Unlike the plain add, this one counts the like. For example, a fav_count of 5 becomes 6.
	 */
	public void addNewest_fav(int index, User user) {
		this.newest_fav.add(index, user);
		fav_count++;
	}

	public void removeNewest_fav(User user) {
		// The count drops only when the list really removed the user, matched by User.equals; a
		// user not in the list leaves fav_count unchanged.
		if (this.newest_fav.remove(user)) {
			fav_count--;
		}
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean like) {
		this.follow = like;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Only fav_status 1 reads as liked; any other value reads as not liked.
	 */
	public boolean isLike() {
		return getFav_status() == 1;
	}

	public void setLike(boolean like) {
		this.setFav_status(like ? 1 : 0);
	}

	public FeedCommentBar getFeedCommentBar() {
		// getUser() is handed over only when the bar is first built; later calls return the cached
		// bar.
		if (feedCommentBar == null) {
			feedCommentBar = new FeedCommentBar();
			feedCommentBar.setUser(getUser());
			feedCommentBar.setFeed(this);
		}
		return feedCommentBar;
	}

	public FeedFollowUser getFeedFollowUser() {
		// The row receives the same list object as newest_fav, not a copy. A later setNewest_fav
		// replaces the feed's list but not the cached row's list.
		if (feedFollowUser == null) {
			ArrayList<User> _followUsers = getNewest_fav();
			feedFollowUser = new FeedFollowUser(this);
			feedFollowUser.setUsers(_followUsers);
		}
		return feedFollowUser;
	}


	public int getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(int feed_id) {
		this.feed_id = feed_id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getImage_count() {
		return image_count;
	}

	public void setImage_count(int image_count) {
		this.image_count = image_count;
	}

	public int getTag_count() {
		return tag_count;
	}

	public void setTag_count(int tag_count) {
		this.tag_count = tag_count;
	}

	public int getFav_count() {
		return fav_count;
	}

	public void setFav_count(int fav_count) {
		this.fav_count = fav_count;
	}

	public int getCmt_count() {
		return cmt_count;
	}

	public void setCmt_count(int cmt_count) {
		this.cmt_count = cmt_count;
	}

	public int getFav_status() {
		return fav_status;
	}

	public void setFav_status(int fav_status) {
		this.fav_status = fav_status;
	}

	public void setNewest_fav(ArrayList<User> newest_fav) {
		this.newest_fav = newest_fav;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public ArrayList<FeedReplyComment> getNewest_cmt() {
		return newest_cmt;
	}

	public void setNewest_cmt(ArrayList<FeedReplyComment> newest_cmt) {
		this.newest_cmt = newest_cmt;
	}

	/**
	 * Appends to newest_cmt despite the method's name; the overload below inserts at the given
	 * index.
	 */
	public void addHotReplyComment(FeedReplyComment hotReplyComment) {
		this.newest_cmt.add(hotReplyComment);
	}
	public void addHotReplyComment(int index, FeedReplyComment hotReplyComment) {
		this.newest_cmt.add(index, hotReplyComment);
	}

	/**
	 * Returns the live hotCommentImages list, so changes made by callers affect this feed.
	 */
	public ArrayList<FeedCommentImage> getFeedCommentImages() {
		return hotCommentImages;
	}

	public void setFeedCommentImages(
			ArrayList<FeedCommentImage> hotCommentImages) {
		this.hotCommentImages = hotCommentImages;
	}

	public void addFeedCommentImages(int index ,FeedCommentImage image) {
		this.hotCommentImages.add(index,image);
	}
	public void addFeedCommentImages(FeedCommentImage image) {
		this.hotCommentImages.add(image);
	}

	
	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	/** user content **/
	private int uid;

	/** 更新时间 **/
	private String updated_time;

	
	/**
	 * A feed is its own IFeed, so it can be handled alongside the item classes that point back to
	 * it.
	 */
	@Override
	public Feed getFeed() {
		return this;
	}

	public int getHas_next() {
		return has_next;
	}

	public void setHas_next(int has_next) {
		this.has_next = has_next;
	}

	public boolean isReport() {
		return report;
	}

	public void setReport(boolean report) {
		this.report = report;
	}
	
	public int getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(int follow_status) {
		this.follow_status = follow_status;
	}
	
	
	@Override
	public boolean equals(Object o) {
		// Two feeds are equal when their feed ids match; any other object falls back to identity
		// comparison.
		if(o instanceof Feed){
			return this.getFeed_id()==((Feed)o).getFeed_id();
		}
		return super.equals(o);
	}
	
	/**
	 * Returns the text of the JSON the feed was parsed from.
	 */
	public String toJSONString(){
		return jsonObject.toString();
	}
}
