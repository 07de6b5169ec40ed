/*
 * Static wrappers around the feed HTTP API. Each method builds a parameter map, calls ApiClient
 * (or SignedHttpClient for upload keys), and either turns the JSON body into model objects or
 * ignores it. The list methods unwrap a data.data array whose items carry an outer id, and that id
 * is copied into the feed content as a paging cursor. File upload runs in stages: uploadFile
 * measures the image and requests a key and token, UploadTokenHandler receives them and calls
 * uploadToQiniu, and UploadCompletion reports the result to the caller's UploadCallback. The
 * listener's obj map is shared along that chain and collects both the request fields and the token
 * fields.
 */
package com.android.ignite.api.feed;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.ignite.IgniteApplication;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedReplyComment;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.http.SignedHttpClient;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedService {

    /**
     * 添加评论
     */
    public static int addComment(int feedId, String text, int cmtId) throws JSONException {
        String url = ApiUrls.getAddFeedCommentUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId + "");
        params.put("text", text);
        // A cmtId of 0 marks a top-level comment, so cmt_id is sent only for replies; the same
        // test below picks which analytics event is logged.
        if (cmtId != 0)
            params.put("cmt_id", cmtId);
        JSONObject data = ApiClient.postWithParams(url, params).getBody();
        // The new comment's id is read from the response's data object; a missing data or id
        // throws JSONException before any analytics event is sent.
        data = data.getJSONObject("data");
        int id = data.getInt("id");
        if (cmtId == 0) {
            MobclickAgent.onEvent(IgniteApplication.getInstance(),
                    "um_comment_feed");
        } else {
            MobclickAgent.onEvent(IgniteApplication.getInstance(),
                    "um_reply_feed");
        }

        return id;
    }

    /**
     * 获取Feed
     */
    public static Feed getFeed(int feedId) throws JSONException {
        // The feed id is appended straight to the detail URL rather than sent as a parameter.
        String url = ApiUrls.getFeedDetailUrl() + feedId;
        JSONObject data = ApiClient.getSignedNoParams(url).getBody();
        data = data.getJSONObject("data");
        int type = data.optInt("type");
        return new Feed(data);
    }

    /**
     * 获取个人用户Feed首页
     */
    public static ArrayList<Feed> getFeedList(int count, int cursor) throws JSONException {
        String url = ApiUrls.getFeedListUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // count and cursor are sent only when positive, so passing 0 leaves them out of the query,
        // as for the first page.
        if (count > 0)
            params.put("count", count);
        if (cursor > 0)
            params.put("cursor", cursor);
        // The category filter is always AppUtils.defaultCategoryIds; callers cannot pass their
        // own.
        params.put("types", AppUtils.defaultCategoryIds);
        JSONObject rjson = ApiClient.getSigned(url, params).getBody();
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        JSONObject data = rjson.getJSONObject("data");
        int has_next = data.optInt("has_next");
        JSONArray jarray = data.getJSONArray("data");
        int len = jarray.length();
        // Each array item wraps a feed as {id, feed:{type, content}}. The wrapper id is copied
        // into content as cursor, and the page's has_next is copied there too, so each Feed
        // carries what the caller needs to ask for the next page. For example, an item with id 57
        // yields content.cursor = 57. An item without feed or content throws and aborts the whole
        // page.
        for (int i = 0; i < len; i++) {
            JSONObject json = jarray.getJSONObject(i);
            int f_id = json.optInt("id");
            json = json.getJSONObject("feed");
            int type = json.optInt("type");
            json.getJSONObject("content").put("cursor", f_id);
            json.getJSONObject("content").put("has_next", has_next);
            Feed feed = new Feed(json);
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * 获取个人用户Feed首页
     */
    public static ArrayList<Feed> getUserFeeds(int uid, int count, int page) throws JSONException {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        String url = ApiUrls.getUserFeedsUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (count > 0)
            params.put("count", count);
        // Pages count from 1 here: page 1 or below sends no cursor, and later page numbers are
        // sent under the cursor key. Unlike getFeedList, has_next is not copied into the content.
        if (page > 1)
            params.put("cursor", page);
        params.put("uid", uid);
        JSONObject rjson = ApiClient.getSigned(url, params).getBody();

        JSONObject data = rjson.getJSONObject("data");
        JSONArray jarray = data.getJSONArray("data");
        int len = jarray.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = jarray.getJSONObject(i);
            int f_id = json.optInt("id");
            json = json.getJSONObject("feed");
            json.getJSONObject("content").put("cursor", f_id);
            Feed feed = new Feed(json);
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * 获取tag下面的Feeds
     */
    public static ArrayList<Feed> getFeedsByTag(String tag, int count, int page) throws JSONException {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        String url = ApiUrls.getTagFeedsUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tag", tag);
        if (count > 0)
            params.put("count", count);
        // page is always sent, even when 0 or negative, unlike count.
        params.put("page", page);
        JSONObject rjson = ApiClient.getSigned(url, params).getBody();

        JSONObject data = rjson.getJSONObject("data");
        JSONArray jarray = data.getJSONArray("data");
        int len = jarray.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = jarray.getJSONObject(i);
            int f_id = json.optInt("id");
            json = json.getJSONObject("feed");
            int type = json.optInt("type");
            // Only items whose feed type is 1 or 2 are kept, so the returned list can be shorter
            // than count, or empty, even when the server returned more items.
            if (type == 1 || type == 2) {
                json.getJSONObject("content").put("cursor", f_id);
                Feed feed = new Feed(json);
                feeds.add(feed);
            }
        }
        return feeds;
    }

    /**
     * Posts a report on a target: feedType goes out as target and targetId as id, along with a
     * report type and free text; nothing is returned to the caller.
     */
    public static void submitReport(String feedType, int targetId, int type, String content) {
        String url = ApiUrls.getReportUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("target", feedType);
        params.put("id", targetId);
        params.put("type", type);
        params.put("content", content);
        JSONObject rjson = ApiClient.postWithParams(url, params).getBody();
    }

    /**
     * Overload that passes null options through to the full uploadFile and then to uploadToQiniu.
     */
    public static void uploadFile(String filePath, String fileTpe, UploadCallback listener) {
        uploadFile(filePath, fileTpe, listener, null);
    }

    public static void uploadFile(String filePath, String fileTpe, UploadCallback listener, UploadOptions options) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", fileTpe);
        File file = new File(filePath.replaceFirst("file://", ""));
        params.put("file_size", file.length());

        BitmapFactory.Options opts;
        try {
            opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the header is read to fill outWidth and outHeight,
            // and no bitmap is allocated. For a file that cannot be decoded as an image, both are
            // -1, and those values are still sent.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(file), null, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            params.put("width", width);
            params.put("height", height);

            // The request map becomes listener.obj only if the caller left obj empty.
            // UploadTokenHandler later adds token and file_key to this same map, so the callback
            // can read type, file_size, width, height, token and file_key together.
            if (listener != null && listener.obj == null) {
                listener.obj = params;
            }

            // The key request's outcome goes to UploadTokenHandler, which carries filePath and
            // options forward to uploadToQiniu.
            SignedHttpClient.requestPost("file/upload/key", params,
                    new UploadTokenHandler(listener, filePath, options));

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.fail();
        }
    }

    public static void uploadToQiniu(String filePath, String key, String token, UploadCallback listener, UploadOptions options) throws IOException {
        // beforeUpload fires before the upload manager is built, so it runs even when building the
        // recorder throws; that IOException propagates to the caller, and UploadTokenHandler turns
        // it into fail.
        if (listener != null)
            listener.beforeUpload();
        // 设置分块上传的本地记录
        FileRecorder recorder = new FileRecorder(Config.getBasePath()
                .getCanonicalPath());
        // Progress records are named by FileKeyGenerator from the upload key and the file path, so
        // a retry of the same key and file finds the same record under Config.getBasePath().
        FileKeyGenerator keyGen = new FileKeyGenerator();
        UploadManager uploadManager = new UploadManager(ApiUrls.getUploadConfig().recorder(recorder, keyGen).build());
        String path = filePath.replaceAll("^file://", "");
        if (path.matches("^.*[\u4e00-\u9fa5]+.*+$")) {
            path = Uri.decode(path);
        }
        // UploadCompletion reports to the listener: success with the stored key, or fail.
        uploadManager.put(path, key, token,
                new UploadCompletion(listener), options);
    }

    public static ArrayList<UserItem> getFeedUsers(int feedId, int count, int page) throws JSONException {
        ArrayList<UserItem> users = new ArrayList<UserItem>();
        // The feed id goes both into the URL path and into feed_id; count and cursor are sent as
        // strings, and only when positive.
        String url = ApiUrls.getFeedUsersUrl() + "/" + feedId;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId + "");
        if (count > 0)
            params.put("count", count + "");
        if (page > 0)
            params.put("cursor", page + "");
        JSONObject rjson = ApiClient.getSigned(url, params).getBody();
        JSONObject data = rjson.optJSONObject("data");
        int has_next = data.optInt("has_next");
        // A missing inner data array yields an empty list rather than an exception.
        JSONArray jarray = data.optJSONArray("data");
        if (jarray != null) {
            int len = jarray.length();
            for (int i = 0; i < len; i++) {
                JSONObject json = jarray.getJSONObject(i);
                // The wrapper's id becomes the user item's cursor, and the page's has_next is
                // stored on every item, so the caller can page on from the last item.
                int cursor = json.optInt("id");
                json = json.optJSONObject("user");
                String avatar = json.optString("avatar");
                String nickname = json.optString("nickname");
                String signature = json.optString("signature");
                int follow_status = json.optInt("follow_status");
                int is_coach = json.optInt("is_coach");
                int is_expert = json.optInt("is_expert");
                int uid = json.optInt("uid");

                UserItem user = new UserItem();
                user.setUid(uid);
                user.setHas_next(has_next);
                user.setCursor(cursor);
                user.setAvatar(avatar);
                user.setNickname(nickname);
                user.setSignature(signature);
                user.setFollow_status(follow_status);
                user.is_coach = is_coach;
                user.is_expert = is_expert;
                users.add(user);
            }
        }
        return users;
    }

    public static void favourFeed(int feedId) {
        String url = ApiUrls.getFavourFeedUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId);
        JSONObject data = ApiClient.postWithParams(url, params).getBody();
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_favour_feed");
    }

    public static ArrayList<FeedReplyComment> getFeedComments(int feedId, int count, int cursor) throws JSONException {
        ArrayList<FeedReplyComment> comments = new ArrayList<FeedReplyComment>();
        String url = ApiUrls.getFeedCommentsUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId);
        if (count > 0)
            params.put("count", count);
        if (cursor > 0)
            params.put("cursor", cursor);
        // 排序
        params.put("direction", "ASC");
        JSONObject rjson = ApiClient.getSigned(url, params).getBody();
        JSONObject data = rjson.getJSONObject("data");
        int has_next = data.optInt("has_next");
        JSONArray jarray = data.getJSONArray("data");
        int len = jarray.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = jarray.getJSONObject(i);
            // Each comment gets its own placeholder Feed holding only feed_id, and a User filled
            // from the nested user object; the uid comes from the outer record, not from user.
            FeedReplyComment comment = new FeedReplyComment();
            Feed feed = new Feed();
            User user = new User();
            comment.setUser(user);
            comment.setFeed(feed);
            // has_next of 1 gives true; any other value, including an absent one (0), gives false.
            comment.setHas_next(has_next == 1 ? true : false);
            int id = json.optInt("id");
            int uid = json.optInt("uid");
            int feed_id = json.optInt("feed_id");
            JSONObject jcontent = json.optJSONObject("content");
            String text = jcontent.optString("text");
            String updated_time = json.optString("updated_time");
            String created_time = json.optString("created_time");
            json = json.optJSONObject("user");
            String avatar = json.optString("avatar");
            String nickname = json.optString("nickname");
            int is_coach = json.optInt("is_coach");
            int is_expert = json.optInt("is_expert");

            // reply_to is present only on replies; without it, the reply fields keep their
            // defaults.
            JSONObject reply_to = jcontent.optJSONObject("reply_to");
            if (reply_to != null){
                comment.setReply_to_cmt_id(reply_to.optInt("cmt_id"));
                comment.setReply_to_uid(reply_to.optInt("uid"));
                comment.setReply_to_name(reply_to.optString("name"));
            }
            feed.setFeed_id(feed_id);
            user.setUid(uid);
            user.setAvatar(avatar);
            user.setNickname(nickname);
            user.is_coach = is_coach;
            user.is_expert = is_expert;
            comment.setId(id);
            comment.setText(text);
            comment.setUpdated_time(updated_time);
            comment.setCreated_time(created_time);
            comments.add(comment);
        }
        return comments;
    }

    public static void unfavourFeed(int feedId){
        String url = ApiUrls.getUnfavourFeedUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId);
        JSONObject data = ApiClient.postWithParams(url, params).getBody();
    }

    public static void deleteFeed(int feedId){
        String url = ApiUrls.getDeleteFeedUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feed_id", feedId + "");
        // The two cache entries, keyed FEED_DELETE and FEED_IMAGE_DELETE, are written with the
        // deleted id after the request returns and before the body is read.
        com.android.ignite.goebl.david.Response<JSONObject> response = ApiClient.postWithParams(url, params);
        Config.putCache("FEED_DELETE", feedId);
        Config.putCache("FEED_IMAGE_DELETE", feedId);
        JSONObject data = response.getBody();
    }

    public static void deleteComment(int cmtId) {
        String url = ApiUrls.getDeleteCommentUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // cmt_id is sent as a string, as feed_id is in deleteFeed.
        params.put("cmt_id", cmtId + "");
        JSONObject data = ApiClient.postWithParams(url, params).getBody();
    }
}
