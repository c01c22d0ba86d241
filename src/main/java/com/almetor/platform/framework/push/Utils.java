/*
 * Reads a value from the application's manifest meta-data by key and returns it as a string, or
 * null when there is none.
 */
package com.almetor.platform.framework.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /** 读取 AndroidManifest 中 application 下的 meta-data, 如 api_key */
    public static String getMetaValue(Context context, String metaKey) {
        // Null arguments return null before PackageManager is touched.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            if (ai.metaData != null) {
                Object value = ai.metaData.get(metaKey);
                // toString returns non-string entries, such as numbers the manifest parser stored
                // as integers, as text.
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a lookup failure the method logs the error and falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
