/*
 * Lazily creates one DownloadManager shared by the whole process. The method is synchronized so
 * that concurrent first calls get the same instance.
 */
package com.almetor.platform.download;

import android.content.Context;

/** 持有全局唯一的下载管理器 */
public class DownloadService {

    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }
}
