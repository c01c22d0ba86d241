/*
 * Passes each connectivity broadcast on to a static listener list shared by all receiver
 * instances. The network state is read once per broadcast, and every listener gets that same
 * snapshot.
 */
package com.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almetor.platform.entity.NetworkInfo;
import com.almetor.platform.network.INetworkChangeListener;
import com.almetor.platform.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化广播 (android.net.conn.CONNECTIVITY_CHANGE), 通知已注册的监听
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write, so onReceive can iterate while listeners are added or removed.
     */
    private static final List<INetworkChangeListener> listeners = new CopyOnWriteArrayList<INetworkChangeListener>();

    public static void addNetworkChangeListeners(INetworkChangeListener listener) {
        // Null listeners and listeners already present by equals are skipped.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeNetworkChangeListeners(INetworkChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = NetworkUtil.getNetworkInfo(context);
        for (INetworkChangeListener listener : listeners) {
            listener.onNetworkChange(networkInfo, context);
        }
    }
}
