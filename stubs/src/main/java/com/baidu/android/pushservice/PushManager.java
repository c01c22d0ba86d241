// Stand-in for the Baidu push SDK: binding gives stable ids, kept in prefs "pushservice", and hands them to the
// app's PushMessageReceiver in a bind broadcast; no messages are ever pushed.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    /** Broadcast sent to the app's own package after startWork, with extras method, error_msg, app_id, user_id, channel_id. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        String channelId = sp.getString("channel_id", null);
        if (userId == null || channelId == null) {
            UUID uuid = UUID.randomUUID();
            userId = Long.toString(Math.abs(uuid.getMostSignificantBits()));
            channelId = Long.toString(Math.abs(uuid.getLeastSignificantBits()));
            sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        sp.edit().putBoolean("working", true).commit();
        Log.i("PushManager", "startWork apiKey=" + apiKey + " user_id=" + userId + " channel_id=" + channelId);
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("app_id", apiKey)
                .putExtra("user_id", userId).putExtra("channel_id", channelId));
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit().putBoolean("working", false).commit();
        Log.i("PushManager", "stopWork");
    }
}
