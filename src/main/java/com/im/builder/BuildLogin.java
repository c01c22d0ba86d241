package com.im.builder;

import android.content.Context;

import org.json.JSONObject;

/**
 * IM 登录 (4097), 账号取自帧头
 */
public class BuildLogin extends AbstractBuilder {
    private Context context;

    public BuildLogin(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject buildHeader(String... str) {
        return header(context, 4097);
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
