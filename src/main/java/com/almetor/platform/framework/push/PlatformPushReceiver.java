/*
 * Receives the Baidu push bind callback and, when binding succeeded, hands the userId and
 * channelId to PushModel to bind them on the server.
 */
package com.almetor.platform.framework.push;

import android.content.Context;

import com.almetor.platform.framework.model.PushModel;
import com.baidu.android.pushservice.PushMessageReceiver;

/** 百度推送的回调: PushManager.startWork 绑定成功后, 把 userId 与 channelId 绑定到服务器 */
public class PlatformPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // A nonzero errorCode means the bind failed; nothing is sent in that case and nothing here
        // retries.
        if (errorCode == 0) {
            new PushModel(context).bindToServer(userId, channelId);
        }
    }
}
