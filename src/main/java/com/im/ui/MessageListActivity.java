/*
 * Shows the conversation list, one row per contact with that contact's latest message and a number
 * per conversation. In onResume the screen registers itself with MessageReceiveDispatch and
 * reloads, and the outMessage and relist callbacks trigger the same reload. refresh reads the rows
 * from MessageUserInfoDB on a worker thread and posts them to the handler. The handler, on the
 * main thread, looks up each row's number and passes the list and map to the adapter together.
 */
package com.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.im.IMConfig;
import com.im.adapter.MessageListAdapter;
import com.im.db.MessageUserInfoDB;
import com.im.entity.MessageUserInfo;
import com.im.handler.MessageReceiveDispatch;
import com.im.handler.MessageSendDispatch;
import com.im.manager.MessageManager;
import com.im.onlisten.InGetListLinsten;
import com.im.onlisten.IncomingLinsten;
import com.almetor.platform.R;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.version.VersionActivityManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * 消息列表页面
 * 
 */
public class MessageListActivity extends Activity implements IncomingLinsten,InGetListLinsten {
	private ListView listview;
	private MessageListAdapter messageListAdapter;
	private ArrayList<MessageUserInfo> arrayList;
	/**
	 * Maps a row's id to the number getIDNumber returns for that user pair; it is rebuilt on each
	 * refresh.
	 */
	HashMap<Integer, Integer> numberMap = new HashMap<Integer, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		new TitleView(this).getTitleContentTV().setText("消息");
		init();
		VersionActivityManager.getInstance().addActivity(this);
	}

	private void init() {
		listview = (ListView) findViewById(android.R.id.list);
		messageListAdapter = new MessageListAdapter(this);
		listview.setAdapter(messageListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(MessageListActivity.this, ChatActivity.class);
				// The third callback argument is the row position and is used
				// to fetch the item.
				MessageUserInfo messageUserInfo = (MessageUserInfo) arg0.getAdapter().getItem(position);
				// Guards against getItem returning null, in which case the tap does nothing.
				if (null != messageUserInfo) {
					intent.putExtra("destItel", messageUserInfo.getDeItel());
					startActivity(intent);
				}
			}

		});
		// Only while the socket is open, this user's rows are cleared with deleteAllMyDeItel and
		// then sendGetoffTimeMessage is sent; the list itself loads in onResume.
		if (MessageManager.getInstance().isOpenSocket()) {
			MessageUserInfoDB.getInstance(MessageListActivity.this).deleteAllMyDeItel(); 
			MessageSendDispatch.sendGetoffTimeMessage(MessageListActivity.this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both listeners are cleared on pause, so the dispatcher holds no left or destroyed screen.
		MessageReceiveDispatch.setAincomingLinsten(null); 
		MessageReceiveDispatch.setInGetListLinsten(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageReceiveDispatch.setAincomingLinsten(this);
		MessageReceiveDispatch.setInGetListLinsten(this);
		refresh();
	}
	  
 
 
	/**
	 * synchronized covers only starting the thread, not the query, so overlapping refreshes can
	 * run at once and whichever posts last fills the list.
	 */
	private synchronized void refresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each refresh fills its own list and hands it to the handler, so two refreshes
				// never change a list that the main thread iterates.
				ArrayList<MessageUserInfo> list = new ArrayList<MessageUserInfo>();
				ArrayList<MessageUserInfo> lastList = MessageUserInfoDB.getInstance(MessageListActivity.this).getMyItelLastList(IMConfig.getItel(MessageListActivity.this));
				if(null != lastList){
					list.addAll(lastList);
				}
				// The handler never checks what, so 200 is only a label.
				handler.obtainMessage(200, list).sendToTarget();
			}
		}).start();
	}

	@Override
	public void outMessage() {
		refresh();
	}

	@Override
	public void relist() {
		refresh();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the adapter.
	 */
	Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing the map stops ids of conversations that no longer exist from keeping old
			// numbers.
			if(null != numberMap){
			numberMap.clear();
			}
			arrayList = (ArrayList<MessageUserInfo>) msg.obj;
			try {
				for (MessageUserInfo mes : arrayList) {
					// One database query per conversation, run on the main thread.
					int num = MessageUserInfoDB.getInstance(
							MessageListActivity.this).getIDNumber(
							mes.getMyItel(), mes.getDeItel());
					int id = mes.getId();
					numberMap.put(id, num);
				}
				messageListAdapter.refreshList(arrayList, numberMap);
			} catch (ConcurrentModificationException e) {  
			}
		}
	};
}
