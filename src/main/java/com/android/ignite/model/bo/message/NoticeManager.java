package com.android.ignite.model.bo.message;

import android.content.Intent;

import com.android.ignite.IgniteApplication;
import com.android.ignite.utils.Config;

/**
 * Red-dot counters kept in Config's cache under fixed keys. Each setter broadcasts so badges on
 * screen refresh, and each getter returns 0 when its key is absent.
 */
public class NoticeManager {
	private static final String KEY_CHAT_TAB_SELECTED_INDEX = "KEY_CHAT_TAB_SELECTED_INDEX";//聊天的选中的tab下标
	private static final String KEY_NEW_MESSAGE = "NEW_MESSAGE";//新消息提醒
	private static final String KEY_NEW_FRIEND_FEEDS = "NEW_FRIEND_FEEDS";//新关注消息提醒
	private static final String KEY_NEW_FANS = "NEW_FANS";//新粉丝数
    private static final String KEY_NEW_ENVELOPES = "NEW_ENVELOPES";//抢红包红条
	private static final String KEY_CHAT_MESSAGE = "KEY_CHAT_MESSAGE";//聊天消息数量
    private static final String NEW_COUPON = "new_coupon";
    private static final String KEY_NEED_DIANPING = "NEED_DIANPING";

	private NoticeManager() {
	}

	/**
	 * Created on first call and reused on every later call.
	 */
	public static NoticeManager getNoticeManager() {
		if (noticeManager == null) {
			noticeManager = new NoticeManager();
		}
		return noticeManager;
	}

	private static NoticeManager noticeManager;

	/**
	 * Removes the key so the getter returns 0. Unlike the setters, the clear methods send no
	 * broadcast.
	 */
	public void clearNewEnvelopes() {
		Config.removeCache(KEY_NEW_ENVELOPES);
	}

	public void clearNewFans() {
		Config.removeCache(KEY_NEW_FANS);
	}

	public void clearNewMessage() {
		Config.removeCache(KEY_NEW_MESSAGE);
	}

	public int getChatMessage() {
		// The cast holds because every setter stores an int. Any other type under this key would
		// throw ClassCastException here.
		Integer ii = (Integer) Config.getCache(KEY_CHAT_MESSAGE);
		return ii == null ? 0 : ii;
	}

	public int getChatTabSelectedIndex() {//读取聊天的tab选中状态
		Integer ii = (Integer) Config.getCache(KEY_CHAT_TAB_SELECTED_INDEX);
		return ii == null ? 0 : ii;
	}

    public int getNeedDianping() {
        Integer ii = (Integer) Config.getCache(KEY_NEED_DIANPING);
        return ii == null ? 0 : ii;
    }

    public int getNewCoupon() {
        Integer ii = (Integer) Config.getCache(NEW_COUPON);
        return ii == null ? 0 : ii;
    }

	public int getNewEnvelopes() {
		Integer ii = (Integer) Config.getCache(KEY_NEW_ENVELOPES);
		return ii == null ? 0 : ii;
	}

	public int getNewFans() {
		Integer ii = (Integer) Config.getCache(KEY_NEW_FANS);
		return ii == null ? 0 : ii;
	}

	/**
	 * 主页—动态 对红点的操作
	 */
	public int getNewFriendFeeds() {
		Integer ii = (Integer) Config.getCache(KEY_NEW_FRIEND_FEEDS);
		return ii == null ? 0 : ii;
	}

	public int getNewMessage() {
		Integer ii = (Integer) Config.getCache(KEY_NEW_MESSAGE);
		return ii == null ? 0 : ii;
	}



	public void setChatMessage(int times) {
		// Only a positive count sends the group-message broadcast. The red-dot broadcast below
		// goes out for any count, 0 included, so the dot can also be cleared.
		if (times >0){
			Intent intent = new Intent("ACTION_LOOPER_NEW_MESSAGE_GROUP");
			intent.putExtra("bool",true);
			IgniteApplication.getInstance().sendBroadcast(intent);
		}

		Intent intent = new Intent("ACTION_MESSAGE_CENTER_UPDATE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);

        Config.putCache(KEY_CHAT_MESSAGE, times);
    }


	public void setChatTabSelectedIndex(int index) {//保存聊天的tab选中状态
		Config.putCache(KEY_CHAT_TAB_SELECTED_INDEX, index);
	}

	/**
	 * 未读点评的红点
	 */
    public void setNeedDianping(int bool){
		// Both the main tab and the profile screen are told to refresh. Despite the parameter
		// name, the int is stored unchanged, not reduced to 0 or 1.
		Intent intent = new Intent("ACTION_MAIN_PROFILE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);
		Intent intent1 = new Intent("ACTION_PROFILE_UPDATE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent1);
        Config.putCache(KEY_NEED_DIANPING, bool);
    }

    /**
     * 优惠券的红点
     */
    public void setNewCoupon(int bool){
		Intent intent = new Intent("ACTION_MAIN_PROFILE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);
		Intent intent1 = new Intent("ACTION_PROFILE_UPDATE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent1);
        Config.putCache(NEW_COUPON, bool);
    }

    /**
     * 红包的红点
     */
    public void setNewEnvelopes(int times){
		Intent intent = new Intent("ACTION_MAIN_PROFILE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);
		Intent intent1 = new Intent("ACTION_PROFILE_UPDATE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent1);
        Config.putCache(KEY_NEW_ENVELOPES,times);
    }


	/**
	 * 个人中心—我的粉丝 对红点的操作
	 */
	public void setNewFans(int bool){
		Intent intent = new Intent("ACTION_MAIN_PROFILE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);
		Intent intent1 = new Intent("ACTION_PROFILE_UPDATE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent1);
		Config.putCache(KEY_NEW_FANS, bool);
	}

	/**
	 * feed-好友的动态
	 */
	public void setNewFriendFeeds(int bool) {
		// Feed red dots use their own pair of actions, not the profile ones.
		Intent intent = new Intent("ACTION_MAIN_FEED_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);
		Intent intent1 = new Intent("ACTION_FOLLOW_FEED_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent1);
		Config.putCache(KEY_NEW_FRIEND_FEEDS, bool);
	}

	public void setNewMessage(int bool) {
		Intent intent = new Intent("ACTION_MESSAGE_CENTER_UPDATE_RED_DOT");
		IgniteApplication.getInstance().sendBroadcast(intent);
		Config.putCache(KEY_NEW_MESSAGE, bool);
	}
}
