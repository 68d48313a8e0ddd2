/*
 * Builds the paths of the app's cache folders under FilePaths.getRootDir(), deletes cache,
 * database, preference and file folders through FileUtils.deleteFile, and measures and formats the
 * size of cached data. getCacheSize sums six of the folders that clearAllCache deletes.
 * clearAllCache also empties the internal and external cache folders and the "tmp" folder under
 * AppConfig's root, and that size leaves those out. formatSize turns a byte count into a megabyte
 * string, and isNonZeroSize tests such a string for zero.
 */
package com.welvavan.utils;

import android.content.Context;

import com.welvavan.FilePaths;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.logger.Logger;

import java.io.File;

/**
 * 高级工具集合. 包括清除缓存等
 * 
 */
public class CacheUtil {
    private static final String TAG = "UtilsCache";

    private static final String imageDir = "image";
    private static final String pluginsDir = "plugins";
    private static final String backupDir = "backup";

    private static long cacheSize;

    /**
     * Each folder name is appended to the root with no separator, so the result names a child of
     * the root only when getRootDir() already ends in one.
     */
    public static String getHttpCacheDir() {
        return FilePaths.getRootDir() + "http-cache";
    }

    public static String getHttpImageCacheDir() {
        return FilePaths.getRootDir() + "http-image-cache";
    }

    public static String getHttpDownloadCacheDir() {
        return FilePaths.getRootDir() + "http-download-cache";
    }

    public static String getHttpVoiceCacheDir() {
        return FilePaths.getRootDir() + "http-voice-cache";
    }

    public static String getVideoCutDir() {
        return FilePaths.getRootDir() + "video-cut";
    }

    public static String getHttpThemeCacheDir() {
        return FilePaths.getRootDir() + "http-theme-cache";
    }
    
    /**
     * The folder sits inside the download cache folder under a name made by Md5Utils.md5 of a
     * fixed string, so that name part is the same on every call.
     */
    public static String getHttpThemeFileDir() {
        return getHttpDownloadCacheDir()+ File.separator+ Md5Utils.md5("http-theme");
    }


    /**
     * 清空内部缓存的数据
     * 
     * @param context
     */
    public static void clearInternalCache(Context context) {
        FileUtils.deleteFile(context.getCacheDir());
    }

    /**
     * 清空外部存储上的缓存数据
     * 
     * @param context
     */
    public static void clearExternalCache(Context context) {
        if (FileUtils.hasExternalStorage()) {
            FileUtils.deleteFile(context.getExternalCacheDir());
        }
    }

    /**
     * 清空数据库文件
     * 
     * @param context
     */
    public static void clearDatabases(Context context) {
        // Removes the whole databases folder, not a single database as deleteDatabase does.
        FileUtils.deleteFile(new File(
                "/data/data/" + context.getPackageName() + "/databases"));
    }

    public static void clearSharedPrefs(Context context) {
        FileUtils.deleteFile(new File(
                "/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * 删除数据库
     * 
     * @param context
     * @param dbName
     */
    public static void deleteDatabase(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }

    public static void clearFilesDir(Context context) {
        FileUtils.deleteFile(context.getFilesDir());
    }

    public static void deletePath(String filePath) {
        FileUtils.deleteFile(new File(filePath));
    }

    /**
     * 清空所有缓存目录的缓存
     * 
     * @param context
     */
    public static void clearAllCache(Context context) {
        clearInternalCache(context);
        clearExternalCache(context);
        FileUtils.deleteFile(new File(getHttpCacheDir()));
        FileUtils.deleteFile(new File(getHttpImageCacheDir()));
        FileUtils.deleteFile(new File(getHttpVoiceCacheDir()));
        FileUtils.deleteFile(new File(getVideoCutDir()));
        FileUtils.deleteFile(new File(FilePaths.getVideoCacheDir()));
        FileUtils.deleteFile(new File(FilePaths.getTempSaveDir()));
        // This folder is built with the two-argument File constructor, and getCacheSize does not
        // count it.
        FileUtils.deleteFile(new File(AppConfig.getInstance().getRootDir(), "tmp"));
    }

    /***
     * 
     * 1.clear internal cache. 2.clear external cache. 3.clear request files paths
     * <p>
     * 
     * @param context
     * @param Filepath the files that need to be cleared cache
     */
    public static void clearCacheAndPaths(Context context, String... Filepath) {

        clearInternalCache(context);
        clearExternalCache(context);

        // A caller passing no paths gets an empty array, not null, so the check only covers an
        // explicit null array. A null element inside the array would throw from the File
        // constructor in deletePath.
        if (Filepath != null) {
            for (String filePath : Filepath) {
                CacheUtil.deletePath(filePath);
            }
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(java.io.File folder) {
        // A null or missing folder counts as 0 bytes.
        if (folder == null || !folder.exists()) {
            return 0;
        }

        long size = 0;
        try {
            // listFiles returns null when folder is a plain file or cannot be read. The exception
            // that follows is caught below, so such input yields 0, and an exception part way
            // through returns the bytes summed so far.
            java.io.File[] filelist = folder.listFiles();
            for (int i = 0; i < filelist.length; i++) {
                if (filelist[i].isDirectory()) {
                    // Recurses into subfolders. Each level catches its own exceptions, so one
                    // unreadable subfolder only drops its own share.
                    size += getFolderSize(filelist[i]);
                } else {
                    size += filelist[i].length();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getFolderSize error, error = " + e);
        }
        return size;
    }

    public static long getCacheSize() {
        long size = 0;
        java.io.File[] files = {
                new java.io.File(getHttpCacheDir()),
                new java.io.File(getHttpImageCacheDir()),
                new java.io.File(getHttpVoiceCacheDir()),
                new java.io.File(getVideoCutDir()),
                new java.io.File(FilePaths.getVideoCacheDir()),
                new java.io.File(FilePaths.getTempSaveDir())};
        for (java.io.File file : files) {
            try {
                size += getFolderSize(file);
            } catch (Exception e) {
                Logger.e(TAG, "getCacheSize error, error = " + e);
            }
        }
        return size;
    }

    public static String formatSize(long bytelength) {
        int kilobyte = 1024;
        // Divides by 1024 twice to get megabytes: 1572864 bytes gives 1.5, which formats as
        // "1.50M".
        float size = (float) bytelength / kilobyte / kilobyte;
        // Locale.US keeps the decimal separator a period, which the "0.00M" match in isNonZeroSize
        // depends on.
        return String.format(java.util.Locale.US, "%.2fM", size);
    }

    public static boolean isNonZeroSize(String text) {
        // text must not be null. formatSize gives "0.00M" for small sizes: 5000 bytes is about
        // 0.0048 MB, which rounds to "0.00M" and so counts as zero here.
        return !(text.equals("0M") || text.equals("0.00M"));
    }
}
