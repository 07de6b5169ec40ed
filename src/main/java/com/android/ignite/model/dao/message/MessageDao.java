/*
 * Caches a user's messages in the local table ran_message and reads them back. insert stores each
 * message object whole as JSON text, next to its id, type and created_time. select parses that
 * text back into MessageBean objects, newest first by created_time.
 */
package com.android.ignite.model.dao.message;

import android.database.Cursor;

import com.android.ignite.framework.db.DbManager;
import com.android.ignite.framework.db.SqlStatement;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.utils.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDao {
	/**
	 * Expects an array of JSON objects. id and type default to 0 and created_time to an empty
	 * string when absent. input_time is fixed once per call, so every message in a batch shares
	 * it.
	 */
	public static void insert(JSONArray array, int userId) throws APPException {
		if (array == null || array.length() == 0) {
			return;
		}
		StringBuffer strB = new StringBuffer();
		strB.append("INSERT OR REPLACE INTO ran_message(uid,id,type,data,created_time,input_time)").append("\n");
		strB.append("VALUES(?,?,?,?,?,'" + DateUtil.curDateTimeStr() + "')").append("\n");
		SqlStatement ss = DbManager.prepareStatement(strB.toString());
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = array.optJSONObject(i);
			int id = object.optInt("id");
			int type = object.optInt("type");
			// The full object goes into data, and that text is what select later passes to
			// MessageBean.
			String data = object.toString();
			String created_time = object.optString("created_time");
			DbManager.bindParam(ss, 1, userId + "");
			DbManager.bindParam(ss, 2, id + "");
			DbManager.bindParam(ss, 3, type + "");
			DbManager.bindParam(ss, 4, data);
			DbManager.bindParam(ss, 5, created_time);
			ss.insert();
		}
	}

	/**
	 * Returns an empty list when the user has no stored messages. Any read or parse failure
	 * becomes APPException.
	 */
	public static ArrayList<MessageBean> select(int userId) throws APPException {
		ArrayList<MessageBean> list = new ArrayList<MessageBean>();
		try {
			Cursor c = DbManager.queryRows("SELECT data FROM ran_message where uid=? ORDER BY created_time DESC", new String[] { userId + ""});
			while (c.moveToNext()) {
				String message_data = c.getString(0);
				JSONObject object = new JSONObject(message_data);
				list.add(new MessageBean(object));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new APPException(e);
		}
		return list;
	}
}
