/*
 * Stores a session cookie through the library's cookie store so later requests send it; null
 * cookies are ignored.
 */
package com.almetor.platform.util;

import android.content.Context;

import com.master.mtutils.util.CookieUtils;

import org.apache.http.cookie.Cookie;

/** 保存会话 cookie, 供之后的请求带上 */
public class MasterCookieUtil {

    public static void addCookie(Context context, Cookie session) {
        if (session != null) {
            new CookieUtils(context).addCookie(session);
        }
    }
}
