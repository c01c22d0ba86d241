/*
 * Shows a short toast, skipping silently when the context or message is null.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.widget.Toast;

/** 吐司提示 */
public class T {

    public static void s(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
