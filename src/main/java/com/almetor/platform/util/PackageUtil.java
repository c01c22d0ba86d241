/*
 * Returns this app's version name from its own package info, or an empty string if the lookup
 * throws.
 */
package com.almetor.platform.util;

import android.content.Context;

public class PackageUtil {

    /** 当前程序的版本名 */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
