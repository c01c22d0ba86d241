/*
 * Process-wide heartbeat sender. start replaces any running timer with a daemon Timer. On each
 * tick the timer sends an empty-body heartbeat frame through MessageManager, or, once the socket
 * is no longer open, stops itself and reports through the listener.
 */
package com.im.builder;

import android.content.Context;
import android.util.Log;

import com.im.manager.MessageManager;
import com.im.onlisten.MessageListen;

import java.util.Timer;
import java.util.TimerTask;

/**
 * IM 心跳: start 后每 30 秒发送一次心跳帧 (4096, 回复 65536), shop 停止.
 * 连接已断开时停止心跳并通知 MessageListen.
 */
public class HeartbeatTimerTask extends AbstractBuilder {
    private static final String TAG = "HeartbeatTimerTask";
    private static final long PERIOD = 30 * 1000;
    private static HeartbeatTimerTask instance;
    private Timer timer;

    private HeartbeatTimerTask() {
        // Has no context yet; start supplies one before the first frame is built.
        super(null, 4096);
    }

    public static synchronized HeartbeatTimerTask getInstance() {
        if (instance == null) {
            instance = new HeartbeatTimerTask();
        }
        return instance;
    }

    public synchronized void start(final MessageListen messageListen, Context c) {
        // Stopping first keeps only one timer alive when start is called again.
        shop();
        context = c;
        timer = new Timer("im-heartbeat", true);
        // The first beat comes one period after start, not immediately.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!MessageManager.getInstance().isOpenSocket()) {
                    Log.d(TAG, "连接已断开, 停止心跳");
                    // Cancelling from inside its own task is allowed and ends the timer after this
                    // run.
                    shop();
                    if (messageListen != null) {
                        messageListen.onSocketClosed(context);
                    }
                    return;
                }
                MessageManager.getInstance().sendMessage(merge(buildHeader(), buildBody()).toString());
            }
        }, PERIOD, PERIOD);
    }

    public synchronized void shop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
