/*
 * Static entry points that turn chat actions (login, logout, text message, offline-time query,
 * read mark, history page) into message strings and pass them to the shared MessageManager
 * singleton. Each send builds a header and a body with its own builder, merges them and converts
 * the result to a string before handing it over. sendLogin stores the account in IMConfig, and
 * sendMessage later reads an account back from IMConfig. Heartbeat start and stop go to the
 * HeartbeatTimerTask singleton.
 */
package com.im.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.im.IMConfig;
import com.im.builder.BuildLogin;
import com.im.builder.BuildLogout;
import com.im.builder.BuildMessage;
import com.im.builder.BuildMyItelMessageListMessage;
import com.im.builder.BuildOfftiomMessage;
import com.im.builder.BuildReanMessage;
import com.im.builder.HeartbeatTimerTask;
import com.im.manager.MessageManager;
import com.im.onlisten.MessageListen;

/**
 * 即时通讯封装的功能
 *
 */

public class MessageSendDispatch {

    private static final String TAG = "MessageSendDispatch";

    /**
     * A null or empty account returns early, so IMConfig is left unchanged and nothing is sent.
     */
    public static final void sendLogin(Context c, String itel) {
        if (TextUtils.isEmpty(itel)) {
            Log.d(TAG, "sendLogin->>itel is null");
            return;
        }
        Log.d(TAG, itel + " 账号登录");
        // The account is stored before the login message is built and sent.
        IMConfig.setItel(itel);
        BuildLogin builder = new BuildLogin(c);
        String message = builder.merge(builder.buildHeader(), builder.buildBody()).toString();
        MessageManager.getInstance().sendMessage(message);
    }

    public static final void logout(Context c) {
        BuildLogout bl = new BuildLogout(c);
        String message = bl.merge(bl.buildHeader(), bl.buildBody()).toString();
        MessageManager.getInstance().sendMessage(message);
    }

    /**
     * Only starts the timer task; the listener and context are passed on to it.
     */
    public static final void sendHeartbeat(MessageListen messageListen, Context c) {
        Log.d(TAG, "开始发送心跳");
        HeartbeatTimerTask.getInstance().start(messageListen, c);
    }

    public static final void shopHeartbeat() {
        HeartbeatTimerTask.getInstance().shop();
    }

    /**
     * Returns false without sending when the socket is closed, and starts a reconnect with the
     * stored account instead. The caller must resend the content later. True means the message was
     * handed to MessageManager, not that it was delivered.
     */
    public static final boolean sendMessage(Context c, String sendContent, String deAccount) {


        boolean isopen = MessageManager.getInstance().isOpenSocket();

        if (!isopen) {//如果当前用户已经离线
            Log.e(TAG, "发送的消息时------》>> 当前用户已经离线 --  准备 重新连接");
            MessageManager.getInstance().initSocket(c, IMConfig.getItel(c));
            return false;
        }


        BuildMessage builder = new BuildMessage(c);
        String message = builder.merge(builder.buildHeader(),
                builder.buildBody(IMConfig.getItel(c), deAccount, sendContent)).toString();
        MessageManager.getInstance().sendMessage(message);
        return true;
    }


    public static final void sendGetoffTimeMessage(Context c) {//获取离线时间

        BuildOfftiomMessage b = new BuildOfftiomMessage(c);
        String message = b.merge(b.buildHeader(), b.buildBody()).toString();
        MessageManager.getInstance().sendMessage(message);
    }


    public static final void setDeAccountRead(Context c, String deAccount) {//已读

        BuildReanMessage b = new BuildReanMessage(c);
        String message = b.merge(b.buildHeader(), b.buildBody(deAccount)).toString();
        MessageManager.getInstance().sendMessage(message);
    }

    public static final void getMyItelMessageList(Context c, String deAccount, int page, int pagesize) {//获聊天记录

        BuildMyItelMessageListMessage b = new BuildMyItelMessageListMessage(c);
        // Paging numbers become decimal strings, e.g. page 2 and pagesize 20 become "2" and "20".
        String message = b.merge(b.buildHeader(), b.buildBody(deAccount, page + "", pagesize + "")).toString();
        MessageManager.getInstance().sendMessage(message);
    }


}
