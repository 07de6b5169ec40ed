/*
 * Stores and reads a user's recent food entries in the local ran_food table, where each row holds
 * one item as a string together with the session uid, a meal type and an insertion time. select
 * turns the newest seven rows of a type back into CalorieEntity objects by parsing JSON, while the
 * insert overloads and insertItem write rows stamped with the current date-time string. insertItem
 * first deletes any row with the same type and JSON, so a re-added entry is stored again with a
 * fresh time.
 */
package com.android.ignite.calorie.dao;

import android.database.Cursor;

import com.android.ignite.entity.ResponseFoodCalorieEntity.CalorieEntity;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.db.DBUtils;
import com.android.ignite.framework.db.SQLStatement;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.Session;

import java.util.ArrayList;

public class FoodDao {
	public static ArrayList<CalorieEntity> select(int type) {
		ArrayList<CalorieEntity> data = new ArrayList<CalorieEntity>();
		// Newest rows come first, and at most seven are returned for the given type.
		String sql = "SELECT data FROM ran_food WHERE uid=? AND type=? ORDER BY input_time DESC LIMIT 7;";
		String[] params = { "" + Session.getUid(), "" + type};
		Cursor cursor = null;
		try {
			cursor = DBUtils.select(sql, params);
			while (cursor != null && cursor.moveToNext()) {
				// Each data column is parsed as CalorieEntity JSON; an exception here ends the
				// loop but keeps the rows already added.
				CalorieEntity obj = JsonUtil.fromJson(cursor.getString(0), CalorieEntity.class);
				data.add(obj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closing after the catch releases the cursor whether or not parsing failed.
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}

	public static void insert(IItem menu, int type) throws APPException {
		ArrayList<IItem> menus = new ArrayList<IItem>();
		menus.add(menu);

		// A single item is wrapped in a list so that it takes the same path as a batch.
		insert(menus, type);
	}

	public static void insert(ArrayList<IItem> menuList, int type) throws APPException {
		if (menuList == null || menuList.size() == 0) {
			return;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ran_food (uid,type,data,input_time)").append("\n");
		// The uid and timestamp are built into the SQL text once, so every row in one batch gets
		// the same input_time; only type and data are bound.
		sql.append("VALUES (" + Session.getUid() + ",?,?,'" + DateUtil.curDateTimeStr() + "')").append("\n");

		SQLStatement stmt = DBUtils.compileStatement(sql.toString());
		for (IItem menuTitle : menuList) {
			// Both parameters are bound again before each execute so that one compiled statement
			// serves the whole list.
			DBUtils.bindString(stmt, 1, "" + type);
			DBUtils.bindString(stmt, 2, menuTitle.toString());
			stmt.execute();
		}
		stmt.close();
	}

	public static void insertItem(CalorieEntity clone, int type) {
		if (clone == null) {
			return;
		}
		// The same JSON string is used both to match the delete and as the inserted data, so the
		// two steps refer to identical text.
		String modelJson = JsonUtil.toJson(clone.clone(1));
		// delete
		try {
			DBUtils.openDB();
			// A failed delete is only logged, and the insert below still runs.
			DBUtils.delete("ran_food", "type =? and data = ?", new String[] { "" + type, modelJson });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// insert
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO ran_food (uid,type,data,input_time)").append("\n");
			sql.append("VALUES (" + Session.getUid() + ",?,?,'" + DateUtil.curDateTimeStr() + "')").append("\n");

			SQLStatement stmt = DBUtils.compileStatement(sql.toString());
			DBUtils.bindString(stmt, 1, "" + type);
			DBUtils.bindString(stmt, 2, modelJson);
			stmt.execute();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
