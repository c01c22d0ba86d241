/*
 * Frame builder of type 4106 whose body takes three values, in the key order destaccount, page,
 * pagesize.
 */
package com.im.builder;

import android.content.Context;

/**
 * 获取我和对方的聊天记录 (4106): buildBody(对方账号, page, pagesize)
 */
public class BuildMyItelMessageListMessage extends AbstractBuilder {
    public BuildMyItelMessageListMessage(Context context) {
        super(context, 4106, "destaccount", "page", "pagesize");
    }
}
