/*
 * Keeps one TCP connection to the IM server at a time and shares it through volatile socket and
 * writer fields. initSocket closes the previous connection and starts a thread. That thread
 * connects, publishes the writer and socket under the lock, sends the login, then reads frames
 * until the stream ends or fails, and closes the socket afterwards. sendMessage queues writes on
 * one executor thread, so frames go out in call order and never interleave. close clears the
 * fields only when it closes the current socket, so a thread ending an old connection leaves a
 * newer one in place.
 */
package com.im.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.im.IMConfig;
import com.im.builder.HeartbeatTimerTask;
import com.im.handler.MessageReceiveDispatch;
import com.im.handler.MessageSendDispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM 长连接: 每帧一个 JSON 对象, 以 '\n' 结尾 (UTF-8).
 * initSocket 在子线程连接 IMConfig 的地址并登录, 读线程把每帧交给 MessageReceiveDispatch,
 * sendMessage 在单独的发送线程写出.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static MessageManager instance;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile Writer writer;
    /**
     * True from initSocket until the connect succeeds or fails; a second initSocket in between is
     * ignored.
     */
    private volatile boolean connecting;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public synchronized void initSocket(Context c, final String itel) {
        if (TextUtils.isEmpty(itel) || connecting) {
            Log.d(TAG, "initSocket skipped: " + (connecting ? "connecting" : "no itel"));
            return;
        }
        connecting = true;
        // This also stops the heartbeat before the old socket is closed.
        closeSocket();
        Context app = c.getApplicationContext();
        final Context context = app != null ? app : c;
        new Thread("im-socket") {
            @Override
            public void run() {
                Socket s = new Socket();
                boolean connected = false;
                try {
                    // The connect waits at most 10 seconds; host and port are read fresh on each
                    // attempt.
                    s.connect(new InetSocketAddress(IMConfig.getHost(), IMConfig.getPort()), 10000);
                    // The writer is published before the socket, so a sender that sees the socket
                    // also finds a writer.
                    synchronized (MessageManager.this) {
                        writer = new OutputStreamWriter(s.getOutputStream(), UTF8);
                        socket = s;
                        connecting = false;
                    }
                    connected = true;
                    MessageSendDispatch.sendLogin(context, itel);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                    String frame;
                    while ((frame = reader.readLine()) != null) {
                        // Blank lines between frames are skipped.
                        if (frame.trim().length() == 0) {
                            continue;
                        }
                        try {
                            // A runtime error in one frame is logged, and reading continues with
                            // the next frame.
                            new MessageReceiveDispatch().route(frame, context);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "IM frame failed: " + frame, e);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IM socket: " + e);
                } finally {
                    // On a failed connect the flag is cleared here so a later initSocket can
                    // retry.
                    if (!connected) {
                        connecting = false;
                    }
                    close(s);
                }
            }
        }.start();
    }

    public boolean isOpenSocket() {
        // Reads the volatile field once so that all three checks apply to the same socket.
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** 在发送线程写出一帧; 连接已关闭时丢弃 */
    public void sendMessage(final String message) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                Writer w = writer;
                // The checks run on the sender thread, so a frame queued before a disconnect is
                // dropped when its turn comes.
                if (s == null || w == null || s.isClosed()) {
                    Log.e(TAG, "IM socket closed, frame dropped: " + message);
                    return;
                }
                try {
                    w.write(message + "\n");
                    w.flush();
                } catch (IOException e) {
                    Log.e(TAG, "IM send failed: " + e);
                    // A failed write closes the socket; after that isOpenSocket is false, and the
                    // heartbeat reports the disconnect on its next tick.
                    close(s);
                }
            }
        });
    }

    public void closeSocket() {
        HeartbeatTimerTask.getInstance().shop();
        close(socket);
    }

    private synchronized void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only closing the current socket clears the fields.
        if (s == socket) {
            socket = null;
            writer = null;
        }
    }
}
