/*
 * Reads the ANDROID_ID value from the system's secure settings and returns it as the device
 * identifier.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.provider.Settings;

public class HardwareUtil {

    /** 设备唯一标识(ANDROID_ID) */
    public static String getDeviceUniqueCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
