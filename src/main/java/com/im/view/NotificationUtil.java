/*
 * Shows a single chat notification for incoming messages. The shared instance from getInstance
 * holds the NotificationManager. show cancels every existing notification, replaces image and
 * voice message markers with short labels, and builds a notification that opens ChatActivity for
 * the sender's itel number. Every notification uses the same id.
 */
package com.im.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.navisdk.R;
import com.im.ui.ChatActivity;

/**
 * Notification工具类
 * 
 */
public class NotificationUtil {

	private static NotificationUtil instance;
	private NotificationManager notificationManager;
	/**
	 * Fixed id for every notification posted here.
	 */
	private int startNotifyId = 0x0FF;
	private Notification notification = null;

	public static NotificationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationUtil(context);
		}
		return instance;
	}

	public NotificationUtil(Context context) {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 是否图片消息
	 * 
	 * @param content
	 * @return
	 */
	private boolean isIMG(String content) {
		boolean isimg = true;
		int index = content.indexOf("[image_platform]");
		if (index == -1) {
			int index2 = content.indexOf("[pic_msg_local]");
			if (index2 == -1) {
				isimg = false;
			}
		}
		return isimg;
	}
	
	/**
	 * 是否语音消息
	 * 
	 * @param content
	 * @return
	 */
	private boolean isvoice(String content) {
		boolean isVoice = true;
		int index = content.indexOf("[voice_platform]");
		if (index == -1) {
			int index2 = content.indexOf("[voice_local]");
			if (index2 == -1) {
				isVoice = false;
			}
		}
		return isVoice;
	}
	
	public void show(Context mContext,String title,String content,String destItel){
		cancelAll();
		// Images are checked first, so content holding both an image and a voice marker shows
		// "[图片]".
		if(isIMG(content)){
			content="[图片]";
		}else if(isvoice(content)){
			content="[语音]";
		}
		Notification.Builder noti = new Notification.Builder(mContext)
				.setContentTitle(title)
				//点击后自动取消
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.nsdk_drawable_rg_ic_more_night)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentText(content);
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("destItel", destItel);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, whose destItel extra is replaced by the latest sender.
		PendingIntent contentIndent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.setContentIntent(contentIndent);
		notificationManager.notify(startNotifyId, noti.getNotification());
	}

	/**
	 * Removes every notification of this app, not only chat ones.
	 */
	public void cancelAll() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
