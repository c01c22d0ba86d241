/*
 * Single-method callback that receives the context when the heartbeat finds the socket closed.
 */
package com.im.onlisten;

import android.content.Context;

/**
 * 心跳监听: 心跳时发现连接已断开
 */
public interface MessageListen {

    void onSocketClosed(Context context);
}
