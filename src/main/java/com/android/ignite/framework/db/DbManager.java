/*
 * Holds one process-wide SQLiteDatabase and runs queries, deletes and compiled statements on it.
 * initDatabase opens it through DbOpenHelper, which creates or upgrades the schema. Each query
 * method first calls openDatabase, which reopens the file at the configured path in read-write
 * mode whenever the shared handle is null or closed. Failures in these methods surface as
 * APPException with the cause attached.
 */
package com.android.ignite.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.ignite.framework.base.APPException;
import com.android.ignite.utils.Config;

public class DbManager {
    private static String dbPath = Config.getDbPath();
    // 数据库操作对象
    private static SQLiteDatabase database = null;
    
    public static void initDatabase(Context context, String dbName, int dbVersion) {
        DbOpenHelper helper = new DbOpenHelper(context, dbName, null, dbVersion);
        database = helper.getWritableDatabase();
    }
    
    /**
     * The returned cursor is left open for the caller to read and close.
     */
    public static Cursor queryRows(String sql, String[] selectionArgs) throws APPException {
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("select," + sql, e);
        }
        return cursor;
    }
    
    public static SqlStatement prepareStatement(String sql) throws APPException {
        try {
            openDatabase();
            SqlStatement sqlStatement = new SqlStatement(database.compileStatement(sql));
            return sqlStatement;
        } catch (Exception e) {
            e.printStackTrace();
            throw new APPException("compileStatement", e); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns the row count that SQLiteDatabase.delete reports for the removed rows.
     */
    public static int deleteRows(String table, String whereClause, String[] whereArgs) throws APPException {
        try {
            openDatabase();
            return database.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            throw new APPException("delete", e); //$NON-NLS-1$
        }
    }
    
    /**
     * Synchronized so that concurrent callers do not both reopen the shared handle. A stale handle
     * first has any open transaction ended and is then closed. Errors there are only printed,
     * because the finally block reopens the database either way.
     */
    synchronized public static void openDatabase() {
        if (database != null && database.isOpen())
            return;
        try {
            if (database != null) {
                endTransactionIfActive();
                database.close();
                database = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // If the fresh connection reports a lock, it waits one second once and returns without
            // checking again.
            if (database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void bindParam(SqlStatement sqlStatement, int position, String param) {
        // A Java null and the text "null" in any case, e.g. "NULL", are both bound as SQL NULL;
        // anything else is bound as text.
        if (param == null || "null".equalsIgnoreCase(param)) {
            sqlStatement.bindNull(position);
        } else {
            sqlStatement.bindString(position, param);
        }
    }
    
    public static void endTransactionIfActive() {
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }
}
