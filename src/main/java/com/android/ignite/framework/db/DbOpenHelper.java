/*
 * Creates and upgrades the SQLite schema by running SQL scripts from the app's assets.
 * SQLiteOpenHelper calls back when the database is first created or its version increases. Scripts
 * are decoded through BomAwareReader, using the default charset unless a byte-order mark selects
 * another, and each line is executed as one statement.
 */
package com.android.ignite.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 初始化SQLite数据库相关
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    
    private Context context;
    
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }
    
    /**
     * Each line must hold one complete statement. A line that fails, including a blank one, is
     * printed and skipped so that the rest of the script still runs. A missing asset is printed
     * without throwing.
     */
    public void runSqlScript(SQLiteDatabase db, String sqlFileName) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = context.getResources().getAssets().open(sqlFileName);
            reader = new BufferedReader(new BomAwareReader(in, Charset.defaultCharset().name()));
            String cmd = reader.readLine();
            while (cmd != null) {
                try {
                    char[] tempChars = cmd.trim().toCharArray();
                    // Drops a leading U+FEFF char from the line before it reaches SQLite.
                    if (tempChars[0] == 65279) {
                        char[] newChars = new char[tempChars.length - 1];
                        System.arraycopy(tempChars, 1, newChars, 0, tempChars.length - 1);
                        cmd = String.valueOf(newChars);
                    }
                    db.execSQL(cmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cmd = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        runSqlScript(db, "sqls/create.sql"); //$NON-NLS-1$
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion; i < newVersion; i++) {
            runSqlScript(db, "sqls/upgrade_from_" + i + "" + (i + 1) + ".sql"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
