/*
 * Shared constants: polling intervals for chat groups, chat messages and unread counts, two codes
 * for the direction of a list pull, and event action strings for red-dot and message updates. Each
 * action string equals its constant's name, so the values are distinct.
 */
package com.android.ignite.utils;

/**
 * Both chat polls use 10000, a sixth of the 60000 unread-count interval. The pull codes 0xc8 and
 * 0x64 are 200 and 100, so the two directions differ.
 */
public class Contants
{
    /**
     * 聊天组信息轮询时间
     */
    public final static int LOOP_GET_CHAT_GROUP_TIME = 10000;
    /**
     * 聊天消息轮询时间
     */
    public final static int LOOP_GET_CHAT_MSG_TIME = 10000;
    /**
     * 所有聊天的未读消息数轮询时间
     */
    public final static int LOOP_NEW_MSG_COUNT_TIME = 60000;

    /**
     * 下滑列表_下接上刷新
     */
    public final static int PULL_DOWN_2_UP = 0x000000c8;
    /**
     * 上滑列表_加载历史数据
     */
    public static final int PULL_UP_2_DOWN = 0x00000064;

    /** 更新消息中心 小红点的事件 */
    public static final String ACTION_MESSAGE_CENTER_UPDATE_RED_DOT = "ACTION_MESSAGE_CENTER_UPDATE_RED_DOT";
    /** 主界面 个人tab 是否显示小红点事件 */
    public static final String ACTION_MAIN_PROFILE_RED_DOT = "ACTION_MAIN_PROFILE_RED_DOT";
    /** 主界面消息状态中心小圆点 */
    public static final String ACTION_MAIN_MESSAGE_TAB_GONE_POINT = "ACTION_MAIN_MESSAGE_TAB_GONE_POINT";
    /** profile 更新小红点 */
    public static final String ACTION_PROFILE_UPDATE_RED_DOT = "ACTION_PROFILE_UPDATE_RED_DOT";
    /**主界面轻聊小红点**/
    public static final String ACTION_QUICK_LOOPER_NOTICE_NUMBER="ACTION_QUICK_LOOPER_NOTICE_NUMBER";
    /**发现小红点**/
    public static final String ACTION_MAIN_FEED_RED_DOT="ACTION_MAIN_FEED_RED_DOT";
    /** 跟随小红点 */
    public static final String ACTION_FOLLOW_FEED_RED_DOT = "ACTION_FOLLOW_FEED_RED_DOT";
    /** 新聊天组 **/
    public static final String ACTION_LOOPER_NEW_MESSAGE_GROUP = "ACTION_LOOPER_NEW_MESSAGE_GROUP";
    /** 推送消息通知事件 **/
    public static final String ACTION_NOTICE_NEW_MESSAGE = "ACTION_NOTICE_NEW_MESSAGE";
}
