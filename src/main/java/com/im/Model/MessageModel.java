/*
 * Parses an incoming frame with Gson and replaces a null result or a missing body with an empty
 * MessageReadInfo; malformed JSON still throws from Gson.
 */
package com.im.Model;

import com.google.gson.Gson;
import com.im.entity.MessageReadInfo;

/**
 * IM 消息解析
 */
public class MessageModel {

    /** 解析整条 4100 帧, 不返回 null */
    public static MessageReadInfo parsingReadJson(String message) {
        MessageReadInfo info = new Gson().fromJson(message, MessageReadInfo.class);
        return info != null && info.getBody() != null ? info : new MessageReadInfo();
    }
}
