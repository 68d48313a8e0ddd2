/*
 * Static helpers for a file browser: fixed storage root paths, name parsing (extension, file name,
 * text after a colon), visibility checks, mapping a MIME type to a numeric category and that
 * category to drawable resource IDs, and human-readable sizes. getFileCategory produces the
 * category that getFileIconRes, getLoadingIconRes and getFileTagRes switch on, with 11 as its
 * fallback for every input it does not recognize. The path fields are computed once at class load
 * from Environment, while currentDirectory, homeDirectory and defaultPath are mutable shared
 * state.
 */
package com.welvavan.share.util;

import android.os.Environment;

import com.app.res.R;
import com.welvavan.share.translate.manager.ShareConfig;

import java.io.File;

/**
 * 文件操作类工具
 *
 */
public class FileUtils {

    /* 存储卡根目录的绝对路径 */
    public static final String externalStoragePath =
        Environment.getExternalStorageDirectory().getAbsolutePath();
    /* 系统分区跟目录的绝对路径 */
    public static final String systemRootPath =
        Environment.getRootDirectory().getAbsolutePath();
    /* app操作目录的绝对路径 */
    public final static String appDirectoryPath = getAppDirectoryPath();

    /**
     * Public and non-final, so any caller can reassign them; they only start equal to the values
     * assigned here.
     */
    public static String currentDirectory = appDirectoryPath;
    public static String homeDirectory = appDirectoryPath;
    public static String defaultPath = externalStoragePath;
    /**
     * Reads externalStoragePath, which is already set when appDirectoryPath is initialized only
     * because static fields initialize in textual order and it is declared earlier.
     */
    public static String getAppDirectoryPath() {
        return externalStoragePath + File.separator + ShareConfig.SHARE_DIR_PATH;
    }

    /**
     * Matches by suffix, so any path ending in one of the three roots counts, and dirName must not
     * be null.
     */
    public static boolean isRootPath(String dirName) {
        return dirName.endsWith(systemRootPath) ||
                dirName.endsWith(externalStoragePath) ||
                dirName.endsWith(appDirectoryPath);
    }

    /**
     * 通过文件名获取文件的后缀名
     *
     * @param filename 要获取后缀名的文件名
     * @return 文件的后缀名
     */
    public static String getFileExtension(String filename) {
        String extension = "";

        // Requiring lastDot > 0 means a leading dot is not a separator: ".nomedia" and "README"
        // give "", while "Photo.JPG" gives "jpg".
        int lastDot = filename.lastIndexOf('.');
        if (lastDot > 0) {
            extension = filename.substring(lastDot + 1);
        }

        extension = extension.toLowerCase();
        return extension;
    }

    /**
     * 判断文件是否是隐藏文件
     */
    public static boolean isHiddenFile(String fileName) {
        // fileName must be non-empty, because substring(0, 1) throws on "".
        String firstChar = fileName.substring(0, 1);
        return firstChar.equals(".");
    }

    /**
     * 通过文件的路径获取文件的原始名
     *
     * @param path 文件的绝对路径
     * @return 文件的原始名
     */
    public static String getFileNameOrSystem(String path) {
        String filename = path;

        // With no slash the whole input is returned; with a slash only at index 0, as in "/foo",
        // lastSlash > 0 fails and the result is the literal "system"; otherwise it is the text
        // after the last slash, e.g. "/sdcard/a.txt" gives "a.txt".
        int lastSlash = filename.lastIndexOf('/');
        if (lastSlash != -1) {
            filename = null;
            if (lastSlash > 0) {
                filename = path.substring(lastSlash + 1);
            }
            if (filename == null) {
                filename = "system";
            }
        }
        return filename;
    }

