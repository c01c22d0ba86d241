/*
 * Opens the system chooser to send the given text as plain text, leaving the choice of receiving
 * app to the user.
 */
package com.almetor.platform.util;

import android.app.Activity;
import android.content.Intent;

public class ShareUtil {

    /** 调用系统分享 */
    public static void showShare(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
