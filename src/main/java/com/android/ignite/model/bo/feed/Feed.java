/*
 * Turns one feed entry from the server JSON into a model that list views and actions read and
 * update. The JSON constructor reads the top-level counts and status first, then the "content"
 * object. By type, it collects images into one FeedCommentImage or videos into VideoEntity
 * objects, and finally it reads the author, the latest comments and the latest likers.
 * getFeedCommentBar and getFeedFollowUser build their helper items lazily on first call and cache
 * them, and the follow-user item shares this feed's newest_fav list. Like state lives in
 * fav_status and fav_count, which setLike, the indexed addNewest_fav and removeNewest_fav change.
 */
package com.android.ignite.model.bo.feed;

import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.UserSession;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed implements IFeed {

    /**
     * Paging values copied from the content object; has_next stays an int rather than a boolean.
     */
    private int cursor;
    private int has_next;
    private int feed_id;
    private int uid;
    private int image_count;
    private int cmt_count;
    private int fav_count;
    /**
     * A value of 1 means the current user liked the feed (read by isLike). The constructor also
     * forces 1 when that user appears among the latest likers.
     */
    private int fav_status;
    /**
     * A value of 1 means collected; isCollect reads it and setCollect writes it.
     */
    private int collect_status;
    private int tag_count;
    private int follow_status;
    /**
     * Selects the media branch the constructor parses: FEED_TYPE_1 for images, FEED_TYPE_2 for
     * videos, 11 for a titled image set.
     */
    private int type;
    private String comment;
    private String created_time;
    private String updated_time;
    /**
     * Filled only for type 11 feeds and stays null otherwise.
     */
    public String title;
    public String sharelink;
    /**
     * Plain strings from content.tags; reading stops at the first failure, so the list may be
     * empty or partial.
     */
    public ArrayList<String> tags = new ArrayList<>();

    /**
     * The whole feed object given to the JSON constructor, kept for toJSONString; it stays null
     * for feeds made with the no-arg constructor.
     */
    public JSONObject jsonObject = null;

    /**
     * 视频：type值为2，图片：type值为1
     */
    public static final int FEED_TYPE_1 = 1;
    public static final int FEED_TYPE_2 = 2;


    /**
     * Filled only for FEED_TYPE_2 feeds.
     */
    public ArrayList<VideoEntity> videos = new ArrayList<>();
    /**
     * Image groups of this feed; the constructor adds exactly one for types 1 and 11.
     */
    private ArrayList<FeedCommentImage> hotCommentImages = new ArrayList<>();

    /**
     * Latest likers shown with the feed; the FeedFollowUser from getFeedFollowUser holds this same
     * list object.
     */
    private ArrayList<User> newest_fav = new ArrayList<>();
    private ArrayList<FeedReplyComment> newest_cmt = new ArrayList<>();
    public int viewType = 0;

    private User user;

    /**
     * Plain flags changed only by their setters. The constructor fills follow_status and
     * fav_status instead, so isFollow and isFavorite don't reflect server data.
     */
    private boolean favorite;
    private boolean follow;
    private boolean report;

    private FeedCommentText feedCommentText;
    /**
     * Cached by getFeedCommentBar after its first call.
     */
    private FeedCommentBar feedCommentBar;
    /**
     * Cached by getFeedFollowUser after its first call.
     */
    private FeedFollowUser feedFollowUser;
    private ArrayList<FeedCommentImage> feedCommentImages;

    public static final int FAVORITE = 33000;    //点赞
    public static final int FOLLOW = 55000;      //关注
    public static final int REPORT = 66000;      //举报
    public static final int MORE = 77001;        //更多
    public static final int COLLECT = 400004;    //收藏
    public static final int DESTORY = 500005;    //删除
    public static final int FEED_DETAIL = 300003; //　view_feed_detail
    public static final int PROFILE = 100001;    //view_profile
    public static final int SHARE = 44000;      //分享
    public static final int LIKE = 11000;        //like 数列表
    public static final int COMMENT = 22001;     //comment列表
    public static final int USERS_LIST = 200001;

    public static final String REPORT_TAGERT_CMT = "cmt";//举报评论
    public static final String REPORT_TAGERT_USER = "user";//举报用户
    public static final String REPORT_TAGERT_FEED = "feed";//举报动态

    public static final int REPORT_TYPE_0 = 0;
    public static final int REPORT_TYPE_1 = 1;
    public static final int REPORT_TYPE_2 = 2;
    public static final int REPORT_TYPE_3 = 3;
    public static final int REPORT_TYPE_4 = 4;
    public static final int REPORT_TYPE_5 = 5;
    public static final int REPORT_TYPE_6 = 6;
    public static final int REPORT_TYPE_7 = 7;


    /**
     * Leaves every field at its default and jsonObject null, so callers fill the feed through
     * setters.
     */
    public Feed() {
    }



    /**
     * Reads in a fixed order: top-level values, then content, then media by type, then tags,
     * author, latest comments and latest likers. fav_status is stored before the likers loop so
     * that loop can override it.
     */
    public Feed(JSONObject object) {
        jsonObject = object;
        // These locals shadow the fields of the same name and are stored through the setters
        // further down.
        int feed_id = object.optInt("id");
        int type = object.optInt("type");
        int image_count = object.optInt("image_count");
        int fav_status = object.optInt("fav_status");
        int collect_status = object.optInt("collect_status");
        int fav_count = object.optInt("fav_count");
        int tag_count = object.optInt("tag_count");
        sharelink = object.optString("sharelink");

        // This local shadows the jsonObject field, so from here on it means the content object
        // while the field keeps the whole feed; content is dereferenced right away and must be
        // present.
        JSONObject jsonObject = object.optJSONObject("content");
        int cursor = jsonObject.optInt("cursor");
        int hasNext = jsonObject.optInt("has_next");
        String comment = jsonObject.optString("text");

        //类型为图片
        if (type == FEED_TYPE_1) {
            // Image objects are copied unchanged into imagesLink. tagsArr ends as the tags of the
            // last image that had any, e.g. images [A with t1, B without, C with t2] give t2, and
            // it stays empty if no image had tags.
            JSONArray iamgesArr = jsonObject.optJSONArray("images");
            JSONArray imagesLink = new JSONArray();
            JSONArray tagsArr = new JSONArray();

            if(iamgesArr != null) {
                try {
                    for (int i = 0, size = iamgesArr.length(); i < size; i++) {
                        // getJSONObject throws on a non-object element; the catch then ends the
                        // loop and keeps the images copied so far.
                        JSONObject image = iamgesArr.getJSONObject(i);
                        // 没有tags时沿用上一张图片的tags
                        JSONArray imageTags = image.optJSONArray("tags");
                        if(imageTags != null) {
                            tagsArr = imageTags;
                        }
                        imagesLink.put(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (imagesLink != null) {
                // The group is built even when content has no images, in which case it holds an
                // empty array.
                FeedCommentImage feedCommentImage = new FeedCommentImage(this);
                feedCommentImage.setImages(imagesLink, tagsArr);
                addFeedCommentImages(feedCommentImage);
            }
        }

        //类型为视频
        else if (type == FEED_TYPE_2) {
            // Each entry's JSON text is turned into a VideoEntity through JsonUtils.fromJson; for
            // this type, content must contain a videos array.
            JSONArray videosArr = jsonObject.optJSONArray("videos");
            for (int i = 0; i < videosArr.length(); i++) {
                JSONObject itemJson = videosArr.optJSONObject(i);
                VideoEntity itemVideo = JsonUtils.fromJson(itemJson.toString(), VideoEntity.class);
                videos.add(itemVideo);
            }
        }
        //类型为11：图集，带title
        else if (type == 11) {
            // Same image handling as type 1, plus the title taken from content.
            this.title = jsonObject.optString("title");
            JSONArray iamgesArr = jsonObject.optJSONArray("images");
            JSONArray imagesLink = new JSONArray();
            JSONArray tagsArr = new JSONArray();

            if(iamgesArr != null) {
                try {
                    for (int i = 0, size = iamgesArr.length(); i < size; i++) {
                        JSONObject image = iamgesArr.getJSONObject(i);
                        // 没有tags时沿用上一张图片的tags
                        JSONArray imageTags = image.optJSONArray("tags");
                        if(imageTags != null) {
                            tagsArr = imageTags;
                        }
                        imagesLink.put(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (imagesLink != null) {
                FeedCommentImage feedCommentImage = new FeedCommentImage(this);
                feedCommentImage.setImages(imagesLink, tagsArr);
                addFeedCommentImages(feedCommentImage);
            }
        }
        try {
            // getJSONArray throws when content has no tags array; the catch keeps whatever was
            // collected, so a missing key just leaves tags empty.
            org.json.JSONArray jsonArray1=jsonObject.getJSONArray("tags");
            for(int i=0;i<jsonArray1.length();i++){
                tags.add(jsonArray1.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both lists are optional, and each loop below runs only when its list is present.
        JSONArray newestCmtArr = jsonObject.optJSONArray("newest_cmt");
        JSONArray newestFavArr = jsonObject.optJSONArray("newest_fav");
        // The author comes from the top-level user object, which must be present.
        JSONObject userJson = object.optJSONObject("user");
        final int uid = userJson.optInt("uid");
        final String avatar = userJson.optString("avatar");
        final String nickname = userJson.optString("nickname");
        final int is_coach = userJson.optInt("is_coach");
        final int is_expert = userJson.optInt("is_expert");
        final String updatedTime = object.optString("updated_time");
        final String createdTime = object.optString("created_time");
        final int follow_status = object.optInt("follow_status");
        final int cmt_count = object.optInt("cmt_count");

        // The author's uid also goes into setUid below, so getUid and getUser().getUid() agree.
        final User u = new User();
        u.setUid(uid);
        u.setAvatar(avatar);
        u.setNickname(nickname);
        u.is_coach = is_coach;
        u.is_expert = is_expert;

        // fav_status is stored here before the likers loop, which may raise it to 1.
        setFollow_status(follow_status);
        setUser(u);
        setCursor(cursor);
        setHas_next(hasNext);
        setFeed_id(feed_id);
        setUid(uid);
        setType(type);
        setComment(comment);
        setImage_count(image_count);
        setFav_count(fav_count);
        setFav_status(fav_status);
        setCollect_status(collect_status);
        setTag_count(tag_count);
        setUpdated_time(updatedTime);
        setCreated_time(createdTime);
        setCmt_count(cmt_count);
        if (newestCmtArr != null) {
            User user;
            // For each comment, the uid comes from the comment object itself, while avatar, name
            // and badge flags come from its nested user object; cmt_id and text fill the
            // FeedReplyComment.
            for (int i = 0, size = newestCmtArr.length(); i < size; i++) {
                JSONObject itemJsonObject1 = newestCmtArr.optJSONObject(i);
                JSONObject itemUserJson = itemJsonObject1.optJSONObject("user");

                final int itemUid = itemJsonObject1.optInt("uid");

                final String itemAvatar = itemUserJson.optString("avatar");
                final String itemNickname = itemUserJson.optString("nickname");
                final int itemIsCoach = itemUserJson.optInt("is_coach");
                final int itemIsExpert = itemUserJson.optInt("is_expert");
                final int itemId = itemJsonObject1.optInt("cmt_id");
                final String itemComment = itemJsonObject1.optString("text");

                user = new User();
                user.setUid(itemUid);
                user.setNickname(itemNickname);
                user.setAvatar(itemAvatar);
                user.is_coach = itemIsCoach;
                user.is_expert = itemIsExpert;

                FeedReplyComment feedReplyComment = new FeedReplyComment();
                feedReplyComment.setUser(user);
                feedReplyComment.setId(itemId);
                feedReplyComment.setText(itemComment);

                // Appends, so newest_cmt keeps the server order.
                addHotReplyComment(feedReplyComment);
            }
        }

        if (newestFavArr != null) {
            User user;
            for (int i = 0, size = newestFavArr.length(); i < size; i++) {
                JSONObject itemJsonObject2 = newestFavArr.optJSONObject(i);
                final String itemAvatar = itemJsonObject2.optString("avatar");
                final int itemUid = itemJsonObject2.optInt("uid");
                final int itemIsCoach = itemJsonObject2.optInt("is_coach");
                final int itemIsExpert = itemJsonObject2.optInt("is_expert");
                // If the signed-in user is among the latest likers, the feed counts as liked even
                // when the server sent fav_status 0.
                if (itemUid == UserSession.getUserId()) {
                    setFav_status(1);
                }
                final String itemNickname = itemJsonObject2.optString("nickname");
                user = new User();
                user.setAvatar(itemAvatar);
                user.setUid(itemUid);
                user.setNickname(itemNickname);
                user.is_coach = itemIsCoach;
                user.is_expert = itemIsExpert;
                // Uses the add overload without an index, which leaves fav_count as the server
                // sent it.
                addNewest_fav(user);
            }
        }


    }

    /**
     * Two feeds are equal when their feed_id values match, whatever else differs; other object
     * types fall back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Feed) {
            return getFeed_id() == ((Feed) obj).getFeed_id();
        } else {
            return super.equals(obj);
        }
    }

    /**
     * 圖片，視頻
     */
    public static class Resolution {
        /**
         * Size of a video as given in its resolution object.
         */
        public int height;
        public int width;
    }

    /**
     * One entry of content.videos, built by JsonUtils.fromJson in the constructor.
     */
    public static class VideoEntity implements Serializable {
        /**
         * 视频名
         */
        public String key;
        public Resolution resolution;
        public int duration;

        public ArrayList<String> thumbs;
    }

    /**
     * Inserts at the given index; ArrayList.add throws IndexOutOfBoundsException when the index
     * lies outside 0..size.
     */
    public void addFeedCommentImages(int location, FeedCommentImage feedCommentImage) {
        this.hotCommentImages.add(location, feedCommentImage);
    }

    public void addFeedCommentImages(FeedCommentImage feedCommentImage) {
        this.hotCommentImages.add(feedCommentImage);
    }

    /**
     * Inserts at the given index, so 0 puts the comment first, ahead of the server-ordered ones.
     */
    public void addHotReplyComment(int location, FeedReplyComment feedReplyComment) {
        this.newest_cmt.add(location, feedReplyComment);
    }

    public void addHotReplyComment(FeedReplyComment feedReplyComment) {
        this.newest_cmt.add(feedReplyComment);
    }

    /**
     * Inserts a liker and increments fav_count, e.g. 4 becomes 5. The overload without an index
     * leaves the count alone, which the constructor relies on.
     */
    public void addNewest_fav(int location, User user) {
        this.newest_fav.add(location, user);
        ++fav_count;
    }

    public void addNewest_fav(User user) {
        this.newest_fav.add(user);
    }

    public int getCmt_count() {
        return cmt_count;
    }

    public int getCollect_status() {
        return collect_status;
    }

    public String getComment() {
        return comment;
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getCursor() {
        return cursor;
    }

    public int getFav_count() {
        return fav_count;
    }

    public int getFav_status() {
        return fav_status;
    }

    @Override
    public Feed getFeed() {
        return this;
    }

    /**
     * Created on first call with the current author and this feed, then reused; a later setUser
     * doesn't reach a bar that already exists.
     */
    public FeedCommentBar getFeedCommentBar() {
        if (feedCommentBar == null) {
            feedCommentBar = new FeedCommentBar();
            feedCommentBar.setUser(getUser());
            feedCommentBar.setFeed(this);
        }
        return feedCommentBar;
    }

    /**
     * Returns the live list, so changes made by callers show up in this feed.
     */
    public ArrayList<FeedCommentImage> getFeedCommentImages() {
        return this.hotCommentImages;
    }

    /**
     * Created on first call around the newest_fav list itself, so likers added or removed through
     * either object appear in both. A later setNewest_fav swaps the feed's list but not the cached
     * one.
     */
    public FeedFollowUser getFeedFollowUser() {
        if (feedFollowUser == null) {

            ArrayList<User> users = getNewest_fav();
            feedFollowUser = new FeedFollowUser(this);
            feedFollowUser.setUsers(users);
        }
        return feedFollowUser;
    }


    public int getFeed_id() {
        return feed_id;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public int getHas_next() {
        return has_next;
    }

    public int getImage_count() {
        return image_count;
    }

    public ArrayList<FeedReplyComment> getNewest_cmt() {
        return newest_cmt;
    }

    public ArrayList<User> getNewest_fav() {
        return newest_fav;
    }

    public int getTag_count() {
        return tag_count;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public User getUser() {
        return user;
    }

    /**
     * True only when collect_status is 1; any other value counts as not collected.
     */
    public boolean isCollect() {
        return getCollect_status() == 1;
    }

    /**
     * Independent of isLike, which reads fav_status.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isLike() {
        return getFav_status() == 1;
    }

    public boolean isReport() {
        return report;
    }

    /**
     * fav_count drops only when List.remove finds an equal user, e.g. 5 becomes 4. Removing a user
     * who isn't in the list leaves the count unchanged.
     */
    public void removeNewest_fav(User user) {
        if (newest_fav.remove(user)) {
            --fav_count;
        }
    }

    public void setCmt_count(int cmt_count) {
        this.cmt_count = cmt_count;
    }

    /**
     * Maps true to 1 and false to 0, the values isCollect checks.
     */
    public void setCollect(boolean collect) {
        setCollect_status(collect ? 1 : 0);

    }

    public void setCollect_status(int collect_status) {
        this.collect_status = collect_status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public void setFav_status(int fav_status) {
        this.fav_status = fav_status;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Replaces the list that getFeedCommentImages returns.
     */
    public void setFeedCommentImages(ArrayList<FeedCommentImage> feedCommentImages) {
        this.hotCommentImages = feedCommentImages;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public void setHas_next(int has_next) {
        this.has_next = has_next;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    /**
     * Changes only fav_status; fav_count and newest_fav are left to the caller.
     */
    public void setLike(boolean like) {
        setFav_status(like ? 1 : 0);
    }

    public void setNewest_cmt(ArrayList<FeedReplyComment> newest_cmt) {
        this.newest_cmt = newest_cmt;
    }

    public void setNewest_fav(ArrayList<User> newest_fav) {
        this.newest_fav = newest_fav;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public void setTag_count(int tag_count) {
        this.tag_count = tag_count;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Serializes the object given to the constructor, not the current field values, so changes
     * made through setters are not included.
     */
    public String toJSONString() {
        return jsonObject.toString();
    }
}
