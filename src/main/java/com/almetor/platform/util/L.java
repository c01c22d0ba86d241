/*
 * Logs at info level, tagged with the caller's simple class name, or "L" when context is null.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.util.Log;

/** 日志, tag 为调用方的类名 */
public class L {

    public static void i(Context context, String msg) {
        Log.i(context == null ? "L" : context.getClass().getSimpleName(), String.valueOf(msg));
    }
}
