/*
 * String checks and formatting used across the app. They cover phone and special-symbol checks by
 * regex, comparing an iTel number with the logged-in user's, distance formatting and emoji
 * removal.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.text.TextUtils;

import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.model.LoginModel;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Eleven digits: a 1, then 3 to 9, then nine more. So 13812345678 matches and 12812345678 does
     * not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 特殊符号(中英文标点) */
    private static final Pattern SPECIAL = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\～！＠＃￥％…＆＊（）—＋｜｛｝【】‘’；：“”。，、？《》·]");

    /** 手机号码校验 */
    public static boolean isPhoneNO(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** 是否为当前登录账号的 iTel 号 */
    public static boolean isNativeItel(Context context, String itel) {
        UserInfo user = LoginModel.getLoginUserInfo(context);
        return user != null && !TextUtils.isEmpty(itel) && itel.equals(user.getItel());
    }

    /** 距离(米) -> "xx m" / "x.x km" */
    public static String distanceFormat(String distance) {
        double m;
        try {
            // Input that fails to parse, including null, is returned unchanged.
            m = Double.parseDouble(distance.trim());
        } catch (Exception e) {
            return distance;
        }
        // Under 1000 rounds to whole metres, so 12.6 gives "13 m". Otherwise one decimal of km is
        // shown, so 2345 gives "2.3 km".
        if (m < 1000) {
            return (int) Math.round(m) + " m";
        }
        return new DecimalFormat("0.0").format(m / 1000) + " km";
    }

    /** 去掉表情字符(代理对及符号区) */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Both halves of a surrogate pair are dropped, so every character outside the basic
            // plane is removed along with the listed range and single code points.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** 是否包含特殊符号 */
    public static boolean isHave(String str) {
        // Uses find, not matches, so one symbol anywhere is enough: "ab,c" gives true.
        return str != null && SPECIAL.matcher(str).find();
    }
}
