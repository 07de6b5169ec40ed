/*
 * Holds String and int constants, plus one static registry of VideoPlayTextureView instances keyed
 * by a String. The registry is shared process-wide state: callers put views into videos,
 * stopAllExcept pauses every registered view but one, and releaseAllVideo stops, releases and
 * forgets them all. The constants carry no behaviour of their own. Each is compared by exact
 * value, so its text, including its case, is what matters to any code that reads or writes it.
 */
package com.android.ignite.utils;

import com.android.ignite.ui.customView.VideoPlayTextureView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtraUtil {

    /**
     * Each UM_ value is its constant name in lower case, and no two of them share a value.
     */
    public static final String UM_USER_PROFILE = "um_user_profile";
    public static final String UM_MY_PROFILE = "um_my_profile";
    public static final String UM_ADD_FRIENDS = "um_add_friends";
    public static final String UM_ATTENTION_PAGE = "um_attention_page";
    public static final String UM_FANS_PAGE = "um_fans_page";
    public static final String UM_CALORIE_ADD = "um_calorie_add";
    public static final String UM_MAIN_PAGE = "um_main_page";
    public static final String UM_CHAT = "um_chat";
    public static final String UM_FEED_DETAIL = "um_feed_detail";
    public static final String UM_POST_FEED = "um_post_feed";
    public static final String UM_SHARE_FEED = "um_share_feed";
    public static final String UM_FOLLOW = "um_follow";
    public static final String UM_RECOMMEND = "um_recommend";
    public static final String UM_COMMENT_FEED = "um_comment_feed";
    public static final String UM_FAVOUR_FEED = "um_favour_feed";
    public static final String UM_REPLY_FEED = "um_reply_feed";
    public static final String UM_MAIN_ATTENTION = "um_main_attention";
    public static final String UM_MAIN_HOT_FEED = "um_main_hot_feed";
    public static final String UM_MAIN_CALORIE = "um_main_calorie";
    public static final String UM_MAIN_CLAN = "um_main_clan";
    public static final String UM_MAIN_MESSAGE = "um_main_message";
    public static final String UM_MAIN_CHAT_GROUP = "um_main_chat_group";
    public static final String UM_MY_CLAN_FEED = "um_my_clan_feed";
    public static final String UM_CLAN_FEED_DETAIL = "um_clan_feed_detail";
    public static final String UM_POST_CLAN_FEED = "um_post_clan_feed";
    public static final String UM_SHARE_CLAN_FEED = "um_share_clan_feed";
    public static final String UM_COMMENT_CLAN_FEED = "um_comment_clan_feed";
    public static final String UM_REPLY_CLAN_FEED = "um_reply_clan_feed";
    public static final String UM_FAVOUR_CLAN_FEED = "um_favour_clan_feed";
    public static final String UM_CLAN_MAIN_PAGE = "um_clan_main_page";

    public static final String QUERY_PARAM = "query_param";
    public static final String ACTION = "ACTION";
    /**
     * The three TO_FRAGMENT values repeat their constant names exactly.
     */
    public static final String TO_FRAGMENT_HOME = "TO_FRAGMENT_HOME";
    public static final String TO_FRAGMENT_CIRCLE = "TO_FRAGMENT_CIRCLE";
    public static final String TO_FRAGMENT_CALORIE = "TO_FRAGMENT_CALORIE";

    // 推送打开App
    public static final String push_open_app = "push_open_app";
    // 推送打开聊天界面
    public static final String push_open_chat = "push_open_chat";
    // 推送打开课程列表
    public static final String push_open_courselist = "push_open_courselist";
    // 推送打开课程详情
    public static final String push_open_coursedetail = "push_open_coursedetail";
    // 推送打开商场详情
    public static final String push_open_shopdetail = "push_open_shopdetail";
    // 推送打开用户信息
    public static final String push_open_profile = "push_open_profile";
    // 推送打开部落信息
    public static final String push_open_clandetail = "push_open_clandetail";
    // 推送打开动态详情
    public static final String push_open_feeddetail = "push_open_feeddetail";
    // 推送打开网页
    public static final String push_open_webpage = "push_open_webpage";

    /**
     * RIGHT and LEFT are lower case, while most keys below are upper case, so they must be matched
     * exactly as written.
     */
    public static final String RIGHT = "right";
    public static final String LEFT = "left";

    public static final String IS_SHOW = "IS_SHOW";
    public static final String IS_JUMP_TO_USERINFO = "is_jump_to_userinfo";
    // 添加课程
    public static final String ADDCOURSE = "add_course";
    // 部落动态列表刷新
    public static final String CLA_FEED_INFO_REFRESH = "clan_feed_info_refresh";
    // 账号切换
    public static final String CHANGE_PROFILE = "CHANGE_PROFILE";
    // 我的部落
    public static final String MY_TRIBE_REFRESH = "my_tribe_refresh";
    /**
     * This value differs from the one above only by "_list", so the two are separate keys.
     */
    public static final String MY_TRIBE_LIST_REFRESH = "my_tribe_list_refresh";
    // 单条动态信息刷新
    public static final String REFRESH_SINGLE_POST = "refresh_single_post";
    public static final String REFRESH_APPOINTLIST = "refresh_appointlist";
    //刷新部落详情
    public static final String CLAN_DETAIL_REFRESH = "CLAN_DETAIL_REFRESH";
    public static final String MAX_YEAR = "MAX_YEAR";
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";

    public final static String TYPE = "TYPE";
    public final static String ID = "ID";
    /**
     * The value drops the NOTIFICATION_ prefix, so code that reads the raw string must use
     * "MAIN_TAB_INDEX".
     */
    public final static String NOTIFICATION_MAIN_TAB_INDEX = "MAIN_TAB_INDEX";

    // 是否通过晒一晒发帖
    public static final String CAPTURE = "capture";
    public static final String FROM = "FROM";
    public static final String DATA = "DATA";

    public static final String PROMO_ID = "PROMO_ID";
    public static final String CENTER_LAT = "CENTER_LAT";
    public static final String CENTER_LNG = "CENTER_LNG";

    // 关注变化
    public static final String FOLLOW_CHANGE = "FOLLOW_CHANGE";
    // 帖子变化
    public static final String FEED_CHANGE = "FEED_CHANGE";
    // 帖子图片删除
    public static final String FEED_IMAGE_DELETE = "FEED_IMAGE_DELETE";
    // 帖子删除
    public static final String FEED_DELETE = "FEED_DELETE";
    /**
     * DELETE and FEED_DELETE hold different values, so one never matches the other.
     */
    public static final String DELETE = "DELETE";
    // 推荐页关注变化
    public static final String FEED_RECOMMEND_CARE_CHANGE = "FEED_RECOMMEND_CARE_CHANGE";
    // 课程邀请成功
    public static final String IS_SUCCESS = "IS_SUCCESS";
    public static final String INVITE_ENTITY = "INVITE_ENTITY";

    public static final String CHAT_GROUP = "CHAT_GROUP";
    public static final String CHAT_GROUP_ID = "CHAT_GROUP_ID";
    public static final String RATIO = "RATIO";
    public static final String POSITION = "POSITION";
    public static final String INDEX = "INDEX";
    public static final String START_GPS = "START_GPS";
    public static final String SIZE = "SIZE";
    public static final String CONTENT = "CONTENT";
    public static final String COMMENT = "COMMENT";
    /**
     * The value is "SOFT_KEYBOARD_HEIGHT", not the constant name.
     */
    public static final String KEYBOARD_HEIGHT = "SOFT_KEYBOARD_HEIGHT";
    public static final String FEED_ID = "FEED_ID";
    public static final String FEED_TYPE = "FEED_TYPE";
    public static final String WIDTH = "WIDTH";
    public static final String HEIGHT = "HEIGHT";
    public static final String CLASS = "CLASS";
    public static final String MAX = "MAX";
    public static final String LOCATION_CITY = "LOCATION_CITY";

    /**
     * Spelled like the standard HTTP header name, with a capital A.
     */
    public static final String Authorization = "Authorization";

    /**
     * REQUEST_CODE_CROP_IMAGE (3), UPDATE_USER_INFO (10011) and ADD_WATER (1101) have distinct
     * values, and a new int code should avoid all three.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;

    public static final int UPDATE_USER_INFO = 10011;

    /**
     * 添加修饰图片
     */
    public static final int ADD_WATER = 1101;

    /**
     * Because the map is static, it and every view in it outlive any single screen until
     * releaseAllVideo clears it. HashMap keeps one view per key, so putting a second view under
     * the same URL replaces the first without stopping it.
     */
    public static HashMap<String, VideoPlayTextureView> videos = new HashMap<String, VideoPlayTextureView>();

    /**
     * Walks every entry and calls pause on each view whose key does not equal url. The matching
     * view is left in whatever state it has, and nothing is removed. With a null url every view is
     * paused, since equals(null) is false.
     */
    public static void stopAllExcept(String url) {
        Iterator<Map.Entry<String, VideoPlayTextureView>> iter = videos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, VideoPlayTextureView> entry = iter.next();
            String key = entry.getKey();
            if (!key.equals(url)) {
                VideoPlayTextureView view = entry.getValue();
                view.pause();
            }
        }
    }

    public static void releaseAllVideo() {
        // For each view, stop is called before release. The map is cleared only after the loop, so
        // every entry is reached, and afterwards stopAllExcept finds nothing until views are
        // registered again.
        Iterator<Map.Entry<String, VideoPlayTextureView>> iter = videos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, VideoPlayTextureView> entry = iter.next();
            VideoPlayTextureView view = entry.getValue();
            view.stop();
            view.release();
        }
        videos.clear();
    }
}
