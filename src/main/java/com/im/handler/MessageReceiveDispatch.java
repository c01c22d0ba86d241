/*
 * Routes each raw JSON packet from the IM server by the numeric type in its head. route parses the
 * head with Gson and handles the login, logout, incoming-message, list-reply and
 * other-device-login types. It stores new messages through MessageUserInfoDB, skipping msgids
 * already saved, and notifies whichever static listeners are set. Some callbacks are posted as
 * codes 200–202 to a Handler on the main looper, and lastContext keeps the latest Context for that
 * handler.
 */
package com.im.handler;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.im.IMConfig;
import com.im.Model.MessageModel;
import com.im.db.MessageUserInfoDB;
import com.im.entity.HeaderEntity;
import com.im.entity.MessageReadInfo;
import com.im.entity.MessageUserInfo;
import com.im.onlisten.ChatListen;
import com.im.onlisten.InGetListLinsten;
import com.im.onlisten.IncomingLinsten;
import com.im.onlisten.LinstenManage;
import com.im.ui.IMDialogActivity;
import com.im.view.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveDispatch {
	private static final String TAG="MessageDispatch";
	private static Context lastContext;
	/**
	 * The listeners stay null until a screen registers one.
	 */
	public static ChatListen chatListen;
	public static IncomingLinsten aincomingLinsten;
	public static InGetListLinsten inGetListLinsten;

	public static void setChatListen(ChatListen chatListen) {
		MessageReceiveDispatch.chatListen = chatListen;
	}

	public static void setAincomingLinsten(IncomingLinsten aincomingLinsten) {
		MessageReceiveDispatch.aincomingLinsten = aincomingLinsten;
	}

	public static void setInGetListLinsten(InGetListLinsten inGetListLinsten) {
		MessageReceiveDispatch.inGetListLinsten = inGetListLinsten;
	}

	public void route(String responseStr, Context context) {
		lastContext=context;
		try {
			JSONObject json=new JSONObject(responseStr);
			// Every type parses only the head here; each case's helper reads the body later.
			HeaderEntity header=new Gson().fromJson(json.getString("head"), HeaderEntity.class);
			int type=header.getType();
			switch(type){	
			case 1052676:          //发送消息的响应
				Log.d(TAG, "\u53d1\u9001\u6d88\u606f\u7684\u54cd\u5e94");
				break;
			case 65536:          //心跳
				Log.d(TAG, "IM\u5fc3\u8df3\u53cd\u9988");
				break;
			case 1052673:          //登录返回
				Log.d(TAG, "IM\u767b\u5f55\u53cd\u9988");
				// Calls sendGetoffTimeMessage, starts IM through LinstenManage, and posts 202 so
				// that onLoginReq runs on the main thread.
				MessageSendDispatch.sendGetoffTimeMessage(context);
				LinstenManage.startIM(context);
				handler.sendEmptyMessage(202);//登录成功  通知监听
				break;
			case 1052674:
				LinstenManage.ExitIM(context);
				Log.d(TAG, "IM\u9000\u51fa\u53cd\u9988");
				break;
			case 4100://收到消息
				Log.d(TAG, "\u6536\u5230\u6d88\u606f");
				wakeUpAndUnlock(context);
				// The message is saved only when its msgid is not yet stored for this account, so
				// a repeated delivery adds no second row.
				MessageUserInfo info=parsingReadJson(responseStr, context);
				//消息Id 是否存在
				if(info!=null){
					boolean exit=MessageUserInfoDB.getInstance(context).isMesgIdExist(IMConfig.getItel(context), info.getMsgid());
					if(!exit){
						MessageUserInfoDB.getInstance(context).add(info);
					}
				}
				// An open chat listener takes the message and ends the case. Otherwise code 200
				// signals the incoming listener, or, if there is none, a notification shows the
				// peer and the content.
				if(chatListen!=null && info!=null){
					chatListen.onReceiveMessage(info);
					break;
				}
				if(aincomingLinsten!=null){
					handler.sendEmptyMessage(200);//通知新消息监听
				}else{
					NotificationUtil.getInstance(context).show(context, info.getDeItel(), info.getContent(), info.getDeItel());
				}
				Log.d(TAG, "IMConfig.CMID_MSG_SEND_REQ://\u6536\u5230\u6d88\u606f ===   null");
				break;
			case 1052681://拉取 消息 列表
				Log.d(TAG, "\u62c9\u53d6 \u6d88\u606f \u5217\u8868  \u8fd4\u56de");
				// The rows are saved before relist is called, so a listener that reads the
				// database sees them.
				getArraylistMessageUserInfo(responseStr,context);
				if(inGetListLinsten!=null){
					inGetListLinsten.relist();
				}
				break;	
			case 1052678:
				Log.d(TAG, "");

				break;	
			case 1052682: //拉取 我和对方的 消息 列表
				Log.d(TAG, "\u62c9\u53d6 \u6211\u548c\u5bf9\u65b9\u7684 \u6d88\u606f \u5217\u8868");
				getArraylistMessageUserInfoItem(responseStr,context);
				if(chatListen!=null){
					chatListen.onGetMessageMyItelList();// 拉取 指定好友的 信息
				}
				break;	
			case 4099: //有其它设备登录当前账户
				Log.d(TAG,"\u5176\u5b83\u8bbe\u5907\u767b\u5f55\u5f53\u524d\u8d26\u53f7");
				header.toString();
				// Ends this IM session and posts 201, which opens IMDialogActivity from
				// lastContext.
				LinstenManage.ExitIM(context);
				handler.sendEmptyMessage(201);
				break;
			default:
				break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "IM\u6570\u636e\u5904\u7406--JSON\u63a5\u6536\u5f02\u5e38");
		}
	}
	/**
	 * 点亮屏幕；键盘锁只在点亮时解除，随即恢复
	 * @param context
	 */
	public static void wakeUpAndUnlock(Context context){  
		//解锁
		KeyguardManager km= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);  
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");  
		kl.disableKeyguard();  
		//点亮屏幕
		PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"bright");
		// Releasing right after acquiring only triggers the wake-up; it does not keep the screen
		// on afterwards.
		wl.acquire();
		wl.release(); 
		kl.reenableKeyguard();
	}


	/**
	 * Maps body.content of a list reply into rows for the current account. Entries sent from this
	 * account become type 2, already read, with toitelnum as the peer. Other entries become type
	 * 1, with fromitelnum as the peer and readeType taken from peerread. Already-stored msgids are
	 * skipped, and the rest are inserted as one batch.
	 */
	private static  void getArraylistMessageUserInfo(String message, Context context ){

		if(!TextUtils.isEmpty(message)){
			ArrayList<MessageUserInfo> arrayList= null;
			try {
				JSONObject  jsonObject   =  new JSONObject(message);
				JSONObject jbbody=jsonObject.getJSONObject("body");
				JSONArray  jsonArray = jbbody.getJSONArray("content");
				if(jsonArray == null){
					return;
				}
				arrayList  = new ArrayList<MessageUserInfo>();
				for(int  k = 0 ;  k < jsonArray.length(); k++){
					JSONObject  json01  = jsonArray.getJSONObject(k);
					MessageUserInfo  messageUserInfo = new MessageUserInfo();
					messageUserInfo.setContent(json01.getString("content"));
					messageUserInfo.setMsgid(Integer.parseInt(json01.getString("msgid")));
					json01.getString("account");
					messageUserInfo.setMesType(1);
					String time =json01.getString("time");
					messageUserInfo.setTime(UpTime(time));
					String fromitelnum =json01.getString("fromitelnum");
					messageUserInfo.setMyItel(IMConfig.getItel(context));
					String toitelnum =json01.getString("toitelnum");
					if(fromitelnum.equals(IMConfig.getItel(context))){
						messageUserInfo.setReadeType(1);
						messageUserInfo.setDeItel(toitelnum);
						messageUserInfo.setType(2);
					}else{
						messageUserInfo.setDeItel(fromitelnum);
						boolean peerread =json01.getBoolean("peerread");
						if(peerread){
							messageUserInfo.setReadeType(1);
						}else{
							messageUserInfo.setReadeType(0);
						}
						messageUserInfo.setType(1);
					}
					boolean isExitId=MessageUserInfoDB.getInstance(context).isMesgIdExist(IMConfig.getItel(context), messageUserInfo.getMsgid());
					if(!isExitId){
						arrayList.add(messageUserInfo);
					}

				}

			} catch (JSONException e) {
				// Entries built before a parse error are still inserted below. If body or content
				// fails, arrayList stays null and add returns at once.
				e.printStackTrace();
			}
			MessageUserInfoDB.getInstance(context).add(arrayList); 

		}

	}

	/**
	 * Drops the last three characters when the string is longer than three, then reads the rest as
	 * seconds: "1234567890123" becomes 1234567890, which is multiplied back to 1234567890000 ms.
	 * The result is formatted in the default time zone, and non-numeric text makes parseLong throw
	 * NumberFormatException.
	 */
	private static String UpTime(String time) {

		int  lent   =time.length();	
		if(lent >3){
			lent = lent -3;
			time =  time.substring(0,lent);
		}

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long longtime =Long.parseLong(time);
		return sdf.format(new Date(longtime*1000L));
	}

	/**
	 * Uses the same mapping as getArraylistMessageUserInfo for the one-conversation reply. Here
	 * peerread is read for every entry, including entries sent from this account.
	 */
	private static void getArraylistMessageUserInfoItem(String message,Context context){	
		String deitel="";
		if(!TextUtils.isEmpty(message)){
			ArrayList<MessageUserInfo> arrayList= null;
			try {
				JSONObject  jsonObject   =  new JSONObject(message);
				JSONObject jbbody=jsonObject.getJSONObject("body");
				JSONArray  jsonArray = jbbody.getJSONArray("content");
				if(jsonArray == null){
					return;
				}
				arrayList  = new ArrayList<MessageUserInfo>();
				for(int  k = 0 ;  k < jsonArray.length(); k++){
					JSONObject   json01  = jsonArray.getJSONObject(k);
					MessageUserInfo  messageUserInfo = new MessageUserInfo();
					messageUserInfo.setContent(json01.getString("content"));
					messageUserInfo.setMsgid(Integer.parseInt(json01.getString("msgid")));
					String fromitelnum =json01.getString("fromitelnum");
					messageUserInfo.setMesType(1);
					messageUserInfo.setMyItel(IMConfig.getItel(context));

					String time =json01.getString("time");
					messageUserInfo.setTime(UpTime(time));

					boolean peerread =json01.getBoolean("peerread");
					if(fromitelnum.equals(IMConfig.getItel(context))){
						messageUserInfo.setType(2);
						messageUserInfo.setReadeType(1);
						messageUserInfo.setDeItel(json01.getString("toitelnum"));
						if(TextUtils.isEmpty(deitel)){
							deitel=json01.getString("toitelnum");
						}
					}else{
						messageUserInfo.setType(1);
						messageUserInfo.setDeItel(fromitelnum);
						if(TextUtils.isEmpty(deitel)){
							deitel=fromitelnum;
						}
						if(peerread){
							messageUserInfo.setReadeType(1);
						}else{
							messageUserInfo.setReadeType(0);
						}

					}

					boolean isExitId=MessageUserInfoDB.getInstance(context).isMesgIdExist(IMConfig.getItel(context), messageUserInfo.getMsgid());
					if(!isExitId){
						arrayList.add(messageUserInfo);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			MessageUserInfoDB.getInstance(context).add(arrayList); 

		}
	}
	/**
	 * 解析接收到的消息
	 */
	private static MessageUserInfo parsingReadJson(String message , Context context){
		MessageUserInfo  messageUserInfo = null;
		if(TextUtils.isEmpty(message)){
			return messageUserInfo;
		}else{
			// Of the parsed packet, only body srcaccount, content and msgid are used. The stored
			// time is the local receive time, not a server time.
			MessageReadInfo  messageReadInfo  = MessageModel.parsingReadJson(message);
			String  srcaccount  =messageReadInfo.getBody().getSrcaccount();
			String  content=  messageReadInfo.getBody().getContent();
			int  msgid =messageReadInfo.getBody().getMsgid();
			messageUserInfo  =  new MessageUserInfo();
			messageUserInfo.setContent(content);
			messageUserInfo.setMsgid(msgid);
			messageUserInfo.setDeItel(srcaccount);
			messageUserInfo.setMesType(1);
			messageUserInfo.setMyItel(IMConfig.getItel(context));
			messageUserInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			messageUserInfo.setType(1);
			// A message that arrives while a chat listener is set is stored as read. Otherwise it
			// is stored as unread and counts in the unread queries.
			if(chatListen== null){
				messageUserInfo.setReadeType(0);
			}else{
				messageUserInfo.setReadeType(1);
			}
		}
		return  messageUserInfo;

	}

	/**
	 * Because this Handler is bound to the main looper, codes 200–202 are handled on the UI
	 * thread, whichever thread called route.
	 */
	protected static   Handler  handler =   new   Handler(Looper.getMainLooper())  {
		@Override
		public  void  handleMessage(Message  msg)   {
			switch(msg.what)   {
			case  202:
				if(chatListen!=null){
					chatListen.onLoginReq();
				}
				break;
			case 200:              //新消息到来
				aincomingLinsten.outMessage();
				break;
			case 201:              //其它设备登录, 提示重新连接或退出
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that
				// may not be an Activity.
				lastContext.startActivity(new Intent(lastContext, IMDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			}
		}
	};
}
