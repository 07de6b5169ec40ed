/*
 * Stores recent food-calorie entries per user in the ran_food table as JSON text tagged with an
 * integer type, and reads the newest seven back. Each insert puts the current user id and
 * timestamp straight into the SQL text and binds type and data as parameters.
 */
package com.android.ignite.model.dao.calorie;

import android.database.Cursor;

import com.android.ignite.framework.db.DbManager;
import com.android.ignite.framework.db.SqlStatement;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.UserSession;

import java.util.ArrayList;

/**
 * 数据库 卡路里饮食历史
 * 
 */
public class FoodDao {

	/**
	 * Wraps one item in a list and delegates to the list insert.
	 */
	public static void insert(IItem item, int i) throws APPException {
		ArrayList<IItem> items = new ArrayList<IItem>();
		items.add(item);
		insert(items, i);
	}

	/**
	 * Null or empty lists write nothing. The statement is prepared once with one timestamp, then
	 * rebound and executed per item, so every row from one call shares the same input_time. The
	 * data column holds item.toString().
	 */
	public static void insert(ArrayList<IItem> items, int i) throws APPException {
		if (items == null)
			return;
		if (items.size() == 0)
			return;
		StringBuffer strST = new StringBuffer();
		strST.append("INSERT INTO ran_food (uid,type,data,input_time)")
				.append("\n");
		strST.append(
				"VALUES ("
						+ UserSession.getUserId()
						+ ",?,?,'"
						+ DateUtil.curDateTimeStr()
						+ "')")
				.append("\n");

		SqlStatement stO = DbManager.prepareStatement(strST.toString());

		for (IType item : items) {
			DbManager.bindParam(stO, 1, "" + i);
			DbManager.bindParam(stO, 2, item.toString());

			stO.execute();
		}
		stO.closeStatement();
	}

	/**
	 * Deletes any row with the same type and JSON before inserting, so repeating an entry moves it
	 * to the newest time instead of duplicating it. A failed delete is only printed, and the
	 * insert still runs.
	 */
	public static void insertItem(ResponseFoodCalorieEntity.CalorieEntity item, int type) {
		if (item == null)
			return;
		String strJson = JsonUtils.toJson(item.clone(1));
		// 先删除相同的记录, 再重新插入
		try {
			DbManager.openDatabase();
			DbManager.deleteRows("ran_food", "type =? and data = ?",
					new String[] { "" + type, strJson });
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			StringBuffer strST = new StringBuffer();
			strST.append("INSERT INTO ran_food (uid,type,data,input_time)")
					.append("\n");
			strST.append(
					"VALUES ("
							+ UserSession.getUserId()
							+ ",?,?,'"
							+ DateUtil.curDateTimeStr()
							+ "')")
					.append("\n");

			SqlStatement stO = DbManager.prepareStatement(strST.toString());
			DbManager.bindParam(stO, 1, "" + type);
			DbManager.bindParam(stO, 2, strJson);

			stO.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at most seven entries, newest first, for the current user and type. If a row fails
	 * to parse, the rows read so far are returned.
	 */
	public static ArrayList<ResponseFoodCalorieEntity.CalorieEntity> select(int type) {
		ArrayList<ResponseFoodCalorieEntity.CalorieEntity> listO = new ArrayList<ResponseFoodCalorieEntity.CalorieEntity>();

		String[] selectArgs = new String[] { "" + UserSession.getUserId(),
				"" + type };
		Cursor cursorO = null;
		try {
			cursorO = DbManager
					.queryRows(
							"SELECT data FROM ran_food WHERE uid=? AND type=? ORDER BY input_time DESC LIMIT 7;",
							selectArgs);
			while (cursorO != null && cursorO.moveToNext()) {
				listO.add(JsonUtils.fromJson(cursorO.getString(0),
						ResponseFoodCalorieEntity.CalorieEntity.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursorO != null)
			cursorO.close();

		return listO;
	}
}
