/*
 * Callback that receives the new network state and a Context when connectivity changes.
 */
package com.almetor.platform.network;

import android.content.Context;

import com.almetor.platform.entity.NetworkInfo;

/** 网络状态变化监听 */
public interface INetworkChangeListener {
    void onNetworkChange(NetworkInfo networkInfo, Context context);
}
