/*
 * Builds absolute paths under the app's storage root for caches, scripts, crash logs, temp files
 * and screenshots, plus relative and external-storage paths for pictures and DCIM. Every
 * root-based path starts from getRootDir, which already ends with a separator, so sub-folder names
 * are appended to it directly. Getters that call FileUtils.ensureDir create the folder on each
 * call before returning it, while the plain getters only build a string.
 */
package com.welvavan;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.AppPaths;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.PathUtil;

import java.io.File;

/**
 * 用于存储sd卡地址
 */
public class FilePaths {

    /**
     * Joins the configured root directory's absolute path with the app folder name. Because
     * getAppFolderName ends with File.separator, the result does too, e.g. <root>/<appDir>/.
     */
    public static String getRootDir() {
        return AppConfig.getInstance().getRootDir().getAbsolutePath() + File.separator + getAppFolderName();
    }

    private static String getAppFolderName() {
        return AppPaths.getAppDir() + File.separator;
    }

    public static final String ROOT_DIR_NAME = "welvavan";
    public static final String WELVAVAN_DIR_NAME = "welvavan";
    public static final String VIDEO_CACHE_DIR_NAME = "video-cache";
    public static final String TEMP_DIR_NAME = "Temp";

    public static final String SCRIPT_DIR_NAME = "script";
    public static final String SCRIPT_CFG_DIR_NAME = "script_cfg";
    public static final String QINIU_DIR_NAME = "Qiniu";

    public static final String MATRIX_DIR_NAME = "matrix";
    public static final String EVIL_METHOD_FILE_NAME = "evil_method.json";
    public static final String DROP_FRAME_FILE_NAME = "drop_frame.json";

    public static final String CRASH_DIR_NAME = "crash";
    public static final String CRASH_DEV_DIR_NAME = "crash-dev";
    public static final String KOOM_DIR_NAME = "koom";

    public static final String OBB_TREE_URI = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb";
    public static final String DATA_TREE_URI = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";

    /**
     * Relative path with no leading separator, meant to be placed under a storage root as
     * getExternalPicturesDir does.
     */
    public static String getPicturesDir() {
        return "Pictures" + File.separator + WELVAVAN_DIR_NAME;
    }

    public static String getDcimDir() {
        return "DCIM" + File.separator + WELVAVAN_DIR_NAME;
    }

    public static String getQiniuDir() {
        return getRootDir() + QINIU_DIR_NAME;
    }

    /**
     * Prefixes the relative picture path with the storage root from PathUtil, giving e.g.
     * <storageRoot>/Pictures/welvavan. No folder is created here.
     */
    public static String getExternalPicturesDir() {
        return PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext()) + File.separator + getPicturesDir();
    }

    public static String getExternalDcimDir() {
        return PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext()) + File.separator + getDcimDir();
    }

    public static String getVideoCacheDir() {
        return getRootDir() + VIDEO_CACHE_DIR_NAME;
    }

    private static String getTempDir() {
        return getRootDir() + TEMP_DIR_NAME;
    }

    /**
     * Adds a trailing separator so callers can append a file name directly, and creates the folder
     * if it is absent.
     */
    public static String getPicturesSaveDir() {
        String ret = getExternalPicturesDir() + File.separator;
        FileUtils.ensureDir(ret);
        return ret;
    }

    /**
     * 获取临时目录，不存在时创建
     */
    public static String getTempSaveDir() {
        String ret = getTempDir() + File.separator;
        FileUtils.ensureDir(ret);
        return ret;
    }

    /**
     * Names the file by the current millisecond time. Files made within the same millisecond need
     * getIndexedTempFilePath, where the index keeps the names apart, e.g. <millis>_2.ht.
     */
    public static String newTempFilePath() {
        return getTempSaveDir() + System.currentTimeMillis() + ".ht";
    }

    public static String getIndexedTempFilePath(int index) {
        return getTempSaveDir() + System.currentTimeMillis() + "_" + index + ".ht";
    }

    public static String getScriptDir() {
        String ret = getRootDir() + SCRIPT_DIR_NAME + File.separator;
        FileUtils.ensureDir(ret);
        return ret;
    }

    public static String getScriptCfgDir() {
        String ret = getRootDir() + SCRIPT_CFG_DIR_NAME + File.separator;
        FileUtils.ensureDir(ret);
        return ret;
    }

    /**
     * Returns the folder without a trailing separator, so getEvilMethodFile and getDropFrameFile
     * insert one before the file name.
     */
    public static String getMatrixDir() {
        String ret = getRootDir() + MATRIX_DIR_NAME;
        FileUtils.ensureDir(ret);
        return ret;
    }

    public static String getEvilMethodFile() {
        return getMatrixDir() + File.separator + EVIL_METHOD_FILE_NAME;
    }

    public static String getDropFrameFile() {
        return getMatrixDir() + File.separator + DROP_FRAME_FILE_NAME;
    }

    /**
     * Like getMatrixDir, the crash, crash-dev and koom folders are returned without a trailing
     * separator.
     */
    public static String getCrashDir() {
        String ret = getRootDir() + CRASH_DIR_NAME;
        FileUtils.ensureDir(ret);
        return ret;
    }

    public static String getCrashDevDir() {
        String ret = getRootDir() + CRASH_DEV_DIR_NAME;
        FileUtils.ensureDir(ret);
        return ret;
    }

    public static String getKoomDir() {
        String ret = getRootDir() + KOOM_DIR_NAME;
        FileUtils.ensureDir(ret);
        return ret;
    }

    /**
     * Relative two-level path that getScreenshotDir places under getRootDir.
     */
    public static final String SCREENSHOT_DIR_NAME = "pictures" + File.separator + "hlx_jietu";

    /**
     * Returns null when getScreenshotDir does, which happens when external storage is unavailable.
     * Otherwise it creates <screenshotDir>/icon and appends fileName when that is non-empty, so a
     * null or empty name yields the icon folder itself.
     */
    public static String getIconPath(String fileName) {
        String strIconPath = getScreenshotDir("icon");
        if (strIconPath == null) {
            return null;
        }
        FileUtils.ensureDir(strIconPath);

        if (fileName != null && fileName.length() > 0) {
            strIconPath += File.separator + fileName;
        }
        return strIconPath;
    }

    /**
     * Only the screenshot folder itself is ensured; the fileName part is appended afterwards and
     * not created, so it can name a file or a sub-folder the caller makes. The result is null when
     * external storage is unavailable.
     */
    public static String getScreenshotDir(String fileName) {
        String strDataPath = null;
        if (FileUtils.isExternalStorageAvailable()) {
            strDataPath = getRootDir() + SCREENSHOT_DIR_NAME;
            FileUtils.ensureDir(strDataPath);

            if (fileName != null && !fileName.isEmpty()) {
                strDataPath += File.separator + fileName;
            }
        }
        return strDataPath;
    }

}
