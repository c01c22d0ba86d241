/*
 * Formatting helpers for prices and sold counts; isnewdata returns true whatever the context.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class StringFormatUtil {

    /** 是否使用新的密码加密及应用切换接口(当前服务端均为新接口) */
    public static boolean isnewdata(Context context) {
        return true;
    }

    /** 价格区间 "10-20" -> "￥10.00-20.00", 两端相同时只显示一个 */
    public static String showDiscountsrange(String range) {
        if (TextUtils.isEmpty(range)) {
            return "";
        }
        // Splits on '-' or '~'. "10-" drops its trailing empty part and shows one price, "￥10.00".
        // A part that is not a number is kept trimmed, so "10-abc" gives "￥10.00-abc".
        String[] p = range.split("[-~]");
        String low = price(p[0]);
        if (p.length < 2 || low.equals(price(p[1]))) {
            return "￥" + low;
        }
        return "￥" + low + "-" + price(p[1]);
    }

    private static String price(String s) {
        try {
            return new DecimalFormat("0.00").format(new BigDecimal(s.trim()));
        } catch (Exception e) {
            return s.trim();
        }
    }

    /** 已售件数, 过万显示 "1.2万", 无效值显示 "0" */
    public static String showSoldcount(String count) {
        long n;
        try {
            // Null or non-numeric input gives "0". With one optional decimal, 12345 gives "1.2万"
            // and 20000 gives "2万".
            n = Long.parseLong(count.trim());
        } catch (Exception e) {
            return "0";
        }
        if (n >= 10000) {
            return new DecimalFormat("0.#").format(n / 10000.0) + "万";
        }
        return String.valueOf(n);
    }
}
