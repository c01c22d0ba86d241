package com.almetor.platform.entity;

/**
 * 接口返回: ret, code, msg, data (data 为 JSON 文本)
 */
public class ResultInfo {

    /**
     * Starts at -1 so a reply that never sets ret reads as failed, since callers test for ret ==
     * 0.
     */
    private int ret = -1;
    private String code = "";
    private String msg;
    private String data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // Null becomes the empty string, keeping code non-null so callers can compare it without a
        // null check.
        this.code = code == null ? "" : code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
