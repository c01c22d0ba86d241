package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 帧构建: {"head":{type,seq,status,account,version},"body":{...},"chk":...}
 */
public abstract class AbstractBuilder {
    private long seq;

    public abstract JSONObject buildHeader(String... str);

    public abstract JSONObject buildBody(String... str);

    public abstract JSONObject merge(JSONObject header, JSONObject body);

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getSeq() {
        return seq;
    }

    /** 校验串 */
    public String getChk(String account, long seq) {
        return Integer.toHexString((account + ":" + seq).hashCode());
    }

    /** 生成指定类型的帧头并记下 seq */
    protected JSONObject header(Context context, int type) {
        JSONObject head = new JSONObject();
        try {
            long s = SMSUtil.getSeq();
            setSeq(s);
            head.put("type", type);
            head.put("seq", s);
            head.put("status", 0);
            head.put("account", IMConfig.getItel(context));
            head.put("version", "V1.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head;
    }

    /** 由键值对生成消息体 */
    protected static JSONObject body(String... keyValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    protected JSONObject frame(Context context, JSONObject header, JSONObject body) {
        JSONObject message = new JSONObject();
        try {
            message.put("head", header);
            message.put("body", body);
            message.put("chk", getChk(IMConfig.getItel(context), getSeq()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
