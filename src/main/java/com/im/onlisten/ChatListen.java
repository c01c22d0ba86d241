/*
 * Callback contract for chat events: refresh, received message, login reply and message-list
 * results.
 */
package com.im.onlisten;

import com.im.entity.MessageUserInfo;

public interface ChatListen {

    public abstract void onRefresh();

    public abstract void onReceiveMessage(MessageUserInfo u);

    public abstract void onLoginReq();

    void onGetMessageMyItelList();

}
