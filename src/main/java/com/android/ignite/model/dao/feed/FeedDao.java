/*
 * Caches feed entries in the local SQLite table ran_feed and reads them back, keyed by user, feed
 * id and a caller-chosen type. Each feed's JSON is kept as text in the data column. insert writes
 * a batch from a JSON array, and both select methods parse the stored JSON back into Feed objects.
 * update and delete rewrite or remove rows by feed id. Every method is static and runs its SQL
 * through DbManager.
 */
package com.android.ignite.model.dao.feed;

import android.database.Cursor;

import com.android.ignite.framework.db.DbManager;
import com.android.ignite.framework.db.SqlStatement;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDao {
	/**
	 * 插入或修改
	 */
	public static void insert(JSONArray array, int type, int userId) throws APPException {
		// Null or empty input returns before a statement is prepared, so the database is not
		// touched.
		if (array == null || array.length() == 0) {
			return;
		}
		StringBuffer strB = new StringBuffer();
		strB.append("INSERT OR REPLACE INTO ran_feed (uid,feed_id,data,type,created_time,updated_time,input_time)").append("\n");
		// The timestamp is spliced into the SQL text once, so every row written by one call gets
		// the same input_time.
		strB.append("VALUES (?,?,?,?,?,?,'" + DateUtil.curDateTimeStr() + "')").append("\n");
		try {
			SqlStatement ss = DbManager.prepareStatement(strB.toString());
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// getJSONArray throws if an element is not an array, and the catch below turns
				// that into APPException.
				JSONArray obj = array.getJSONArray(i);
				int feed_id = obj.optInt(0);
				String feed_data = obj.optString(1);
				String created_time = obj.optString(2);
				String updated_time = obj.optString(3);
				// Values are bound as strings and rebound on every pass, overwriting the previous
				// row's values on the one reused statement.
				DbManager.bindParam(ss, 1, userId + "");
				DbManager.bindParam(ss, 2, feed_id + "");
				DbManager.bindParam(ss, 3, feed_data);
				DbManager.bindParam(ss, 4, type + "");
				DbManager.bindParam(ss, 5, created_time);
				DbManager.bindParam(ss, 6, updated_time);
				// INSERT OR REPLACE makes a row that clashes with an existing one on the table's
				// unique key replace it instead of failing.
				ss.insert();
			}
			ss.closeStatement();
		} catch (Exception e) {
			e.printStackTrace();
			throw new APPException(e);
		}
	}

	/**
	 * 根据分类查询
	 */
	public static ArrayList<Feed> select(int uid,int type) throws APPException {
		ArrayList<Feed> list = new ArrayList<Feed>();
		try {
			// IFNULL falls back to created_time for a feed that was never updated. For example, a
			// feed created at 09:00 and updated at 11:00 sorts ahead of one created at 10:00 with
			// no update. Ties are broken by created_time.
			Cursor c = DbManager.queryRows("SELECT data FROM ran_feed WHERE uid=? AND type=? ORDER BY IFNULL(updated_time,created_time) DESC,created_time DESC", new String[] { uid + "",type + "" });
			while (c.moveToNext()) {
				String feed_data = c.getString(0);
				// A data value that isn't valid JSON throws here and aborts the whole read as
				// APPException.
				JSONObject object = new JSONObject(feed_data);
				list.add(new Feed(object));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new APPException(e);
		}
		return list;
	}

	/**
	 * Looks up one feed for the user currently held in UserSession. Only the first matching row is
	 * read, and null is returned when nothing matches.
	 */
	public static Feed select(int feedId) throws APPException {
		try {
			Cursor c = DbManager.queryRows("SELECT data FROM ran_feed WHERE uid=? AND feed_id=?", new String[] { UserSession.getUserId() + "", feedId + "" });
			Feed feed = null;
			if (c.moveToNext()) {
				String feed_data = c.getString(0);
				JSONObject object = new JSONObject(feed_data);
				feed = new Feed(object);
				c.close();
			} else {
				c.close();
			}
			return feed;
		} catch (Exception e) {
			e.printStackTrace();
			throw new APPException(e);
		}
	}

	/**
	 * Matches on feed_id alone, so the row for that feed changes under every uid. Errors are only
	 * printed, so the caller gets no signal that the update failed.
	 */
	public static void update(int feedId, String data, String updated_time) {
		StringBuffer strB = new StringBuffer();
		strB.append("UPDATE ran_feed").append("\n");
		strB.append("SET data=?,updated_time=?").append("\n");
		strB.append("WHERE feed_id=?").append("\n");
		try {
			SqlStatement ss = DbManager.prepareStatement(strB.toString());
			DbManager.bindParam(ss, 1, data);
			DbManager.bindParam(ss, 2, updated_time);
			DbManager.bindParam(ss, 3, feedId + "");
			ss.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like update, this filters by feed_id for every uid, and failures are printed and swallowed.
	 */
	public static void delete(int feedId) {
		StringBuffer strB = new StringBuffer();
		strB.append("DELETE FROM ran_feed").append("\n");
		strB.append("WHERE feed_id=?").append("\n");
		try {
			SqlStatement ss = DbManager.prepareStatement(strB.toString());
			DbManager.bindParam(ss, 1, feedId + "");
			ss.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
