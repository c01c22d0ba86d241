/*
 * Plain holder filled through setters, with no checks: ret is 0 and the strings are null until
 * set.
 */
package com.almetor.platform.ui.login.util;

/**
 * 接口返回码: ret, code, msg; message 为原始 JSON
 */
public class BaseEntity {

    private String code;
    private String msg;
    private int ret;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
