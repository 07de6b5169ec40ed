/*
 * Fetches paged message lists and unread counters from the server. downloadMessage turns each item
 * in the reply's inner data array into a MessageBean and copies the page's has_next flag into
 * every item. getNoticeNumber stores three counts on the object returned by
 * NoticeManager.getNoticeManager() and prints and ignores any failure.
 */
package com.android.ignite.server.message;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageServer {

	public static ArrayList<MessageBean> downloadMessage(int type,int count, int cursor)
			throws Exception {
		ArrayList<MessageBean> data = new ArrayList<MessageBean>();
		String url = ApiUrls.getMyMessagesUrl();
		HashMap<String, Object> pms = new HashMap<String, Object>();
		pms.put("type", "" + type);
		// cursor and count are sent only when positive, so passing 0 for either leaves that
		// parameter out of the request.
		if (cursor > 0) {
			pms.put("cursor", "" + cursor);
		}
		if (count > 0) {
			pms.put("count", "" + count);
		}

		Response<JSONObject> retData = HttpClientUtil.get(url, pms);
		JSONObject jb = retData.getBody();
		JSONObject dataJsonObject = jb.optJSONObject("data");
		int has_next = dataJsonObject.getInt("has_next");
		JSONArray list = dataJsonObject.optJSONArray("data");
		int size = list.length();
		JSONObject jo;
		for (int i = 0; i < size; i++) {
			jo = list.optJSONObject(i);
			// Writing has_next into each item's JSON before building the bean lets every
			// MessageBean see the page flag; an empty array yields an empty list.
			jo.put("has_next", has_next);
			data.add(new MessageBean(jo));
		}

		return data;
	}

	public static void getNoticeNumber() {
		String url = ApiUrls.getNoticeNumberUrl();
		try {
			Response<JSONObject> retData = HttpClientUtil.get(url);
			JSONObject jb = retData.getBody();
			JSONObject dataJsonObject = jb.optJSONObject("data");
			
			int new_fans  = dataJsonObject.optInt("new_fans");
			int new_message  = dataJsonObject.optInt("new_message");
			int new_friend_feeds = dataJsonObject.optInt("new_friend_feeds");
			
			NoticeManager.getNoticeManager().setNewFans(new_fans);
			NoticeManager.getNoticeManager().setNewMessage(new_message);
			NoticeManager.getNoticeManager().setNewFriendFeeds(new_friend_feeds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
