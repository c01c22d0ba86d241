/*
 * Forwards to T.s, so the same null checks apply.
 */
package com.almetor.platform.util;

import android.content.Context;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        T.s(context, msg);
    }
}
