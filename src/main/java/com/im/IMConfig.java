/*
 * Static IM settings read at call time: server host and port from system properties with defaults,
 * and the logged-in account.
 */
package com.im;

import android.content.Context;
import android.text.TextUtils;

/**
 * IM 配置: 当前登录的 itel 账号, 以及 IM 服务器地址(系统属性 im.host / im.port)
 */
public class IMConfig {
    private static String itel;

    public static String getHost() {
        return System.getProperty("im.host", "im.platform.example");
    }

    public static int getPort() {
        // A non-numeric im.port makes parseInt throw NumberFormatException.
        return Integer.parseInt(System.getProperty("im.port", "8000"));
    }

    public static void setItel(String itel) {
        IMConfig.itel = itel;
    }

    /** 未设置时读取登录保存的 "login"/"itel" */
    public static String getItel(Context context) {
        // A non-empty value set through setItel wins; with a null context an unset value is
        // returned as it is.
        if (TextUtils.isEmpty(itel) && context != null) {
            return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("itel", "");
        }
        return itel;
    }
}
