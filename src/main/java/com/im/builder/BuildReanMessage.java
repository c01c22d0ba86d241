package com.im.builder;

import android.content.Context;

import org.json.JSONObject;

/**
 * 将对方发来的消息置为已读 (4102): buildBody(对方账号)
 */
public class BuildReanMessage extends AbstractBuilder {
    private Context context;

    public BuildReanMessage(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject buildHeader(String... str) {
        return header(context, 4102);
    }

    @Override
    public JSONObject buildBody(String... param) {
        return body("destaccount", param[0]);
    }

    @Override
    public JSONObject merge(JSONObject header, JSONObject body) {
        return frame(context, header, body);
    }
}
