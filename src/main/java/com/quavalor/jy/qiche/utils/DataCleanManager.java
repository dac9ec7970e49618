/*
 * Measures and empties three cache locations: the app's internal cache dir at all times, and the
 * external cache dir plus Constant.CASH only while external storage is mounted. Both public
 * methods walk the trees recursively, one summing file lengths and the other deleting from the
 * deepest level up.
 */
package com.quavalor.jy.qiche.utils;

import android.content.Context;

import com.quavalor.jy.qiche.Constant;

import java.io.File;
import java.util.Locale;

/**
 * 缓存：应用的内部、外部缓存目录和应用目录下的 cash 目录
 */
public class DataCleanManager {

    /**
     * 缓存大小，如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (FileUtil.avaiableSDCard()) {
            size += getFolderSize(context.getExternalCacheDir());
            size += getFolderSize(new File(Constant.CASH));
        }
        return getFormatSize(size);
    }

    /**
     * 删除缓存目录中的全部内容（目录本身保留）
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (FileUtil.avaiableSDCard()) {
            deleteContents(context.getExternalCacheDir());
            deleteContents(new File(Constant.CASH));
        }
    }

    private static long getFolderSize(File file) {
        // A null or missing directory counts as 0 bytes, for example when getExternalCacheDir
        // returns null.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A directory's children are deleted first because File.delete fails on a
                    // directory that is not empty.
                    deleteContents(child);
                }
                child.delete();
            }
        }
    }

    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB; for example
        // 1,310,720 bytes gives 1280 KB, then 1.25 MB, shown as "1.25MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.CHINA, "%.2f%s", value, units[unit]);
    }
}
