/*
 * Builds a JSON frame in three calls that must run in order. buildHeader draws a fresh sequence
 * number and stores it, buildBody maps its arguments onto the keys given by the subclass, and
 * merge wraps both with a check string computed from the stored sequence. Calling merge without a
 * new buildHeader reuses the previous sequence for chk. Subclasses only choose the type and the
 * body keys.
 */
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
    protected Context context;
    private int type;
    private String[] keys = {};

    protected AbstractBuilder() {
    }

    /** 类型为 type 的帧, 消息体的键 keys 依次对应 buildBody 的参数 */
    protected AbstractBuilder(Context context, int type, String... keys) {
        this.context = context;
        this.type = type;
        this.keys = keys;
    }

    public JSONObject buildHeader(String... str) {
        // The arguments are ignored; the header depends only on the type and the current account.
        return header(context, type);
    }

    public JSONObject buildBody(String... param) {
        JSONObject body = new JSONObject();
        try {
            // param needs at least keys.length values; extra values are ignored, and with no keys
            // the body is empty.
            for (int i = 0; i < keys.length; i++) {
                body.put(keys[i], param[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public JSONObject merge(JSONObject header, JSONObject body) {
        return frame(context, header, body);
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getSeq() {
        return seq;
    }

    /** 校验串 */
    public String getChk(String account, long seq) {
        // Hex of the String hash of account:seq, so the same account and seq always give the same
        // chk.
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
