/*
 * Wraps the app's feed, comment, favourite, report, upload and clan endpoints as static calls,
 * each building a parameter map, sending it through HttpClientUtil or MyAsyncHttpClient and
 * turning the JSON body into app objects. The feed-list methods share one pattern: send count and
 * cursor only when positive, keep only entries whose feed type is 1, and copy each entry's outer
 * id into the feed content as its "cursor" for the next page. File upload runs in two asynchronous
 * steps: the first submitFile overloads ask the server for an upload token and file key, then the
 * five-argument overload hands the file to the Qiniu UploadManager. Callers learn the upload's
 * outcome only through the OnComplete callbacks, whose obj field carries the request parameters
 * plus token and file_key.
 */
package com.android.ignite.feed.server;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.ignite.IgniteApplication;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.entity.ClanMembersEntity;
import com.android.ignite.entity.PostListEntity;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedReplyComment;
import com.android.ignite.framework.base.APPRuntimeException;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.profile.bo.UserItem;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Config;
import com.android.ignite.util.URLConfig;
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

	public static final String IMAGE_TYPE_AVATAR = "avatar";
	public static final String IMAGE_TYPE_CHAT = "chat";
	public static final String IMAGE_TYPE_FEED = "feed";

	/** 获取热门feed*/
	public static ArrayList<Feed> downloadHotFeed(int count,int cursor) throws Exception {
		// Leaving count or cursor at 0 or below omits them, so the server's defaults apply; cursor
		// 0 therefore asks for the first page.
		String url = URLConfig.getUrlFeedHot();

		HashMap<String, Object> param = new HashMap<String, Object>();

		if (count > 0) {
			param.put("count", count);
		}

		if (cursor > 0) {
			param.put("cursor", cursor);
		}

		ArrayList<Feed> list = new ArrayList<Feed>();

		Response<JSONObject> response = HttpClientUtil.get(url, param);

		JSONObject data = response.getBody().getJSONObject("data");
		// optInt yields 0 when has_next is absent, so a missing flag reads as "no more pages"
		// instead of throwing.
		int has_next = (data.optInt("has_next"));

		JSONArray feed_data = data.getJSONArray("data");
		int size = feed_data.length();

		for (int i = 0; i < size; i++) {
			JSONObject itemJsonObject = feed_data.getJSONObject(i);
			//返回数据 json: {"id": 1, "feed": FEED 详细信息}
			int cursor_position = itemJsonObject.optInt("id");

			JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			// Entries of any other feed type are skipped, so a page can hold fewer feeds than
			// count.
			if (feedObj.optInt("type") == 1) {
				// Each kept feed gets its wrapper id as "cursor"; passing the last feed's cursor
				// back into this method fetches the following page.
				feedObj.getJSONObject("content").put("cursor", cursor_position);
				// The page-level has_next is copied into every feed so the UI can read it from the
				// last item alone.
				feedObj.getJSONObject("content").put("has_next", has_next);
				list.add(new Feed(feedObj));
			}
		}
		return list;

	}

	/** 获取关注用户feed */
	public static ArrayList<Feed> downloadFollowerFeed(int uid,int count,int cursor) throws Exception {

		ArrayList<Feed> list = new ArrayList<Feed>();
		String url = URLConfig.getUrlFeedTimeline();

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
		// getInt here, unlike downloadHotFeed, so a body without has_next throws a JSONException
		// out of this method.
		int has_next = data.getInt("has_next");

		JSONArray feed_data = data.getJSONArray("data");
		int size = feed_data.length();

		for (int i = 0; i < size; i++) {
			JSONObject itemJsonObject = feed_data.getJSONObject(i);
			//返回数据 json: {"id": 1, "feed": FEED 详细信息}
			int cursor_postion = itemJsonObject.optInt("id");

			JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			if (feedObj.optInt("type") == 1) {
				feedObj.getJSONObject("content").put("cursor", cursor_postion);
				feedObj.getJSONObject("content").put("has_next", has_next);
				list.add(new Feed(feedObj));
			}
		}

		return list;

	}


	/** 获取更多feed 用户的feed */
    public static ArrayList<Feed> downloadUserFeed2(int uid,int count,int cursor) throws Exception {

		ArrayList<Feed> list = new ArrayList<Feed>();
		String url = URLConfig.getUrlFeedUserFeeds();

		HashMap<String, Object> param = new HashMap<String, Object>();

		if (count > 0) {
			param.put("count", count);
		}

		if (cursor > 0) {
			param.put("cursor", cursor);
		}

		// uid is sent on every call, while count and cursor follow the same positive-only rule as
		// the other list calls.
		param.put("uid", uid);

		Response<JSONObject> response = HttpClientUtil.get(url, param);

		JSONObject data = response.getBody().getJSONObject("data");

		JSONArray feed_data = data.getJSONArray("data");
		int size = feed_data.length();

		for (int i = 0; i < size; i++) {
			JSONObject itemJsonObject = feed_data.getJSONObject(i);
			//返回数据 json: {"id": 1, "feed": FEED 详细信息}
                int cursor_postion = itemJsonObject.optInt("id");

			JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			// No has_next is stored here; callers of this list receive only the per-feed cursor.
			if (feedObj.optInt("type") == 1) {
				feedObj.getJSONObject("content").put("cursor", cursor_postion);
				list.add(new Feed(feedObj));
			}
		}

		return list;

	}
	public static Feed getFeed(int feed_id) throws Exception {

		// The feed id is appended straight to the base URL, so getUrlFeed must end with the path
		// separator.
		String url = URLConfig.getUrlFeed() + feed_id;

		Response<JSONObject> response = HttpClientUtil.get(url);

		JSONObject data = response.getBody().getJSONObject("data");

		// Only type 1 is built into a Feed; any other type raises APPRuntimeException carrying a
		// user-facing message instead of returning null.
		if (data.optInt("type") == 1) {
			return new Feed(data);
		} else {
			throw new APPRuntimeException("\u5f53\u524d\u7248\u672c\u7a0b\u5e8f\u4e0d\u652f\u6301\u6b64\u7c7b\u578bFEED,\u8bf7\u4e0b\u8f7d\u65b0\u7248\u672c.");
		}

	}

	/** 添加收藏 */
	public static void feedFavCreate(int feed_id) throws Exception {
		String url = URLConfig.getUrlFeedFavCreate();

		HashMap<String, Object> param = new HashMap<String, Object>();

		// The id is sent as a string, as in the other POST calls in this class.
		param.put("feed_id", feed_id + "");

		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();
		// The analytics event fires only after the POST returns without throwing.
		MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_favour_feed");

    }

	/** 取消收藏 */
	public static void feedFavDestory(int feed_id) throws Exception {
		String url = URLConfig.getUrlFeedFavDestory();

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("feed_id", feed_id + "");

		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();

    }

	/** 评论Feed */
	public static int submitFeedCmt(int feed_id, String text ,int cmt_id) throws Exception {

		String url = URLConfig.getUrlFeedCmtCreate();

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("feed_id", feed_id + "");
		param.put("text", text);
		// cmt_id 0 means a top-level comment; a non-zero value makes this a reply to that comment.
		if (cmt_id != 0) {
			param.put("cmt_id", cmt_id);
		}

		Response<JSONObject> response = HttpClientUtil.post(url, param);
		// Returns the new comment's server id from data.id; a missing id throws, and in that case
		// no analytics event is sent.
		int id = response.getBody().getJSONObject("data").getInt("id");
		// The event name separates top-level comments from replies, following the same cmt_id test
		// as the request.
		if(cmt_id == 0)
			MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_comment_feed");
		else
			MobclickAgent.onEvent(IgniteApplication.getInstance(),"um_reply_feed");

		return id;

    }

    /** 获取某个feed收藏的人*/
    public static ArrayList<UserItem> getFeedFavUser(int feed_id,int count,int cursor) throws Exception {
        ArrayList<UserItem> list = new ArrayList<UserItem>();

        // The feed id goes into both the URL path and the query parameters.
        String url = URLConfig.getUrlFeedFavUser() + "/" + feed_id;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("feed_id", feed_id + "");
        if (count > 0) {
            // count and cursor travel as strings here, unlike the integer values in the feed-list
            // calls.
            param.put("count", count + "");
        }
        if (cursor > 0) {
            param.put("cursor", cursor + "");
        }

        Response<JSONObject> response = HttpClientUtil.get(url, param);

        JSONObject body = response.getBody();

        JSONObject dataObj = body.optJSONObject("data");
        int has_next=dataObj.optInt("has_next");
        JSONArray data=dataObj.optJSONArray("data");
        // A missing data array yields an empty list rather than an exception.
        if(data!=null){
            int size=data.length();
            for (int i=0;i<size;i++){
                JSONObject item=data.getJSONObject(i);
                int id=item.optInt("id");
                JSONObject userObj=item.optJSONObject("user");
                int uid=userObj.optInt("uid");
                String avatar=userObj.optString("avatar");
                String nickname=userObj.optString("nickname");
                String signature=userObj.optString("signature");
				int follow_status = userObj.optInt("follow_status");
                UserItem userItem=new UserItem();
                userItem.setUid(uid);
                userItem.setHas_next(has_next);
                // The entry's id, not the user's uid, serves as the paging cursor for the next
                // request.
                userItem.setCursor(id);
                userItem.setAvatar(avatar);
                userItem.setNickname(nickname);
                userItem.setSignature(signature);
				userItem.setFollow_status(follow_status);
                list.add(userItem);
            }
        }

        return list;
    }

	/** 删除一条feed */
	public static void deleteFeed2(int feed_id) throws Exception {
		String url = URLConfig.getUrlFeedDelete();

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("feed_id", feed_id + "");

		Response<JSONObject> response = HttpClientUtil.post(url, param);

		// After the delete POST returns, the id is stored in the Config cache under two keys, one
		// for feed lists and one for image views.
		Config.putCache("FEED_DELETE", feed_id);
		Config.putCache("FEED_IMAGE_DELETE", feed_id);

		JSONObject body = response.getBody();

	}

	/** 获得feed列表 tag */
	public static ArrayList<Feed> getFeedTagFeeds(String tag,
			int count,int cursor) throws Exception {

		ArrayList<Feed> list = new ArrayList<Feed>();

		String url = URLConfig.getUrlFeedTagFeeds();

		HashMap<String, Object> param = new HashMap<String, Object>();

		// Both count and cursor follow the positive-only rule; tag is always sent as given.
		param.put("tag", tag);

		if (count > 0) {
			param.put("count", count);
		}

		if (cursor > 0) {
			param.put("cursor", cursor);
		}

		Response<JSONObject> response = HttpClientUtil.get(url, param);

		JSONObject data = response.getBody().getJSONObject("data");

		JSONArray feed_data = data.getJSONArray("data");
		int size = feed_data.length();

		for (int i = 0; i < size; i++) {
			JSONObject itemJsonObject = feed_data.getJSONObject(i);
			//返回数据 json: {"id": 1, "feed": FEED 详细信息}
                int cursor_position = itemJsonObject.optInt("id");

			JSONObject feedObj = itemJsonObject.getJSONObject("feed");
			// Same type-1 filter and cursor copy as downloadUserFeed2, without has_next.
			if (feedObj.optInt("type") == 1) {
				feedObj.getJSONObject("content").put("cursor", cursor_position);
				list.add(new Feed(feedObj));
			}
		}
		return list;

	}

	/** 删除评论 */
	public static void feedCmtDelete(int cmt_id) throws Exception {
		String url = URLConfig.getUrlFeedCmtDelete();

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("cmt_id", cmt_id + "");

		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();

	}

	/** 提交举报 */
	public static void feedReportCreate(String target, int id, int type,
			String content) throws Exception {
		String url = URLConfig.getUrlFeedReportCreate();

		HashMap<String, Object> param = new HashMap<String, Object>();

		// All four values are sent as given; target and type are whatever the caller chooses, with
		// no checking here.
		param.put("target", target);
		param.put("id", id);
		param.put("type", type);
		param.put("content", content);

		Response<JSONObject> response = HttpClientUtil.post(url, param);

		JSONObject body = response.getBody();

	}


	/** 批量获取Feed评论 */
	public static ArrayList<FeedReplyComment> getFeedCmtList(int feed_id,int count, int cursor) throws Exception {

		ArrayList<FeedReplyComment> list = new ArrayList<FeedReplyComment>();

		String url = URLConfig.getUrlFeedCmtList();

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("feed_id", feed_id);

		if (count > 0) {
			param.put("count", count);
		}

		if (cursor > 0) {
			param.put("cursor", cursor);
		}

		Response<JSONObject> response = HttpClientUtil.get(url, param);

		// has_next is read once per page and stored on every comment as a boolean, true only when
		// the value is exactly 1.
		JSONObject data_obj = response.getBody().getJSONObject("data");

        int has_next = data_obj.optInt("has_next");
		JSONArray data_array = data_obj.getJSONArray("data");

		int size = data_array.length();

		for (int i = 0; i < size; i++) {
			JSONObject item = data_array.getJSONObject(i);

			FeedReplyComment comment = new FeedReplyComment();

            // Each comment gets a fresh Feed holding only feed_id and a fresh User holding uid,
            // avatar, nickname and is_coach.
            Feed feed = new Feed();
            User user = new User();
            comment.setUser(user);
            comment.setFeed(feed);
            comment.setHas_next(has_next == 1);

            int id = item.optInt("id");
			int uid = item.optInt("uid");
			int _feed_id = item.optInt("feed_id");
			// The comment text and the optional reply_to block sit inside "content", while times
			// and ids sit on the item itself.
			JSONObject contentObj= item.optJSONObject("content");
            String text = contentObj.optString("text");
			String updated_time = item.optString("updated_time");
			String created_time = item.optString("created_time");

            JSONObject userObj = item.optJSONObject("user");
			String avatar = userObj.optString("avatar");
            String nickname = userObj.optString("nickname");
			int is_coach = userObj.optInt("is_coach");

			JSONObject replyToObj= contentObj.optJSONObject("reply_to");
			// reply_to is present only on replies; without it the reply fields keep their
			// defaults.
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

	/** 上传文件 **/
	public static void submitFile(final String file_path, final String type,final OnComplete onComplete) {
		// Starts an upload with no Qiniu UploadOptions.
		submitFile(file_path,type,onComplete,null);
	}
	/** 上传文件 **/
	public static void submitFile(final String file_path, final String type,final OnComplete onComplete,final UploadOptions uploadOptions) {

		String url = "file/upload/key";

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", type);
		File file = new File(file_path.replaceFirst("file://", ""));
		param.put("file_size", file.length());
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding only the bounds reads the image size without loading pixels into memory.
			options.inJustDecodeBounds = true;
			FileInputStream inputStream = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(inputStream,null, options);
			} finally {
				inputStream.close();
			}
			int width = options.outWidth;
			int height = options.outHeight;
			param.put("width", width);
			param.put("height", height);


			// A caller-supplied obj is kept; otherwise the request map, with type, size and
			// dimensions, becomes obj so the callback can see them.
			if(onComplete != null && onComplete.obj == null){
				onComplete.obj = param;
			}

			// Asks the server for an upload token and file key; the actual transfer begins only in
			// onSuccess.
			MyAsyncHttpClient.post(url, param, new BaseAHRHandler() {
				@Override
				public void onFailure(final int code) {
					if(onComplete != null){
						onComplete.fail();
					}
				}

				@Override
				public void onExcepton(String data) {
					super.onExcepton(data);
					if(onComplete != null){
						onComplete.fail();
					}
				}

				@Override
				public void onSuccess(String data) {
					try {
						JSONObject dataObj = new JSONObject(data)
								.getJSONObject("data");
						String token = dataObj.optString("token");
						String file_key = dataObj.optString("file_key");



						if(onComplete != null){
							// Adds token and file_key to obj: a new map if obj is still null, the
							// existing map if obj is a HashMap, and nothing for any other type.
							if(onComplete.obj == null){
								HashMap<String, Object> param = new HashMap<String, Object>();
								param.put("token",token);
								param.put("file_key",file_key);
								onComplete.obj = param;
							}else{
								if(onComplete.obj instanceof HashMap){
									HashMap<String, Object> map = (HashMap) onComplete.obj;
									map.put("token",token);
									map.put("file_key",file_key);
								}
							}
						}
						// Chains to the five-argument overload with the original path, so the
						// step-one request must succeed before any bytes are sent.
						submitFile(file_path,file_key, token, onComplete,uploadOptions);
					} catch (Exception e) {
						if(onComplete != null){
							onComplete.fail();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if(onComplete != null){
				onComplete.fail();
			}
		}
	}


	/** 用获取到的 file_key 和 token 上传文件 */
	public static void submitFile(String file_path,String file_key, String token,final OnComplete onComplete,final UploadOptions uploadOptions) throws Exception {

		if(onComplete != null){
			// beforeUpload runs before any Qiniu object is made, so the UI can show progress even
			// if setup later throws.
			onComplete.beforeUpload();
		}

		// The recorder keeps upload progress under the app's base path, so an interrupted upload
		// of the same file can resume.
		Recorder recorder = new FileRecorder(Config.getBasePath().getCanonicalPath());
		KeyGenerator keyGen = new KeyGenerator() {
			public String gen(String key, File file) {

				// The record key joins the upload key and the reversed absolute path, e.g. key "k"
				// and "/a/b.jpg" give "k_._gpj.b/a/", so one key used for different files gets
				// separate records.
				return key + "_._"+ new StringBuffer(file.getAbsolutePath()).reverse();
			}
		};
		//默认config
		UploadManager uploadManager = new UploadManager(recorder,keyGen);

		String file = file_path.replaceAll("^file://","");

		//判断文件地址中是否包含汉字，有则尝试解码
		String uri;
		// URL decoding applies only when the path contains at least one character in the given
		// range; other paths are used unchanged.
		if(file.matches("^.*[\u4e00-\u9fa5]+.*+$")){
			uri = Uri.decode(file);
		}else{
			uri = file;
		}

		uploadManager.put(uri, file_key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// Success hands the stored key to onComplete; an exception thrown by success is
				// caught and turned into fail.
				if (info.isOK()) {
					try {

						if(onComplete != null){
							onComplete.success(key);
						}
					} catch (Exception e) {

						if(onComplete != null){
							onComplete.fail();
						}
					}
				} else {

					if(onComplete != null){
						onComplete.fail();
					}
				}

			}
		}, uploadOptions);

	}
	/** 获取话题feed */
	public static ArrayList<PostListEntity.PostEntity.Entity> getClanFeed(String url,HashMap<String, Object> param) throws Exception {

		// Shared by the clan list calls: the whole body is mapped by Gson onto PostListEntity and
		// the inner data list is returned.
		Response<JSONObject> response = HttpClientUtil.get(url, param);
		JSONObject data_obj = response.getBody();

		Gson gson = IgniteApplication.getGson();
		PostListEntity postList = gson.fromJson(data_obj.toString(), PostListEntity.class);

		// Throws if the body lacks the data object, since postList.data would be null.
		return postList.data.data;


	}

	/** 获取话题 关注 */
	public static ArrayList<PostListEntity.PostEntity.Entity> getClanFeedFocused(int count, int page) throws Exception {

		String url = URLConfig.getClanFeedFocused();
		HashMap<String, Object> param = new HashMap<String, Object>();
		if(count > 0){
			param.put("count", count);
		}

		// page is always sent, even 0; count only when positive.
		param.put("page", page);
		return getClanFeed(url,param);

	}
	/** 获取话题 我的 */
	public static ArrayList<PostListEntity.PostEntity.Entity> getClanFeedMy(int count, int page) throws Exception {
		String url = URLConfig.getClanFeedMy();
		HashMap<String, Object> param = new HashMap<String, Object>();
		if(count > 0){
			param.put("count", count);
		}

		param.put("page", page);
		return getClanFeed(url,param);

    }

	/** 获取成员列表 */
	public static ArrayList<ClanMembersEntity.Member> getClanMembers(int clan_id,int page,int count) throws Exception {
		String url = URLConfig.getClanMembers();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Unlike the other list calls, page and count are always sent, including non-positive
		// values.
		param.put("clan_id", clan_id);
		param.put("page", page);
		param.put("count", count);

		Response<JSONObject> response = HttpClientUtil.get(url, param);
		JSONObject data_obj = response.getBody();

		Gson gson = IgniteApplication.getGson();
		// The member list is read from the top-level data field of the parsed body.
		ClanMembersEntity list = gson.fromJson(data_obj.toString(), ClanMembersEntity.class);

		return list.data;
	}



}
