/*
 * Stores and reads feed entries in the local ran_feed table. Each row holds one feed's JSON text,
 * keyed by uid and feed_id, together with a type and timestamps. Reads turn the data column back
 * into a Feed through JSONObject, and insert writes a whole batch through one compiled statement.
 * Read and insert failures are wrapped in APPException, while update and delete only print the
 * stack trace and return.
 */
package com.android.ignite.feed.dao;

import android.database.Cursor;

import com.android.ignite.feed.bo.Feed;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.db.DBUtils;
import com.android.ignite.framework.db.SQLStatement;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.util.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDao {
    /**
     * Looks up one feed of the current session user, taking the uid from Session.getUid(). Returns
     * null when no row matches, and wraps a query or JSON parse failure in APPException.
     */
    public static Feed select(int feed_id) throws APPException {

        try {
            String sql = "SELECT data FROM ran_feed WHERE uid=? AND feed_id=?";

            Feed feed = null;
            int uid = Session.getUid();
            Cursor cursor = DBUtils.select(sql,
                    new String[]{"" + uid, "" + feed_id});
            if (cursor.moveToNext()) {
                feed = new Feed(new JSONObject(cursor.getString(0)));
                cursor.close();
            } else {
                cursor.close();
            }
            return feed;
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException(e);
        }
    }

    public static ArrayList<Feed> select(int uid, int type) throws APPException {
        ArrayList<Feed> online_feeds = new ArrayList<Feed>();

        // Sorts newest first by updated_time, or by created_time where updated_time is NULL, with
        // created_time breaking ties. For example, a row created at 10:00 and updated at 12:00
        // comes before one created at 11:00 and never updated.
        String sql = "SELECT data FROM ran_feed WHERE uid=? AND type=? ORDER BY IFNULL(updated_time,created_time) DESC,created_time DESC";
        try {
            Cursor cursor = DBUtils.select(sql,
                    new String[]{"" + uid, "" + type});
            while (cursor.moveToNext()) {
                Feed f = new Feed(new JSONObject(cursor.getString(0)));
                online_feeds.add(f);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException(e);
        }
        // Gives an empty list, not null, when nothing matches.
        return online_feeds;
    }

    /**
     * [[id,data,created_time,updated_time],[id,data,created_time,updated_time]]
     */
    public static void insert(JSONArray data, int type, int uid) throws APPException {
        // Each element must itself be a JSON array in the order the doc comment shows; input_time
        // is never read from it.
        if (data == null || data.length() == 0) {
            return;
        }
        StringBuffer sql = new StringBuffer();
        // input_time is spliced in as a literal when the SQL is built, so every row of one batch
        // gets the same timestamp. INSERT OR REPLACE lets a re-sent feed overwrite a row that
        // clashes on a unique key instead of failing.
        sql.append("INSERT OR REPLACE INTO ran_feed (uid,feed_id,data,type,created_time,updated_time,input_time)").append("\n")
                .append("VALUES (?,?,?,?,?,?,'" + DateUtil.curDateTimeStr() + "')").append("\n");
        try {
            SQLStatement statement = DBUtils.compileStatement(sql.toString());
            int size = data.length();
            // One compiled statement is reused: all six parameters are rebound for each item, so
            // no value carries over from the previous row.
            for (int i = 0; i < size; i++) {
                JSONArray item = data.getJSONArray(i);
                // A missing slot becomes 0 or an empty string, so [42,"{}","t1"] stores feed_id 42
                // with an empty updated_time. getJSONArray still throws if an element is not an
                // array.
                int feed_id = item.optInt(0);
                String text = item.optString(1);
                String created_time = item.optString(2);
                String updated_time = item.optString(3);
                DBUtils.bindString(statement, 1, "" + uid);
                DBUtils.bindString(statement, 2, "" + feed_id);
                DBUtils.bindString(statement, 3, text);
                DBUtils.bindString(statement, 4, "" + type);
                DBUtils.bindString(statement, 5, created_time);
                DBUtils.bindString(statement, 6, updated_time);
                statement.executeInsert();
            }
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException(e);
        }
    }

    /**
     * Matches on feed_id alone, whatever the uid or type. Errors are printed and swallowed, so the
     * caller gets no failure signal.
     */
    public static void update(int feed_id, String data, String updated_time) {

        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ran_feed").append("\n")
                .append("SET data=?,updated_time=?").append("\n")
                .append("WHERE feed_id=?").append("\n");
        try {
            SQLStatement statement = DBUtils.compileStatement(sql.toString());
            DBUtils.bindString(statement, 1, data);
            DBUtils.bindString(statement, 2, updated_time);
            DBUtils.bindString(statement, 3, "" + feed_id);
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this feed_id, regardless of uid or type; like update, it only prints
     * failures.
     */
    public static void delete(int feed_id) {

        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ran_feed").append("\n")
                .append("WHERE feed_id=?").append("\n");
        try {
            SQLStatement statement = DBUtils.compileStatement(sql.toString());
            DBUtils.bindString(statement, 1, "" + feed_id);
            statement.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
