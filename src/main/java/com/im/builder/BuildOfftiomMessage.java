package com.im.builder;

import android.content.Context;

import org.json.JSONObject;

/**
 * 获取离线/最近消息列表 (4105)
 */
public class BuildOfftiomMessage extends AbstractBuilder {
    private Context context;

    public BuildOfftiomMessage(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject buildHeader(String... str) {
        return header(context, 4105);
    }

    @Override
    public JSONObject buildBody(String... param) {
        return body();
    }

    @Override
    public JSONObject merge(JSONObject header, JSONObject body) {
        return frame(context, header, body);
    }
}
