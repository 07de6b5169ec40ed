/*
 * Client calls for the social feed: feed lists, likes, comments, reports, deletion, file upload,
 * and clan posts and members. Most methods make one blocking request through HttpClientUtil, take
 * the nested data object from the body, and either build model objects by hand or hand the body to
 * Gson, throwing on network or JSON errors. Cursor-paged lists copy each list entry's id into the
 * feed content as cursor, so the caller can ask for the next page. Uploads are asynchronous
 * instead: submitFile first asks the server for a file key and token, then uploads through the
 * Qiniu UploadManager, reporting back only through the OnComplete callback.
 */
package com.android.ignite.server.feed;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedReplyComment;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.ClanMembersEntity;
import com.android.ignite.model.entity.PostListEntity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedServer {
	/**
	 * Upload type tags; submitFile forwards its type argument unchanged as the request's type
	 * parameter.
	 */
	public static final String IMAGE_TYPE_AVATAR = "avatar";
	public static final String IMAGE_TYPE_CHAT = "chat";
	public static final String IMAGE_TYPE_FEED = "feed";

	public static ArrayList<Feed> downloadHotFeed(int count, int cursor) throws Exception {

		final String url = ApiUrls.getFeedListUrl();
		final HashMap<String, Object> param = new HashMap();
		// count and cursor are sent only when positive, so passing 0 omits them; types always
		// carries the app's default category ids.
		if (count > 0) {
			param.put("count", count);
		}
		if (cursor > 0) {
			param.put("cursor", cursor);
		}
		param.put("types", AppUtils.defaultCategoryIds);
		final ArrayList<Feed> list = new ArrayList();
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONObject data = response.getBody().getJSONObject("data");
		// has_next is read once per page and written into every feed's content together with that
		// entry's own id as cursor, so each Feed carries the paging state.
		final int has_next = data.optInt("has_next");
		final JSONArray feed_data = data.getJSONArray("data");

		final int size = feed_data.length();
		for (int i = 0; i < size; i++) {
			final JSONObject itemJsonObject = feed_data.getJSONObject(i);
			final int cursor_position = itemJsonObject.optInt("id");
			final JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			final int type = feedObj.optInt("type");
			feedObj.getJSONObject("content").put("cursor", cursor_position);
			feedObj.getJSONObject("content").put("has_next", has_next);
			list.add(new Feed(feedObj));
		}
		return list;
	}

	/** 获取关注用户feed */
	public static ArrayList<Feed> downloadFollowerFeed(int uid,int count,int cursor) throws Exception {

		ArrayList<Feed> list = new ArrayList<Feed>();
		// Built from the base URL plus a fixed path; uid is always sent, while count and cursor
		// are omitted unless positive.
		String url = ApiUrls.getApiBaseUrl() + "feed/user/timeline";

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("uid", uid);

		if (count > 0) {
			param.put("count", count);
		}

		if (cursor > 0) {
			param.put("cursor", cursor);
		}

		Response<JSONObject> response = HttpClientUtil.get(url, param);

		JSONObject data = response.getBody().getJSONObject("data");
		// Unlike the other feed lists, getInt throws here when has_next is missing.
		int has_next = data.getInt("has_next");

		JSONArray feed_data = data.getJSONArray("data");
		int size = feed_data.length();

		for (int i = 0; i < size; i++) {
			JSONObject itemJsonObject = feed_data.getJSONObject(i);
			//返回数据 json: {"id": 1, "feed": FEED 详细信息}
			int cursor_postion = itemJsonObject.optInt("id");

			JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			// Only feeds of type 1 are kept; other entries are skipped, so the returned list can
			// be shorter than the page the server sent.
			if (feedObj.optInt("type") == 1) {
				feedObj.getJSONObject("content").put("cursor", cursor_postion);
				feedObj.getJSONObject("content").put("has_next", has_next);
				list.add(new Feed(feedObj));
			}
		}

		return list;

	}

	/**
	 * 获取用户FEED
	 * 
	 * @param uid
	 * @param count
	 * @param cursor
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Feed> downloadUserFeed(int uid, int count, int cursor) throws Exception {

		final ArrayList<Feed> list = new ArrayList();
		final String url = ApiUrls.getUserFeedsUrl();
		final HashMap<String, Object> param = new HashMap();
		if (count > 0) {
			param.put("count", count);
		}
		if (cursor > 0) {
			param.put("cursor", cursor);
		}
		param.put("uid", uid);
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		// Entries get only a cursor in their content; no has_next is written here, unlike the hot
		// and follower lists.
		final JSONArray feed_data = response.getBody().getJSONObject("data").getJSONArray("data");
		final int size = feed_data.length();
		for (int i = 0; i < size; i++) {
			final JSONObject itemJsonObject = feed_data.getJSONObject(i);
			final int cursor_postion = itemJsonObject.optInt("id");
			final JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			feedObj.getJSONObject("content").put("cursor", cursor_postion);
			list.add(new Feed(feedObj));
		}
		return list;
	}

	/**
	 * 获取FEED
	 * 
	 * @param feed_id
	 * @return
	 * @throws Exception
	 */
	public static Feed getFeed(int feed_id) throws Exception {
		// The feed id is appended directly to the detail URL instead of being sent as a parameter.
		final String url = ApiUrls.getFeedDetailUrl() + feed_id;
		final Response<JSONObject> response = HttpClientUtil.get(url);
		final JSONObject data = response.getBody().getJSONObject("data");
		final int type = data.optInt("type");
		return new Feed(data);
	}

	/**
	 * FEED赞
	 * 
	 * @param feed_id
	 * @throws Exception
	 */
	public static void feedFavCreate(int feed_id) throws Exception {

		final String url = ApiUrls.getFavourFeedUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("feed_id", feed_id + "");
		final Response<JSONObject> response = HttpClientUtil.post(url, param);
		final JSONObject body = response.getBody();

		// The analytics event fires only after the POST returns; if the request throws, no event
		// is logged.
		MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_favour_feed");
	}

	/**
	 * FEED 取消赞
	 * 
	 * @param feed_id
	 * @throws Exception
	 */
	public static void feedFavDestory(int feed_id) throws Exception {

		final String url = ApiUrls.getUnfavourFeedUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("feed_id", feed_id + "");
		final Response<JSONObject> response = HttpClientUtil.post(url, param);
		final JSONObject body = response.getBody();
	}

	/**
	 * 提交FEED评论
	 * 
	 * @param feed_id
	 * @param text
	 * @param cmt_id
	 *            如果为0则不为回复，否则为回复id
	 * @return 评论ID
	 * @throws Exception
	 */
	public static int submitFeedCmt(int feed_id, String text, int cmt_id) throws Exception {

		final String url = ApiUrls.getAddFeedCommentUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("feed_id", feed_id + "");
		param.put("text", text);
		// A cmt_id of 0 posts a top-level comment and sends no cmt_id; any other value is sent,
		// making the comment a reply, and the analytics event below is chosen by the same test.
		if (cmt_id != 0) {
			param.put("cmt_id", cmt_id);
		}
		final Response<JSONObject> response = HttpClientUtil.post(url, param);
		// The new comment's id is required: getInt throws if the response lacks it.
		final int id = response.getBody().getJSONObject("data").getInt("id");

		if (cmt_id == 0) {
			MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_comment_feed");
		} else {
			MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_reply_feed");
		}
		return id;
	}

	/**
	 * 获取FEED赞用户列表
	 * 
	 * @param feed_id
	 * @param count
	 * @param cursor
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<UserItem> getFeedFavUser(int feed_id, int count, int cursor) throws Exception {
		final ArrayList<UserItem> list = new ArrayList();

		// The feed id goes into both the path and the parameters; count and cursor are sent as
		// strings, and only when positive.
		final String url = ApiUrls.getFeedUsersUrl() + "/" + feed_id;
		final HashMap<String, Object> param = new HashMap();
		param.put("feed_id", feed_id + "");
		if (count > 0) {
			param.put("count", count + "");
		}
		if (cursor > 0) {
			param.put("cursor", cursor + "");
		}
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONObject body = response.getBody();
		final JSONObject dataObj = body.optJSONObject("data");
		final int has_next = dataObj.optInt("has_next");
		final JSONArray data = dataObj.optJSONArray("data");

		if (data != null) {
			final int size = data.length();
			for (int i = 0; i < size; i++) {
				final JSONObject item = data.getJSONObject(i);
				// Each entry's own id becomes that user's cursor, and the page-level has_next is
				// copied onto every UserItem, so the last item holds what the next page request
				// needs.
				final int id = item.optInt("id");
				final JSONObject userObj = item.optJSONObject("user");
				final int uid = userObj.optInt("uid");
				final String avatar = userObj.optString("avatar");
				final String nickname = userObj.optString("nickname");
				final String signature = userObj.optString("signature");
				final int follow_status = userObj.optInt("follow_status");
				final UserItem userItem = new UserItem();
				userItem.setUid(uid);
				userItem.setHas_next(has_next);
				userItem.setCursor(id);
				userItem.setAvatar(avatar);
				userItem.setNickname(nickname);
				userItem.setSignature(signature);
				userItem.setFollow_status(follow_status);
				userItem.is_coach = userObj.optInt("is_coach");
				list.add(userItem);
			}
		}
		return list;
	}

	/**
	 * 删除FEED
	 * 
	 * @param feed_id
	 * @throws Exception
	 */
	public static void deleteFeed(int feed_id) throws Exception {
		final String url = ApiUrls.getDeleteFeedUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("feed_id", feed_id + "");
		// The local cache writes below happen only after this call returns without throwing, so a
		// failed delete leaves the cache unchanged.
		final Response<JSONObject> response = HttpClientUtil.post(url, param);
		// 存入本地
		Config.putCache("FEED_DELETE", feed_id);
		Config.putCache("FEED_IMAGE_DELETE", feed_id);
		final JSONObject body = response.getBody();
	}

	/**
	 * @param tag
	 * @param count
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Feed> getFeedTagFeeds(String tag, int count, int page) throws Exception {
		final ArrayList<Feed> list = new ArrayList();
		final String url = ApiUrls.getTagFeedsUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("tag", tag);
		if (count > 0) {
			param.put("count", count);
		}
		// page is sent even when 0, while count is omitted unless positive.
		param.put("page", page);
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONArray feed_data = response.getBody().getJSONObject("data").getJSONArray("data");
		final int size = feed_data.length();
		for (int i = 0; i < size; i++) {
			final JSONObject itemJsonObject = feed_data.getJSONObject(i);
			final int cursor_position = itemJsonObject.optInt("id");
			final JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			final int type = feedObj.optInt("type");
			// Only types 1 and 2 are kept, each given its list entry id as cursor; no has_next is
			// added.
			if (type == 1 || type == 2) {
				feedObj.getJSONObject("content").put("cursor", cursor_position);
				list.add(new Feed(feedObj));
			}
		}
		return list;
	}

	/**
	 * 删除评论
	 * 
	 * @param cmt_id
	 * @throws Exception
	 */
	public static void feedCmtDelete(int cmt_id) throws Exception {

		final String url = ApiUrls.getDeleteCommentUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("cmt_id", cmt_id + "");
		final Response<JSONObject> response = HttpClientUtil.post(url, param);
		final JSONObject body = response.getBody();
	}

	/**
	 * 举报
	 * 
	 * @param target
	 * @param id
	 * @param type
	 * @param content
	 * @throws Exception
	 */
	public static void feedReportCreate(String target, int id, int type, String content) throws Exception {

		final String url = ApiUrls.getReportUrl();
		final HashMap<String, Object> param = new HashMap();
		// All four fields are always sent, passed through as given.
		param.put("target", target);
		param.put("id", id);
		param.put("type", type);
		param.put("content", content);
		final Response<JSONObject> response = HttpClientUtil.post(url, param);
		final JSONObject body = response.getBody();
	}

	/**
	 * 获取FEED评论列表
	 * 
	 * @param feed_id
	 * @param count
	 * @param cursor
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<FeedReplyComment> getFeedCmtList(int feed_id, int count, int cursor) throws Exception {
		final ArrayList<FeedReplyComment> list = new ArrayList();

		final String url = ApiUrls.getFeedCommentsUrl();
		final HashMap<String, Object> param = new HashMap();
		param.put("feed_id", feed_id);
		if (count > 0) {
			param.put("count", count);
		}
		if (cursor > 0) {
			param.put("cursor", cursor);
		}
		// Comments are requested in ascending order; count and cursor follow the same
		// positive-only rule as the feed lists.
		param.put("direction", "ASC");
		final Response<JSONObject> response = HttpClientUtil.get(url, param);
		final JSONObject data_obj = response.getBody().getJSONObject("data");
		final int has_next = data_obj.optInt("has_next");
		final JSONArray data_array = data_obj.getJSONArray("data");
		int size = data_array.length();
		for (int i = 0; i < size; i++) {
			final JSONObject item = data_array.getJSONObject(i);
			// Each comment gets fresh Feed and User holders that carry only the fields read from
			// this entry: the feed id and the author's uid, avatar, nickname and coach flag.
			final FeedReplyComment comment = new FeedReplyComment();
			final Feed feed = new Feed();
			final User user = new User();
			comment.setUser(user);
			comment.setFeed(feed);
			// The numeric has_next flag becomes a boolean that is true only for exactly 1.
			comment.setHas_next(has_next == 1);
			final int id = item.optInt("id");
			final int uid = item.optInt("uid");
			final int _feed_id = item.optInt("feed_id");
			final JSONObject contentObj = item.optJSONObject("content");
			final String text = contentObj.optString("text");
			final String updated_time = item.optString("updated_time");
			final String created_time = item.optString("created_time");
			final JSONObject userObj = item.optJSONObject("user");
			final String avatar = userObj.optString("avatar");
			final String nickname = userObj.optString("nickname");
			final int is_coach = userObj.optInt("is_coach");
			final JSONObject replyToObj = contentObj.optJSONObject("reply_to");
			// reply_to is present only for replies; for top-level comments the reply fields stay
			// at their defaults.
			if (replyToObj != null) {
				comment.setReply_to_cmt_id(replyToObj.optInt("cmt_id"));
				comment.setReply_to_uid(replyToObj.optInt("uid"));
				comment.setReply_to_name(replyToObj.optString("name"));
			}
			feed.setFeed_id(_feed_id);
			user.setUid(uid);
			user.setAvatar(avatar);
			user.setNickname(nickname);
			user.is_coach = is_coach;
			comment.setId(id);
			comment.setText(text);
			comment.setUpdated_time(updated_time);
			comment.setCreated_time(created_time);
			list.add(comment);
		}

		return list;
	}

	/**
	 * 提交文件
	 * 
	 * @param file_path
	 * @param type
	 * @param onComplete
	 */
	public static void submitFile(final String file_path, final String type, final OnComplete onComplete) {
		// Delegates with no UploadOptions.
		submitFile(file_path, type, onComplete, null);
	}

	/**
	 * 提交文件
	 * 
	 * @param file_path
	 * @param type
	 * @param onComplete
	 * @param uploadOptions
	 */
	public static void submitFile(final String file_path, final String type, final OnComplete onComplete, final UploadOptions uploadOptions) {
		final String url = "file/upload/key";
		final HashMap<String, Object> param = new HashMap();
		param.put("type", type);
		final File file = new File(file_path.replaceFirst("file://", ""));
		param.put("file_size", file.length());
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, so no pixel data is allocated; for a file Android
			// cannot decode as an image, outWidth and outHeight come back as -1 and are sent that
			// way.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null, options);
			int width = options.outWidth;
			int height = options.outHeight;
			param.put("width", width);
			param.put("height", height);
			// A caller-supplied obj is kept; otherwise the request map becomes obj, so the size
			// and dimensions reach the caller, and the token and key are added to that same map on
			// success.
			if (onComplete != null && onComplete.obj == null) {
				onComplete.obj = param;
			}
			// This request is asynchronous: the method returns before the key arrives, and every
			// outcome reaches the caller only through onComplete.
			MyAsyncHttpClient.post(url, param, new BaseAHRHandler() {
				@Override
				public void onFailure(int code) {
					if (onComplete != null) {
						onComplete.fail();
					}
				}

				@Override
				public void onException(String data) {
					super.onException(data);
					if (onComplete != null) {
						onComplete.fail();
					}
				}

				@Override
				public void onSuccess(String data) {
					try {
						final JSONObject dataObj = new JSONObject(data).getJSONObject("data");
						final String token = dataObj.optString("token");
						final String file_key = dataObj.optString("file_key");
						if (onComplete != null) {
							// The token and file key are merged into obj when it is a HashMap, or
							// put into a new map when obj is null; any other obj is left
							// untouched.
							if (onComplete.obj == null) {
								final HashMap<String, Object> param = new HashMap();
								param.put("token", token);
								param.put("file_key", file_key);
								onComplete.obj = param;
							} else if (onComplete.obj instanceof HashMap) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> map = (HashMap<String, Object>) onComplete.obj;
								map.put("token", token);
								map.put("file_key", file_key);
							}
						}
						// Second step, the upload itself; an exception here or during parsing
						// reports fail instead of propagating.
						FeedServer.submitFile(file_path, file_key, token, onComplete, uploadOptions);
					} catch (Exception e) {
						if (onComplete != null) {
							onComplete.fail();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (onComplete != null) {
				onComplete.fail();
			}
		}
	}

	/**
	 * 提交文件
	 * 
	 * @param file_path
	 * @param file_key
	 * @param token
	 * @param onComplete
	 * @param uploadOptions
	 * @throws Exception
	 */
	public static void submitFile(final String file_path, String file_key, String token, final OnComplete onComplete, final UploadOptions uploadOptions) throws Exception {
		// beforeUpload runs before any upload setup, so it fires even if the recorder setup below
		// throws.
		if (onComplete != null) {
			onComplete.beforeUpload();
		}
		// Upload progress records are kept under the app's base path, which lets an interrupted
		// upload resume.
		Recorder recorder = new FileRecorder(Config.getBasePath().getCanonicalPath());
		KeyGenerator keyGen = new KeyGenerator() {
			@Override
			public String gen(String key, File file) {
				// The record name joins the key and the reversed absolute path, so the same key
				// with different files keeps separate records; for key k1 and /a/b.jpg it is
				// k1_._gpj.b/a/.
				String k = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
				return k;
			}
		};
		UploadManager uploadManager = new UploadManager(ApiUrls.getUploadConfig().recorder(recorder, keyGen).build());
		String uri;
		String file = file_path.replaceAll("^file://", "");
		// Paths containing CJK ideographs are percent-decoded first; other paths are passed
		// unchanged.
		if (file.matches("^.*[\u4e00-\u9fa5]+.*+$")) {// 中文
			uri = Uri.decode(file);
		} else {
			uri = file;
		}

		UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// A successful upload reports the key it was stored under; a throw from success
				// itself also triggers fail, so the caller can see both callbacks.
				if (info.isOK()) {
					try {
						if (onComplete != null) {
							onComplete.success(key);
						}
					} catch (Exception e) {
						if (onComplete != null) {
							onComplete.fail();
						}
					}
				} else {
					if (onComplete != null) {
						onComplete.fail();
					}
				}
			}
		};
		uploadManager.put(uri, file_key, token, upCompletionHandler, uploadOptions);
	}

	/**
	 * 获取俱乐部动态
	 * 
	 * @param url
	 * @param param
	 * @return ArrayList<PostEntity.Entity>
	 * @throws Exception
	 */
	public static ArrayList<PostListEntity.PostEntity.Entity> getClanFeed(String url, HashMap<String, Object> param) throws Exception {
		// The caller chooses URL and parameters; the whole body is decoded with the application's
		// shared Gson, and the inner data list of the outer data object is returned.
		final Response<JSONObject> response = HttpClientUtil.get(
				url, param);
		JSONObject data_obj = response.getBody();
		Gson gson = IgniteApplication.getGson();
		PostListEntity postList = gson.fromJson(data_obj.toString(), PostListEntity.class);

		return postList.data.data;
	}

	/**
	 * 获取俱乐部动态-关注用户
	 * 
	 * @param count
	 * @param page
	 * @return ArrayList<PostEntity.Entity>
	 * @throws Exception
	 */
	public static ArrayList<PostListEntity.PostEntity.Entity> getClanFeedFocused(int count, int page) throws Exception {
		String url = ApiUrls.getClanFeedFocused();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// count is sent only when positive, while page is always sent; the response is decoded the
		// same way as in getClanFeed.
		if (count > 0) {
			param.put("count", count);
		}
		param.put("page", page);
		final Response<JSONObject> response = HttpClientUtil.get(
				url, param);
		JSONObject data_obj = response.getBody();
		Gson gson = IgniteApplication.getGson();
		PostListEntity postList = gson.fromJson(data_obj.toString(), PostListEntity.class);

		return postList.data.data;
	}

	/**
	 * 获取俱乐部动态
	 * 
	 * @param count
	 * @param page
	 * @return ArrayList<PostEntity.Entity>
	 * @throws Exception
	 */
	public static ArrayList<PostListEntity.PostEntity.Entity> getClanFeedMy(int count, int page) throws Exception {
		String url = ApiUrls.getClanFeedMy();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Same paging rule and decoding as getClanFeedFocused, against the getClanFeedMy URL.
		if (count > 0) {
			param.put("count", count);
		}
		param.put("page", page);
		final Response<JSONObject> response = HttpClientUtil.get(
				url, param);
		JSONObject data_obj = response.getBody();
		Gson gson = IgniteApplication.getGson();
		PostListEntity postList = gson.fromJson(data_obj.toString(), PostListEntity.class);

		return postList.data.data;
	}

	/**
	 * 俱乐部成员
	 * 
	 * @param clan_id
	 * @param page
	 * @param count
	 * @return ArrayList<Member>
	 * @throws Exception
	 */
	public static ArrayList<ClanMembersEntity.Member> getClanMembers(int clan_id, int page, int count) throws Exception {
		String url = ApiUrls.getClanMembers();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// All three parameters are always sent, with none of the positive-only filtering used by
		// the feed lists; the member list is the top-level data field.
		param.put("clan_id", clan_id);
		param.put("page", page);
		param.put("count", count);
		final Response<JSONObject> response = HttpClientUtil.get(
				url, param);
		JSONObject data_obj = response.getBody();
		Gson gson = IgniteApplication.getGson();
		ClanMembersEntity list = gson.fromJson(data_obj.toString(), ClanMembersEntity.class);
		
		return list.data;
	}
}
