/*
 * Maps the active connection to one of three types. None covers a missing connectivity service and
 * no connected active network. WIFI is for the Wi-Fi type, and MOBILE covers every other connected
 * type.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.almetor.platform.entity.NetworkInfo;

public class NetworkUtil {

    /** 当前网络类型: 无网络 / WIFI / 移动网络 */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return new NetworkInfo(NetworkInfo.NetType.NONE);
        }
        return new NetworkInfo(active.getType() == ConnectivityManager.TYPE_WIFI
                ? NetworkInfo.NetType.WIFI : NetworkInfo.NetType.MOBILE);
    }
}
