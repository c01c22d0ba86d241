/*
 * Lazily creates one BitmapUtils that the whole process shares.
 */
package com.almetor.platform.framework.utils;

import android.content.Context;

import com.master.mtutils.BitmapUtils;

/**
 * 全局共用一个 BitmapUtils
 */
public class BitmapHelp {

    private static BitmapUtils bitmapUtils;

    /**
     * synchronized stops two threads from both seeing null and creating two instances; the
     * application context keeps the cached instance from holding an Activity.
     */
    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return bitmapUtils;
    }
}
