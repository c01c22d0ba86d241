// Stand-in for the com.master.mtutils library: cookie store shared by every HttpUtils_2, kept in memory and SharedPreferences.
package com.master.mtutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CookieUtils {
    private static final Map<String, Cookie> STORE = new LinkedHashMap<String, Cookie>();
    private final SharedPreferences prefs;

    public CookieUtils(Context context) {
        prefs = context.getSharedPreferences("mtutils_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String[] p = String.valueOf(e.getValue()).split("\t", -1);
            if (p.length < 4) continue;
            BasicClientCookie c = new BasicClientCookie(p[0], p[1]);
            c.setDomain(p[2].isEmpty() ? null : p[2]);
            c.setPath(p[3]);
            synchronized (STORE) {
                if (!STORE.containsKey(e.getKey())) STORE.put(e.getKey(), c);
            }
        }
    }

    /** Keeps the cookie for later requests and saves it. */
    public void addCookie(Cookie cookie) {
        String key = remember(cookie);
        prefs.edit().putString(key, cookie.getName() + "\t" + cookie.getValue() + "\t"
                + (cookie.getDomain() == null ? "" : cookie.getDomain()) + "\t"
                + (cookie.getPath() == null ? "/" : cookie.getPath())).commit();
    }

    /** Keeps the cookie in memory only (cookies the server sets). */
    public static String remember(Cookie cookie) {
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        synchronized (STORE) {
            STORE.put(key, cookie);
        }
        return key;
    }

    /** The Cookie header value for a request to host and path, or null when no cookie fits. */
    public static String header(String host, String path) {
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        synchronized (STORE) {
            for (Cookie c : STORE.values()) {
                if (c.isExpired(now)) continue;
                String d = c.getDomain();
                if (d != null) {
                    d = d.startsWith(".") ? d.substring(1) : d;
                    if (!host.equalsIgnoreCase(d) && !host.toLowerCase().endsWith("." + d.toLowerCase())) continue;
                }
                if (c.getPath() != null && !path.startsWith(c.getPath())) continue;
                if (sb.length() > 0) sb.append("; ");
                sb.append(c.getName()).append('=').append(c.getValue());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
