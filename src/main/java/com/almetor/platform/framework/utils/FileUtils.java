/*
 * Reports whether external storage is mounted and writable by comparing its state with
 * MEDIA_MOUNTED.
 */
package com.almetor.platform.framework.utils;

import android.os.Environment;

public class FileUtils {

    /** 存储卡是否可用 */
    public static boolean checkSaveLocationExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
