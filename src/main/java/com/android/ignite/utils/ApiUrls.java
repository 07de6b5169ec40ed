/*
 * Builds every server URL at the moment it is asked for. getApiHost resolves the host, api appends
 * the version path and an endpoint path, and file builds processing URLs on the bare host. The
 * upload methods derive the Qiniu zone and proxy from that same host. Nothing is cached, so a
 * changed preference or a setDevMode call takes effect on the next URL built. With no host
 * configured, the strings start at the version path, such as "v1/feed/create".
 */
package com.android.ignite.utils;

import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.Proxy;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

/**
 * 服务器接口地址
 * <p>
 * No address is written here: the host comes from a setting, the preference "API_HOST" (or
 * "API_HOST_DEV" in dev mode, see {@link #setDevMode(boolean)}) of the "ran" preferences, read
 * through {@link PrefUtils}; when it is not set, from the Java system property "ignite.api.host"
 * (dev mode: "ignite.api.host.dev" first). The host is like "http://127.0.0.1:8080/".
 * Endpoint URL = host + version path ("v1/") + relative path (module/resource/action).
 * Files (images, video frames) are served by the same host under "files/" + key.
 */
public class ApiUrls {

    public static final String API_HOST = "API_HOST";

    public static final String API_HOST_DEV = "API_HOST_DEV";

    /**
     * Used when no preference is set. In dev mode it is only reached after API_HOST_DEV_PROPERTY
     * is also empty.
     */
    public static final String API_HOST_PROPERTY = "ignite.api.host";

    public static final String API_HOST_DEV_PROPERTY = "ignite.api.host.dev";

    /**
     * This has a trailing slash and no leading one, which fits the host's trailing slash and the
     * endpoint paths, which never start with "/".
     */
    private static final String API_VERSION_PATH = "v1/";

    /**
     * The files path sits directly under the host, beside the version path rather than under it.
     */
    private static final String FILES_PATH = "files/";

    /**
     * getApiHost reads this on every call, so flipping it redirects every URL built afterwards.
     */
    private static boolean devMode = false;

    /**
     * true: the dev environment's host setting (API_HOST_DEV) is used.
     */
    public static void setDevMode(boolean dev) {
        devMode = dev;
    }

    /**
     * The host from the setting, ending with "/"; "" when nothing is set.
     */
    public static String getApiHost() {
        // Lookup order: the preference (the dev key or the normal key), then, in dev mode only,
        // the dev property, then the normal property, and finally "". In dev mode the normal
        // preference is never read.
        String host = null;
        IgniteApplication app = IgniteApplication.getInstance();
        // Preferences are consulted only when the application instance and its context exist.
        // Otherwise only the system properties count.
        if (app != null && app.getContext() != null) {
            host = PrefUtils.getFromPrefs(app, devMode ? API_HOST_DEV : API_HOST, null);
        }
        // An empty or missing dev preference falls back to the dev property. If that is empty too,
        // the lookup goes on to the normal property below.
        if (TextUtils.isEmpty(host) && devMode) {
            host = System.getProperty(API_HOST_DEV_PROPERTY);
        }
        if (TextUtils.isEmpty(host)) {
            // The "" default keeps host non-null, so the length check below always has a string to
            // test.
            host = System.getProperty(API_HOST_PROPERTY, "");
        }
        if (host.length() > 0 && !host.endsWith("/")) {
            host = host + "/";
        }
        return host;
    }

    public static String getApiVersionPath() {
        return API_VERSION_PATH;
    }

    public static String getApiBaseUrl() {
        return getApiHost() + getApiVersionPath();
    }

    private static String api(String path) {
        // path must not start with "/", or the URL gets a double slash. For example,
        // api("feed/create") gives host + "v1/feed/create".
        return getApiBaseUrl() + path;
    }

    // ---- 文件（图片、视频截图）----

    /**
     * host + "files/" + key + "?" + processing + "&w=..&h=..": the stored file of that key, with
     * the processing the caller wants (scaled image, thumbnail, cover crop, centre crop, video frame).
     */
    private static String file(String key, String processing, int width, int height) {
        // For example, key "abc" with "mode=crop" at 200 by 100 gives host +
        // "files/abc?mode=crop&w=200&h=100". The key and the sizes are appended exactly as given.
        return getApiHost() + FILES_PATH + key + "?" + processing + "&w=" + width + "&h=" + height;
    }

    /** 图片（头像等），按宽高缩放 */
    public static String getImageUrl(String key, int width, int height) {
        return file(key, "mode=scale", width, height);
    }

    /** 缩略图 */
    public static String getThumbnailUrl(String key, int width, int height) {
        return file(key, "mode=thumbnail", width, height);
    }

