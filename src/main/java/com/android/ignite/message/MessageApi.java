/*
 * Fetches pages of messages and the unread-notice counters. getMessages sends the type plus an
 * optional cursor and count, and wraps each item of data.data in a MessageBean after copying the
 * page's has_next value into it. refreshNoticeCounts stores three counters in the shared
 * NoticeManager.
 */
package com.android.ignite.message;

import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {
	
	public static ArrayList<MessageBean> getMessages(int type, int count,
			int cursor) throws JSONException {
		ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();
		String url = ApiUrls.getMyMessagesUrl();
		int num = type;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("type", "" + num);
		// A cursor or count of zero or less is left out of the request, so count 20 with cursor 0
		// sends only type and count.
		if (cursor > 0) {
			data.put("cursor", "" + cursor);
		}
		if (count > 0) {
			data.put("count", "" + count);
		}
		JSONObject jsonObject = ((JSONObject) ApiClient.getSigned(url,
				data).getResult()).optJSONObject("data");
		
		// getInt throws when has_next is missing. Its value is written into each item's JSON
		// before the MessageBean is built from that JSON.
		int has_next = jsonObject.getInt("has_next");
		
		
		JSONArray JSONFeedArray = jsonObject
				.optJSONArray("data");
		
		
		int feed_count = JSONFeedArray.length();
		for (int i = 0; i < feed_count; i++) {
			JSONObject feedJsonObject = JSONFeedArray.optJSONObject(i);
			feedJsonObject.put("has_next",has_next);
			MessageBean messageBean = new MessageBean(feedJsonObject);
			messageList.add(messageBean);
		}
		return messageList;
	}
	public static void refreshNoticeCounts() {
		String url = ApiUrls.getNoticeNumberUrl();
		
		// Any exception, including a missing data object, is caught and its stack trace printed. A
		// failure before the setters leaves the previous counters unchanged.
		try {
			JSONObject jsonObject = (((JSONObject) ApiClient.getSignedNoParams(
					url).getResult()).optJSONObject("data"));
			int new_fans = jsonObject.optInt("new_fans");
			int new_message = jsonObject.optInt("new_message");
			int new_friend_feeds = jsonObject.optInt("new_friend_feeds");
			NoticeManager.getNoticeManager().setNewFans(new_fans);
			NoticeManager.getNoticeManager().setNewMessage(new_message);
			NoticeManager.getNoticeManager().setNewFriendFeeds(new_friend_feeds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
