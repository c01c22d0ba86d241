/*
 * Reads and writes chat messages in the messageuserinfo table through one shared instance. All of
 * its instance methods are synchronized, so calls from different threads run one at a time, and
 * each method pairs openDatabase with closeDatabase around its own work. Rows are selected by
 * myItel (own account), deItel (peer), readeType (0 counts as unread, and 1 is set when read) and
 * msgid. getMessageUserinfo turns each cursor row back into a MessageUserInfo.
 */
package com.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.im.entity.MessageUserInfo;

import java.util.ArrayList;

public class MessageUserInfoDB {

	private static MessageUserInfoDB mInstance;

	/**
	 * DatabaseManager is initialized only on the first call, together with the instance, and the
	 * other methods rely on that having happened.
	 */
	public static synchronized MessageUserInfoDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessageUserInfoDB();
			DatabaseManager.initializeInstance(context);
		}

		return mInstance;
	}

	public synchronized void add(MessageUserInfo messageUserInfo) {
		// A null message is ignored instead of inserted.
		if (messageUserInfo == null) {
			return;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.put("type", messageUserInfo.getType());
		contentValues.put("myItel", messageUserInfo.getMyItel());
		contentValues.put("deItel", messageUserInfo.getDeItel());
		contentValues.put("content", messageUserInfo.getContent());
		contentValues.put("mesType", messageUserInfo.getMesType());
		contentValues.put("time", messageUserInfo.getTime());
		contentValues.put("readeType", messageUserInfo.getReadeType());
		contentValues.put("msgid", messageUserInfo.getMsgid());

		// _id is left out so SQLite assigns it. insert reports failure by returning -1 rather than
		// by throwing.
		db.insert("messageuserinfo", "_id", contentValues);
		DatabaseManager.getInstance().closeDatabase();
	}

  
	 public synchronized void deleteAll(String deitel){
	      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();	     
		  // Removes only rows whose msgid is 0 for this peer, under every own account.
		  db.execSQL("delete from messageuserinfo where msgid = 0 and deItel = ?", new Object[]{deitel}); 	  
		  DatabaseManager.getInstance().closeDatabase();		  	  
		}
	
	 public synchronized void deleteMyDeItel(String myitel,String deitel){
	      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();	     
		  // Limits the delete to one own account. SQLite column names ignore case, so myitel
		  // matches myItel.
		  db.execSQL("delete from messageuserinfo where msgid = 0 and deItel = ? and myitel=?", new Object[]{deitel, myitel}); 	  
		  DatabaseManager.getInstance().closeDatabase();		  	  
		}
	 
	 
	 public synchronized void deleteAllMyDeItel(){
	      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();	     
		  // Removes every row with msgid 0, whatever the account or peer.
		  db.execSQL("delete from messageuserinfo where msgid = 0 "); 	  
		  DatabaseManager.getInstance().closeDatabase();		  	  
		}
	
	
	/**
	 * 批量添加消息
	 */
	public synchronized void add(ArrayList<MessageUserInfo> arrayList){
		if (arrayList == null) {
			return;
		}

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// A single transaction commits the whole list at once instead of once per insert; an empty
		// list simply commits nothing.
		db.beginTransaction();
		for   (MessageUserInfo info  :  arrayList)   {
			ContentValues contentValues = new ContentValues();
			contentValues.put("type", info.getType());
			contentValues.put("myItel", info.getMyItel());
			contentValues.put("deItel", info.getDeItel());
			contentValues.put("content", info.getContent());
			contentValues.put("mesType", info.getMesType());
			contentValues.put("time", info.getTime());
			contentValues.put("readeType", info.getReadeType());
			contentValues.put("msgid", info.getMsgid());

			db.insert("messageuserinfo", "_id", contentValues);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 获取我和对方的消息列表 time排序
	 * @param myItel
	 * @param desItle
	 * @return
	 */
	public synchronized ArrayList<MessageUserInfo> getMyItelList(String myItel,String desItle){
		ArrayList<MessageUserInfo> list=new  ArrayList<MessageUserInfo>();
		// Stored times use the fixed-width yyyy-MM-dd HH:mm:ss text written by
		// MessageReceiveDispatch, so ascending text order is also chronological.
		String sql="select * from messageuserinfo where myItel=? and deItel=? order by time asc";	
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		Cursor cursor= db.rawQuery(sql, new String[]{myItel,desItle});
		while(cursor.moveToNext()){
			MessageUserInfo userinfo=getMessageUserinfo(cursor);		
			list.add(userinfo);
		}  
		cursor.close(); 
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	/**
	 * 获取按对方号码分组的消息列表
	 * @param myItel
	 *
	 * @return
	 */
	public synchronized ArrayList<MessageUserInfo> getMyItelLastList(String myItel){
		ArrayList<MessageUserInfo> list=null;
		// An empty or null account returns null, not an empty list.
		if(TextUtils.isEmpty(myItel)){
			return  list;
		}else{
			list=new  ArrayList<MessageUserInfo>();
			// The inner query keeps this account's rows sorted by time, and the outer GROUP BY
			// then gives one row per distinct peer.
			String sql="select * from (select * from messageuserinfo where myItel=? order by time ) as msg group by msg.deItel";	
			SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
			Cursor cursor= db.rawQuery(sql, new String[]{myItel});
			while(cursor.moveToNext()){
				MessageUserInfo userinfo=getMessageUserinfo(cursor);		
				list.add(userinfo);
			}  
			cursor.close(); 
			DatabaseManager.getInstance().closeDatabase();

			return list	; 
		}

	}
	
	/**
	 * 查看所有未读短信 
	 * 未读记录d的个数
	 * @param myitel
	 * @return
	 */
	public synchronized int getUnreadMessageNumber(String myitel){
		int len =0;
		// Counts by stepping through each matching row. The result is the number of readeType 0
		// rows for this account, across all peers.
		String sql="select * from messageuserinfo where myItel=? and readeType = 0";	 
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		Cursor cursor= db.rawQuery(sql, new String[]{myitel});
		while(cursor.moveToNext()){
			len++;
		}  
		cursor.close(); 
		DatabaseManager.getInstance().closeDatabase();
		return len;
	}
	/**
	 * 未读短信个数
	 * @param myItel
	 * @param desItle
	 * @return
	 */
	public synchronized int getIDNumber(String myItel,String desItle){
		int len = 0 ;
		// Counts the same way as getUnreadMessageNumber, but for one peer only.
		String sql="select * from messageuserinfo where myItel=? and readeType = 0 and  deItel=? ";	 
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		Cursor cursor= db.rawQuery(sql, new String[]{myItel ,desItle});
		while(cursor.moveToNext()){
			len++;
		}  
		cursor.close(); 
		DatabaseManager.getInstance().closeDatabase();
		return len;
	}
	
	
	/**
	 * 置指定好友的消息为阅读状态
	 * @param myItel
	 * @param desItel
	 */
	public synchronized void setItelMessageunreadAll(String myItel,String desItel){
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("readeType", 1);
		// Sets readeType to 1 on every row between the two accounts, including own sent rows.
		db.update("messageuserinfo", contentValues, "myItel=? and deItel=?", new String[]{myItel,desItel});
		DatabaseManager.getInstance().closeDatabase();
	}


	/**
	 * 消息id是否存在 
	 * @param myItel
	 * @param msgID
	 * @return
	 */
	public synchronized boolean isMesgIdExist(String myItel,int msgID){

		boolean isexit=false;
		String sql="select * from messageuserinfo where myItel=? and msgid=? ";	 
		SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
		// The id is bound as text, and one matching row is enough to return true.
		Cursor cursor= db.rawQuery(sql, new String[]{myItel,""+msgID});
		if(cursor.moveToNext()){
			isexit=true;
		}  
		cursor.close(); 
		DatabaseManager.getInstance().closeDatabase();
		return isexit;
	}


	/**
	 * 将结果处理为对象接收消息对象
	 * @param cursor
	 * @return
	 */
	private  MessageUserInfo getMessageUserinfo(Cursor cursor){
		MessageUserInfo messageUserInfo  = new MessageUserInfo();
		// Columns are looked up by name, so the mapping does not depend on the column order of
		// select *.
		messageUserInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		messageUserInfo.setMsgid(cursor.getInt(cursor.getColumnIndex("msgid")));
		messageUserInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
		messageUserInfo.setMesType(cursor.getInt(cursor.getColumnIndex("mesType")));
		messageUserInfo.setReadeType(cursor.getInt(cursor.getColumnIndex("readeType")));
		messageUserInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
		messageUserInfo.setMyItel(cursor.getString(cursor.getColumnIndex("myItel")));
		messageUserInfo.setDeItel(cursor.getString(cursor.getColumnIndex("deItel")));
		messageUserInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
		return messageUserInfo;
	}





}