    /** 封面图（课程、店铺等），填满宽高 */
    public static String getCoverImageUrl(String key, int width, int height) {
        return file(key, "mode=cover", width, height);
    }

    /** 居中裁剪图 */
    public static String getCroppedImageUrl(String key, int width, int height) {
        return file(key, "mode=crop", width, height);
    }

    /** 视频截图 */
    public static String getVideoFrameUrl(String key, int width, int height) {
        return file(key, "mode=frame", width, height);
    }

    /** 动态图片 */
    public static String getFeedImageUrl(String key, int width, int height) {
        return file(key, "mode=feed", width, height);
    }

    // ---- 文件上传（七牛）----

    /**
     * The up host of the Qiniu uploads: the host of the same setting, without the trailing "/"
     * (the form upload is a POST to the host itself).
     */
    public static String getUploadHost() {
        String host = getApiHost();
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /** The Qiniu zone whose up host (and backup up host) is {@link #getUploadHost()}. */
    public static Zone getUploadZone() {
        // The same address is passed as both the main and the backup up host, so uploads always go
        // to the configured host.
        ServiceAddress up = new ServiceAddress(getUploadHost());
        return new Zone(up, up);
    }

    /**
     * The upload configuration of {@link #getUploadZone()}. The SDK makes the resumable upload's last
     * request (mkfile) from the up host's scheme and name alone, without its port: an up host off the
     * default port is also the uploads' HTTP proxy, so that each request reaches it.
     */
    public static Configuration.Builder getUploadConfig() {
        URI up = URI.create(getUploadHost());
        return new Configuration.Builder().zone(getUploadZone())
                .proxy(up.getPort() < 0 ? null : new Proxy(up.getHost(), up.getPort(), "", ""));
    }

    // ---- 账户、登录 ----

    public static String getOauthTokenUrl() {
        return api("oauth/token");
    }

    /** 微信授权码换 access_token（回复没有 code/msg/data 外层） */
    public static String getWeixinAccessTokenUrl(String code) {
        // The code goes into the query string as given, so "x1" yields host +
        // "v1/oauth/weixin/access_token?code=x1".
        return api("oauth/weixin/access_token?code=" + code);
    }

    public static String getSmsCaptchaUrl() {
        return api("user/sms_captcha");
    }

    public static String getCreateUserUrl() {
        return api("user/create");
    }

    public static String getResetPasswordUrl() {
        return api("user/reset_password");
    }

    public static String getBindLoginMobileUrl() {
        return api("user/bind_mobile");
    }

    public static String getChangeMobileUrl() {
        return api("user/change_mobile");
    }

    public static String getPasswordUrl() {
        return api("user/change_password");
    }

    public static String getLogoutUrl() {
        return api("user/logout");
    }

    // ---- 用户、关系 ----

    /** + "/" + uid */
    public static String getUserUrl() {
        return api("user");
    }

    /** + "/" + uid */
    public static String getUserCountsUrl() {
        return api("user/counts");
    }

    public static String getUserInfoUpdateUrl() {
        return api("user/info_update");
    }

    public static String getBalanceUrl() {
        return api("user/balance");
    }

    public static String getCreateFriendshipUrl() {
        return api("friendships/create");
    }

    public static String getDestroyFriendshipUrl() {
        return api("friendships/destory");
    }

    /** + "/" + uid */
    public static String getFansUrl() {
        return api("friendships/fans");
    }

    /** + "/" + uid */
    public static String getFriendsUrl() {
        return api("friendships/friends");
    }

    public static String getSearchUserUrl() {
        return api("search/user");
    }

    public static String getSuggestListUrl() {
        return api("suggest/list");
    }

    // ---- 动态 ----

    public static String getFeedListUrl() {
        // This always returns the hot list path; no other feed list variant is built in this
        // class.
        return api("feed/list/hot");
    }

    public static String getUserFeedsUrl() {
        // No user id is part of this path; the string ends at "feeds".
        return api("feed/user/feeds");
    }

    public static String getTagFeedsUrl() {
        return api("feed/tag/feeds");
    }

    /** + feedId (ends with "/") */
    public static String getFeedDetailUrl() {
        // Because the path ends with "/", the feed id is appended directly, giving host +
        // "v1/feed/" + feedId.
        return api("feed/");
    }

    public static String getUrlFeedCreate() {
        return api("feed/create");
    }

    public static String getDeleteFeedUrl() {
        return api("feed/delete");
    }

    public static String getFavourFeedUrl() {
        return api("feed/fav/create");
    }

    public static String getUnfavourFeedUrl() {
        return api("feed/fav/destory");
    }

    /** + "/" + feedId */
    public static String getFeedUsersUrl() {
        return api("feed/fav/users");
    }

    public static String getFeedCommentsUrl() {
        return api("feed/cmt/list");
    }

    public static String getAddFeedCommentUrl() {
        return api("feed/cmt/create");
    }

    public static String getDeleteCommentUrl() {
        return api("feed/cmt/delete");
    }

    public static String getReportUrl() {
        return api("feed/report/create");
    }

    public static String getUrlFileUploadKey() {
        // This is the endpoint path for requesting an upload key. The actual upload goes to
        // getUploadHost, not to this base URL.
        return api("file/upload/key");
    }

    // ---- 部落 ----

    public static String getClanMembers() {
        return api("clan/clan/members");
    }

    public static String getClanFeedTimeline() {
        return api("clan/feed/timeline");
    }

    public static String getClanFeedFocused() {
        return api("clan/feed/focused");
    }

    public static String getClanFeedMy() {
        return api("clan/feed/my");
    }

    // ---- 消息 ----

    public static String getMyMessagesUrl() {
        return api("message/message/my");
    }

    public static String getNoticeNumberUrl() {
        return api("message/noticenumber");
    }

    // ---- 卡路里 ----

    /** 饮食/喝水记录 */
    public static String getAddCalorieRecordUrl() {
        // Both diet and water entries are posted to this one diet path.
        return api("diet/add");
    }

    public static String getUrlDietDaily() {
        return api("diet/daily");
    }

    public static String getUrlDietDelete() {
        return api("diet/delete");
    }

    public static String getUrlExerciseAdd() {
        return api("exercise/add");
    }

    /** 运动记录 */
    public static String getCalorieRecordsUrl() {
        // Despite its name, this method returns the exercise daily path. Diet records are read
        // through getUrlDietDaily.
        return api("exercise/daily");
    }

    /** 删除运动记录 */
    public static String getDeleteCalorieRecordUrl() {
        // This deletes through the exercise path. Diet entries are removed through
        // getUrlDietDelete.
        return api("exercise/delete");
    }

    public static String getUrlSearchCommonFood() {
        return api("search/common_food");
    }

    public static String getUrlSearchFood() {
        return api("search/food");
    }

    public static String getUrlSearchCommonExercise() {
        return api("search/common_exercise");
    }

    public static String getUrlSearchExercise() {
        return api("search/exercise");
    }

    // ---- 城市、课程 ----

    public static String getLocateCityUrl() {
        return api("trade/area/get_city_by_coordinates");
    }

    public static String getCityAreasUrl() {
        return api("trade/city/areas");
    }

    public static String getCourseDetailUrl() {
        return api("trade/class/detail");
    }

    // ---- 约课、订单 ----

    public static String getAppointPrecheckUrl() {
        return api("trade/appoint/precheck");
    }

    public static String createAppointUrl() {
        // Like the other builders, this only returns a URL string despite its verb-like name; no
        // request is made here.
        return api("trade/appoint/create");
    }

    public static String cancelAppointUrl() {
        // This only returns the cancel path; the appointment to cancel is not part of the string.
        return api("trade/appoint/cancel");
    }

    public static String getAppointDetailUrl() {
        return api("trade/appoint/detail");
    }

    public static String getUrlTradeAppoint() {
        return api("trade/appoint/query");
    }

    /** + "/" + orderId */
    public static String cancelOrderUrl() {
        // The order id is appended after a "/" by the caller, since the path has no trailing
        // slash.
        return api("trade/order/cancel");
    }

    public static String getUrlTradeOrderCreate() {
        return api("trade/order/create");
    }

    public static String getUrlOrderRenewQuery() {
        return api("trade/order/renew_query");
    }

    public static String getCourseCommentsUrl() {
        return api("trade/dianping/query");
    }

    public static String getDianpingReviewUrl() {
        return api("trade/dianping/review");
    }

    // ---- 优惠券、红包、钱包 ----

    public static String getCouponListUrl() {
        return api("trade/coupon/list");
    }

    public static String getEnvelopeUrl() {
        return api("trade/envelope/get");
    }

    public static String getSharedEnvelopeUrl() {
        return api("trade/envelope/shared");
    }

    public static String shareEnvelopeUrl() {
        // This returns a path only, like the getters around it, even though its name reads as an
        // action.
        return api("trade/envelope/share");
    }

    public static String getCashcardLogsUrl() {
        // This is the last endpoint in the class. Like every other one, it is rebuilt from the
        // current host each time it is called.
        return api("trade/cashcard/logs");
    }
}
