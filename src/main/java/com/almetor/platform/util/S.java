/*
 * Writes a debug log line tagged S; a null message is logged as "null".
 */
package com.almetor.platform.util;

import android.util.Log;

/** 调试输出 */
public class S {

    public static void o(String msg) {
        Log.d("S", String.valueOf(msg));
    }
}
