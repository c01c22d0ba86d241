package com.almetor.platform.widget.component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns "yyyy-MM-dd HH:mm:ss" times into relative text: 刚刚, N分钟前, N小时前, 昨天, else the date.
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** For lists: older than yesterday gives the day, e.g. 2015-06-01. */
    public static String getChangeTime(String time) {
        return change(time, "", "yyyy-MM-dd");
    }

    /** For chats: yesterday and older also give the time of day, e.g. 昨天 09:05. */
    public static String getChangeTimeMessage(String time) {
        return change(time, " HH:mm", "yyyy-MM-dd HH:mm");
    }

    private static String change(String time, String yesterdaySuffix, String datePattern) {
        if (time == null) return "";
        Date date;
        try {
            date = new SimpleDateFormat(PATTERN).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        if (diff < 60 * 1000L) return "刚刚";
        if (diff < 60 * 60 * 1000L) return diff / (60 * 1000L) + "分钟前";
        if (date.getTime() >= startOfToday) return diff / (60 * 60 * 1000L) + "小时前";
        if (date.getTime() >= startOfToday - 24 * 60 * 60 * 1000L) {
            return "昨天" + (yesterdaySuffix.isEmpty() ? "" : new SimpleDateFormat(yesterdaySuffix).format(date));
        }
        return new SimpleDateFormat(datePattern).format(date);
    }
}
