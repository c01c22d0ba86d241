/*
 * Reference-counted access to one writable database: the first openDatabase opens it through the
 * helper, and the last matching closeDatabase closes it.
 */
package com.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 共享一个数据库连接: openDatabase/closeDatabase 成对调用, 最后一次 close 时关闭
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private int openCounter;
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
            Context app = context.getApplicationContext();
            helper = MessageDBOpenHelper.getInstance(app != null ? app : context);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Two opens and one close leave the database open; only the second close closes it.
        if (openCounter++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Extra closes with the count already at 0 do nothing.
        if (openCounter > 0 && --openCounter == 0) {
            database.close();
        }
    }
}
