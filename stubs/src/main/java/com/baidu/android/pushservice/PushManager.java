// Stand-in for the Baidu push SDK: binding gives stable ids, kept in prefs "pushservice"; no messages are ever pushed.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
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
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit().putBoolean("working", false).commit();
        Log.i("PushManager", "stopWork");
    }
}
