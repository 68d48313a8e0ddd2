/*
 * Static helpers that take the context held by AppConfig, so AppConfig.init must have run first.
 * They return the signing signature of a package, defaulting to this app, and a digest of this
 * app's APK file. Failures from AndroidApkPackage are thrown to the caller.
 */
package com.welvavan.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.logger.Logger;

import java.io.File;

public class AppSignature {

    public static String getSignature() throws Exception{
        Context context = AppConfig.getInstance().getAppContext();
        String packageName = context.getPackageName();
        return getSignature(packageName);
    }

    /**
     * Works for any installed package name, not only this app, and logs the signature it obtains.
     */
    public static String getSignature(String packageName) throws Exception{
        Context context = AppConfig.getInstance().getAppContext();
        PackageInfo pkg = AndroidApkPackage.getPackageInfo(context, packageName);
        String sign = AndroidApkPackage.getSignature(context, pkg, true);
        Logger.v("", "get apk signature java = " + sign);
        return sign;
    }

    /**
     * Finds this app's APK file, then digests the file at that absolute path.
     */
    public static String getApkDigest() throws Exception{
        Context context = AppConfig.getInstance().getAppContext();
        String packageName = context.getPackageName();
        File apk = AndroidApkPackage.getApkFile(context, packageName);
        String digest = AndroidApkPackage.getFileDigest(apk.getAbsolutePath());
        return digest;
    }
}
