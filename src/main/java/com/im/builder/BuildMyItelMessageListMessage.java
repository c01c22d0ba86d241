package com.im.builder;

import android.content.Context;

import org.json.JSONObject;

/**
 * 获取我和对方的聊天记录 (4106): buildBody(对方账号, page, pagesize)
 */
public class BuildMyItelMessageListMessage extends AbstractBuilder {
    private Context context;

    public BuildMyItelMessageListMessage(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject buildHeader(String... str) {
        return header(context, 4106);
    }

    @Override
    public JSONObject buildBody(String... param) {
        return body("destaccount", param[0], "page", param[1], "pagesize", param[2]);
    }

    @Override
    public JSONObject merge(JSONObject header, JSONObject body) {
        return frame(context, header, body);
    }
}