    public static String getFileName(String path) {
        String filename = "";

        // Unlike getFileNameOrSystem, both a path without a slash and one whose only slash is at
        // index 0 yield "".
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash != -1 && lastSlash > 0) {
            filename = path.substring(lastSlash + 1);
        }
        return filename;
    }

    public static String getPartAfterColon(String str) {
        String part = "";

        // Uses the last colon, so "a:b:c" gives "c"; a colon at index 0 or no colon gives "".
        int index = str.lastIndexOf(':');
        if (index != -1 && index > 0) {
            part = str.substring(index + 1);
        }
        return part;
    }

    public static boolean isVisibleFile(File file) {
        // Upper-casing makes the LOST.DIR and .ODEX checks case-insensitive.
        String fileName = file.getName().toUpperCase();
        // 是否可读
        // 是否是隐藏文件
        // 文件名是否以“.”开头
        // 文件名是否以“..”开头
        // 文件名是否以“LOST.DIR”开头
        // 是否是odex文件
        return file.canRead() && !file.isHidden() &&
                !fileName.startsWith(".") && !fileName.startsWith("..") &&
                !fileName.startsWith("LOST.DIR") && !fileName.endsWith(".ODEX");
    }

    /**
     * 将文件的MIME type映射到对应的id
     *
     * @param mimeType 要映射的文件的MIME type
     * @return 映射的id
     */
    public static int getFileCategory(String mimeType) {
        // 11 is returned for null, for a type without a slash or with one at index 0, and for any
        // major type other than image, video or audio; the package-archive type is matched whole
        // before the major type is split off.
        int category = 11;

        if (mimeType != null) {
            if (mimeType.equalsIgnoreCase("application/vnd.android.package-archive")) {
                category = 1;
            } else {
                int slash = mimeType.indexOf("/");
                if (slash > 0) {
                    String type = mimeType.substring(0, slash);
                    if (type.equalsIgnoreCase("image")) {
                        category = 2;
                    } else if (type.equalsIgnoreCase("video")) {
                        category = 4;
                    } else if (type.equalsIgnoreCase("audio")) {
                        category = 3;
                    }
                }
            }
        }
        return category;
    }

    /**
     * 根据文件类型获取文件类别的图标资源ID
     */
    public static int getFileIconRes(int category) {
        // Of getFileCategory's results, 11 falls through to the unknown icon, as does any unlisted
        // value; only 1 to 4 get a type-specific icon from that source.
        int resID = R.drawable.explorer_icon_unknown;
        if (category == 1) {
            resID = R.drawable.explorer_icon_apk;
        } else if (category == 2) {
            resID = R.drawable.explorer_icon_image;
        } else if (category == 4) {
            resID = R.drawable.explorer_icon_video_new;
        } else if (category == 3) {
            resID = R.drawable.explorer_icon_audio_new;
        } else if (category == 5) {
            resID = R.drawable.explorer_icon_folder;
        } else if (category == 6 || category == 7 ||
                category == 8){
            resID = R.drawable.explorer_icon_rar;
        } else if (category == 9) {
            resID = R.drawable.explorer_icon_document;
        } else if (category == 10) {
            resID = R.drawable.explorer_icon_ebook;
        } else if (category == 13 ||
                category == 14 ||
                category == 15 ||
                category == 16 ||
                category == 17 ||
                category == 18 ||
                category == 19 ||
                category == 20 ||
                category == 21 ||
                category == 22 ||
                category == 23) {
            resID = R.drawable.explorer_icon_emulator;
        }
        return resID;
    }

    /**
     * 根据文件类型获取文件类别加载的图标资源ID
     */
    public static int getLoadingIconRes(int category) {
        switch (category) {
            case 1:
                return R.drawable.file_loading_apk;
            case 2:
                return R.drawable.file_loading_picture;
            case 4:
                return R.drawable.file_loading_video;
            case 3:
                return R.drawable.audio_icon_bg;
            // Any category not listed, including 5 to 10, gets the connecting_file drawable.
            case 11:
                return R.drawable.explorer_icon_other;

        }
        return R.drawable.connecting_file;
    }

    /**
     * 根据文件类型获取文件类别图标角标资源ID
     */
    public static int getFileTagRes(int category) {
        int resID = 0;
        switch (category) {
            case 1:
                resID = R.drawable.file_tag_apk;
                break;
            case 2:
                resID = R.drawable.file_tag_picture;
                break;
            case 4:
                resID = R.drawable.file_tag_vedio;
                break;
            // Audio, like every unlisted category, returns 0, so no tag resource is given.
            case 3:
                break;
        }
        return resID;
    }

    /**
     * 格式化表示文件大小的数值
     *
     * @param fileSize 变量型值，文件大小
     * @return 转换为方便阅读的版式
     */
    public static String formatFileSize(long fileSize) {
        String sizeText = "";
        // Each branch keeps the first four characters of the scaled float, padded with zeros so
        // short values do not throw: 1536 B gives 1.5 → "1.5000" → "1.50KB", and 102912 B gives
        // 100.5 → "100." → "100KB" after trimTrailingDot.
        if (fileSize >= 1024 * 1024 * 1024) { // GB
            float f = fileSize / (1024 * 1024 * 1024f);
            sizeText = (f + "000").substring(0, 4);
            sizeText = trimTrailingDot(sizeText) + "GB";
        } else if (fileSize >= 1024 * 1024) { // MB
            float f = fileSize / (1024 * 1024f);
            sizeText = (f + "000").substring(0, 4);
            sizeText = trimTrailingDot(sizeText) + "MB";
        } else if (fileSize >= 1024) { // KB
            float f = fileSize / 1024f;
            sizeText = (f + "000").substring(0, 4);
            sizeText = trimTrailingDot(sizeText) + "KB";
        } else if (fileSize < 1024) {
            sizeText = Long.toString(fileSize) + "B";
        }
        return sizeText;
    }

    /**
     * Removes only one trailing dot, which appears when a three-digit whole part fills all four
     * kept characters.
     */
    private static String trimTrailingDot(String str) {
        if (str.endsWith(".")) {
            return str.substring(0, str.length() - 1);
        } else {
            return str;
        }
    }
}
