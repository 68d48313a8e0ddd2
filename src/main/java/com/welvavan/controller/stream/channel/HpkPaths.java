/*
 * Derives the per-url unpack directory, and the fixed apk and info file paths inside it, under the
 * app root. The unpacker and the reuse check both use these paths.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.framework.AppConfig;

import java.io.File;

public class HpkPaths {

    public final static String APK_FILE_NAME = "app.apk";
    public final static String INFO_FILE_NAME = "info.txt";

    /**
     * Example: a url whose MD5 text is H maps to <root>/tmp/hpk/H, and the same url always maps to
     * the same directory.
     */
    public static String getUnpackDir(String url) {
        return new File(AppConfig.getInstance().getRootDir(), "tmp" + File.separator + "hpk" + File.separator + com.welvavan.framework.base.utils.crypto.Md5Utils.md5
                (url)).getAbsolutePath();
    }

    public static String getApkPath(String url) {
        String unpackDir = getUnpackDir(url);
        return new File(unpackDir, HpkPaths.APK_FILE_NAME).getAbsolutePath();
    }

    public static String getInfoPath(String url) {
        String unpackDir = getUnpackDir(url);
        return new File(unpackDir, HpkPaths.INFO_FILE_NAME).getAbsolutePath();
    }
}
