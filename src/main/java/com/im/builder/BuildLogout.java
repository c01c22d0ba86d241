package com.im.builder;

import android.content.Context;

import org.json.JSONObject;

/**
 * IM 退出 (4098)
 */
public class BuildLogout extends AbstractBuilder {
    private Context context;

    public BuildLogout(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject buildHeader(String... str) {
        return header(context, 4098);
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
