/*
 * Static access to one shared SQLiteDatabase handle. Most operations first call openDB, which
 * reopens the database at the configured path when the handle is null or closed. They then
 * delegate to the database and rethrow failures as APPException tagged with the operation name.
 * setTransactionSuccessful, executeNoClose and excuteSql use the handle without opening it, so an
 * earlier open is required. The bindString helpers map JSON nulls and the literal text "null" to
 * SQL NULL.
 */
package com.android.ignite.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.ignite.framework.base.APPException;
import com.android.ignite.utils.Config;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtils {

    /**
     * The single handle for every caller; it is replaced by openDB or openOrCreateDB.
     */
    private static SQLiteDatabase db = null;

    /**
     * Read once, when the class loads.
     */
    private static String path = Config.getDbPath();

    /**
     * The class lock guards only this reopen; the operations that follow it run outside the lock.
     */
    public synchronized static void openDB() {
        // A closed handle has any pending transaction ended before it is closed. Errors there are
        // printed, and the finally block opens a new handle regardless.
        if (db == null || !db.isOpen()) {
            try {
                if (db != null) {
                    endTransaction();
                    db.close();
                    db = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Opened read-write without the create flag, so the file must already exist.
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                // If the database is locked, waits one second once and then continues without
                // checking again.
                if (db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void setLockingEnabled(boolean enable) {
        if (db != null && db.isOpen()) {
            db.setLockingEnabled(enable);
        }
    }

    /**
     * Replaces the shared handle with the helper's writable database. The path parameter hides the
     * field, so a reopen after a close uses Config's path instead.
     */
    public static void openOrCreateDB(Context context, String path, int dbVersion) {
        DbOpenHelper dbHelper = new DbOpenHelper(context, path, null, dbVersion);
        db = (SQLiteDatabase)dbHelper.getWritableDatabase();
    }

    /**
     * Copies each string entry into ContentValues and delegates to the ContentValues overload.
     */
    public static long insert(String TableName, Map<String, String> map) throws APPException {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        return insert(TableName, cv);
    }

    public static long insert(String TableName, ContentValues cv) throws APPException {
        try {
            openDB();
            // SQLiteDatabase.insert returns the new row id, or -1 on error.
            return db.insert(TableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("insert", e);
        }
    }

    public static int delete(String TableName, String whereClause, String[] whereArgs) throws APPException {
        try {
            openDB();
            // Returns the number of rows deleted.
            return db.delete(TableName, whereClause, whereArgs);
        } catch (Exception e) {
            throw new APPException("delete", e);
        }

    }

    public static Cursor select(String sql, String[] selectionArgs) throws APPException {
        try {
            openDB();
            // The caller owns the returned Cursor and must close it.
            return db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("select," + sql, e);
        }
    }

    public static int update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) throws APPException {
        try {
            openDB();
            return db.update(tableName, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("update", e);
        }

    }

    /**
     * Delegates with null whereArgs, so the where clause must carry no placeholders.
     */
    public static int update(String tableName, ContentValues cv, String whereClause) throws APPException {
        return update(tableName, cv, whereClause, null);
    }

    public static void execute(String sql, Object[] bindArgs) throws APPException {
        try {
            openDB();
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("execute", e);
        }
    }

    /**
     * Does not call openDB, and prints errors instead of throwing.
     */
    public static void executeNoClose(String sql) {
        try {

            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void execute(String sql) throws APPException {
        try {
            openDB();
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("execute" + sql, e);
        }
    }

    /**
     * Expected order: beginTransaction, the work, setTransactionSuccessful, then endTransaction.
     * Ending without marking success rolls the work back.
     */
    public static void beginTransaction() {
        openDB();
        db.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        // Relies on the handle already being open, as it is after beginTransaction.
        db.setTransactionSuccessful();
    }

    public static void endTransaction() {
        // Does nothing when no handle exists or no transaction is active; openDB relies on this
        // before closing.
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }

    public static long executeInsert(String sql) throws APPException {
        try {
            openDB();

            // The compiled statement is not closed here, unlike the two simpleQuery methods.
            SqlStatement sqlObject = new SqlStatement(db.compileStatement(sql));
            return sqlObject.insert();
        } catch (Exception e) {
            throw new APPException("executeInsert", e);
        }
    }

    public static long simpleQueryForLong(String sql) throws APPException {
        SqlStatement sqlObject = null;
        try {
            openDB();
            sqlObject = new SqlStatement(db.compileStatement(sql));
            return sqlObject.simpleQueryForLong();
        } catch (Exception e) {
            throw new APPException("simpleQueryForLong", e);
        } finally {
            // Closed in finally, whether the query succeeds or throws.
            if (sqlObject != null) sqlObject.closeStatement();
        }
    }

    public static String simpleQueryForString(String sql) throws APPException {
        SqlStatement sqlObject = null;
        try {
            openDB();
            sqlObject = new SqlStatement(db.compileStatement(sql));
            return sqlObject.simpleQueryForString();
        } catch (Exception e) {
            throw new APPException("simpleQueryForString", e);
        } finally {
            if (sqlObject != null) sqlObject.closeStatement();
        }
    }

    /**
     * The caller owns the returned statement and must close it.
     */
    public static SqlStatement compileStatement(String sql) throws APPException {
        try {
            openDB();
            SqlStatement sqlObject = new SqlStatement(db.compileStatement(sql));
            return sqlObject;
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("compileStatement", e);
        }

    }

    /**
     * Does not call openDB, and returns null when compilation fails.
     */
    public static SqlStatement excuteSql(String sql) {
        SqlStatement sqlObject = null;
        try {
            sqlObject = new SqlStatement(db.compileStatement(sql));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return sqlObject;
    }

    public static void bindString(SqlStatement sqlObject, int index, String key, JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so either binds NULL.
        if (json.isNull(key)) {
            sqlObject.bindNull(index);
        } else {
            bindString(sqlObject, index, json.getString(key));
        }
    }

    public static void bindString(SqlStatement sqlObject, int index, JSONArray json) throws JSONException {
        // Bind indexes start at 1 and array indexes at 0, so index 2 reads array element 1.
        if (json.isNull(index - 1)) {
            sqlObject.bindNull(index);
        } else {
            bindString(sqlObject, index, json.getString(index - 1));
        }
    }

    public static void bindString(SqlStatement sqlObject, int index, String key) {
        // Both a null value and the text "null" in any letter case become SQL NULL.
        if (key == null || "null".equalsIgnoreCase(key)) {
            sqlObject.bindNull(index);
        } else {
            sqlObject.bindString(index, key);
        }

    }

}
