/*
 * Thin wrapper around SQLiteStatement that forwards binding, execution, single-value queries and
 * close calls unchanged; DbManager.prepareStatement creates it.
 */
package com.android.ignite.framework.db;

import android.database.sqlite.SQLiteStatement;

public class SqlStatement {
    private SQLiteStatement sqlStatement;
    
    public SqlStatement(SQLiteStatement sqlStatement) {
        this.sqlStatement = sqlStatement;
    }
    
    public void execute() {
        sqlStatement.execute();
    }
    
    public void bindNull(int i) {
        sqlStatement.bindNull(i);
    }
    
    public void bindString(int i, String string) {
        sqlStatement.bindString(i, string);
    }
    
    /**
     * Returns the row ID reported by SQLiteStatement.executeInsert, which is -1 when the insert
     * failed.
     */
    public long insert() {
        return sqlStatement.executeInsert();
    }
    
    public long simpleQueryForLong() {
        return sqlStatement.simpleQueryForLong();
    }
    
    public String simpleQueryForString() {
        return sqlStatement.simpleQueryForString();
    }
    
    public void closeStatement() {
        sqlStatement.close();
    }
}
