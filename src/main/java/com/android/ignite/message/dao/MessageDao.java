package com.android.ignite.message.dao;

import android.database.Cursor;

import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.db.DBUtils;
import com.android.ignite.framework.db.SQLStatement;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.message.bo.MessageBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDao {
	/**
	 * Null or empty list writes nothing. INSERT OR REPLACE means a row that hits a uniqueness
	 * constraint replaces the old row instead of adding a second one.
	 */
	public static void insert(JSONArray list, int uid) throws APPException{
		if(list==null || list.length()==0){
			return;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT OR REPLACE INTO ran_message(uid,id,type,data,created_time,input_time)").append("\n");
		// input_time is fixed once per call, so every row of one batch gets the same value.
		sql.append("VALUES(?,?,?,?,?,'"+DateUtil.curDateTimeStr()+"')").append("\n");
		// One compiled statement is reused; all five parameters are rebound before each execute.
		SQLStatement statement = DBUtils.compileStatement(sql.toString());
		int size = list.length();
		for(int i=0;i<size;i++){
			JSONObject item = list.optJSONObject(i);
			int id = item.optInt("id");
			int type = item.optInt("type");
			// The whole item JSON is stored, and select rebuilds beans from this column alone.
			String data = item.toString();
			String created_time = item.optString("created_time");
			DBUtils.bindString(statement, 1, uid+"");
			DBUtils.bindString(statement, 2, id+"");
			DBUtils.bindString(statement, 3, type+"");
			DBUtils.bindString(statement, 4, data);
			DBUtils.bindString(statement, 5, created_time);
			statement.executeInsert();
		}
	}

	/**
	 * Rows come back by created_time descending. Any failure, including stored data that no longer
	 * parses as JSON, is rethrown as APPException.
	 */
	public static ArrayList<MessageBean> select(int uid) throws APPException{
		ArrayList<MessageBean> list = new ArrayList<MessageBean>();
		String sql = "SELECT data FROM ran_message where uid=? ORDER BY created_time DESC";
		try {
			Cursor cursor = DBUtils.select(sql, new String[]{uid+""});
			while(cursor.moveToNext()){
				MessageBean bean = new MessageBean(new JSONObject(cursor.getString(0)));
				list.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new APPException(e);
		}
		return list;
	}
}
