/*
 * Measures and deletes cache directories. getFolderSize sums file lengths recursively,
 * getFormatSize turns the byte count into a readable string, and deleteFolderFile removes a tree
 * depth first.
 */
package com.almetor.platform.util;

import java.io.File;
import java.text.DecimalFormat;

/** 缓存大小统计与清理 */
public class DataCleanManager {

    public static long getFolderSize(File file) {
        long size = 0;
        File[] list = file.listFiles();
        // A plain file returns its own length. A path that is neither a directory nor a file, such
        // as a missing one, counts as 0.
        if (list == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : list) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * Each unit is 1024 of the one below, shown with two decimals: 1536 gives "1.50KB". Anything
     * under 1024 is shown as whole bytes, e.g. "512B".
     */
    public static String getFormatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024) + "MB";
        }
        return df.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    /** 删除目录下的文件, deleteThisPath 为 true 时连同目录本身 */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        File[] list = file.listFiles();
        // Children go before the directory itself, because a directory can only be deleted once it
        // is empty.
        if (list != null) {
            for (File f : list) {
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath && file.exists()) {
            file.delete();
        }
    }
}
