package com.android.ignite.message.server;

import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.message.bo.MessageBean;
import com.android.ignite.message.bo.NoticeManager;
import com.android.ignite.util.URLConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageServer {
	/**
	 * cursor and count are sent only when positive; zero or negative leaves them out of the
	 * request.
	 */
	public static ArrayList<MessageBean> downloadMessage(int type, int count, int cursor) throws Exception{
		ArrayList<MessageBean> data = new ArrayList<MessageBean>();
		String url = URLConfig.getUrlMessageMy();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", ""+type);
		if(cursor>0){
			param.put("cursor", ""+cursor);
		}
		
		if(count>0){
			param.put("count", ""+count);
		}
		Response<JSONObject> response = HttpClientUtil.get(url, param);
	    
		JSONObject result = response.getBody();
		JSONObject dataJsonObject = result.optJSONObject("data");
		// Unlike the opt reads, getInt throws when has_next is absent, so the whole page fails.
		int has_next = dataJsonObject.getInt("has_next");
		JSONArray list = dataJsonObject.optJSONArray("data"); 
		int size = list.length();
		for(int i = 0; i < size; i++){
			JSONObject item = list.optJSONObject(i);
			// The page-level has_next flag is copied into every item so each bean carries it.
			item.put("has_next", has_next);
			MessageBean bean = new MessageBean(item);
			data.add(bean);
		}
		return data;
	}
	
	/**
	 * Errors are printed and swallowed, so NoticeManager keeps its previous counts. Missing fields
	 * read as 0.
	 */
	public static void getNoticeNumber(){
		String url = URLConfig.getUrlNoticeNumber();
		try {
			Response<JSONObject> response = HttpClientUtil.get(url);
			JSONObject result = response.getBody();
			JSONObject dataJsonObject = result.optJSONObject("data");
			int new_fans = dataJsonObject.optInt("new_fans");
			int new_message = dataJsonObject.optInt("new_message");
			NoticeManager.getNoticeManager().setNewFans(new_fans);
			NoticeManager.getNoticeManager().setNewMessage(new_message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
