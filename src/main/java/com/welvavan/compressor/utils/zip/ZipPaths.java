/*
 * Builds per-URL temporary locations under the app's root directory: a tmp/zip folder keyed by the
 * MD5 of the URL, and the app.apk path inside it, which is the same file name the decompressor
 * uses for root apk entries.
 */
package com.welvavan.compressor.utils.zip;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.io.File;

public class ZipPaths {

    public static final String APK_NAME = "app.apk";

    /**
     * The same URL always maps to the same folder, so repeated downloads of one URL share a
     * location.
     */
    public static String getZipTempDir(String url) {
        File baseTempDir = new File(AppConfig.getInstance().getRootDir(), "tmp" + File.separator + "zip");
        File tempDir = new File(baseTempDir, Md5Utils.md5(url));
        return tempDir.getAbsolutePath();
    }

    public static String getApkPath(String fileUrl) {
        String path = getZipTempDir(fileUrl);
        return new File(path, APK_NAME).getAbsolutePath();
    }
}
