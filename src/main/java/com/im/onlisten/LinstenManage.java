/*
 * Static entry points: startIM hands one shared, log-only MessageListen to the heartbeat, and
 * ExitIM stops the heartbeat without using its context.
 */
package com.im.onlisten;

import android.content.Context;
import android.util.Log;

import com.im.handler.MessageSendDispatch;

/**
 * IM 会话开始(登录成功)与结束(退出/被挤下线)
 */
public class LinstenManage {
    private static final String TAG = "LinstenManage";

    private static final MessageListen messageListen = new MessageListen() {
        @Override
        public void onSocketClosed(Context context) {
            Log.d(TAG, "IM 连接已断开");
        }
    };

    public static void startIM(Context context) {
        MessageSendDispatch.sendHeartbeat(messageListen, context);
    }

    public static void ExitIM(Context context) {
        MessageSendDispatch.shopHeartbeat();
    }
}
