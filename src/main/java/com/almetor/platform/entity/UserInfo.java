/*
 * Holds the logged-in user as Gson reads it; LoginModel saves it as JSON in preferences, and also
 * stores itel and sessiontoken under separate keys.
 */
package com.almetor.platform.entity;

import java.io.Serializable;

/**
 * 登录用户 (Gson: userInfo)
 */
public class UserInfo implements Serializable {

    /**
     * Boxed, so when the JSON has no userId it shows as null rather than 0.
     */
    private Integer userId;
    private String itel;
    private String sessiontoken;

    public Integer getUserId() {
        return userId;
    }

    public String getItel() {
        return itel;
    }

    public String getSessiontoken() {
        return sessiontoken;
    }
}
