/*
 * Opens the local SQLite file MESSAGEDB.db at schema version 1 and, when the file is first
 * created, makes the messageuserinfo table that holds the chat messages. getInstance hands out one
 * shared helper, built from the first Context passed to it.
 */
package com.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBOpenHelper extends SQLiteOpenHelper{
	private static final String DBNAME="MESSAGEDB.db";
	private static final int VERSION=1;
	private static MessageDBOpenHelper mInstance = null;  
	
	public static synchronized MessageDBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessageDBOpenHelper(context);
		}
		return mInstance;
	}
	/**
	 * 关闭DBOpenhelper
	 * */
	public static synchronized void closeDBOpenHelper() {
		mInstance.close();
	}
	public MessageDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private void createTable(SQLiteDatabase db) {
		// SQLite fills _id itself, and time is stored as text. The query code filters on the
		// integers readeType and msgid.
		String str  = "create table messageuserinfo (_id integer primary key autoincrement,type integer,myItel varchar(50),deItel varchar(50),time varchar(50),content varchar(500),mesType integer,readeType integer,msgid integer)";
		db.execSQL(str);
		
	}

	
}
