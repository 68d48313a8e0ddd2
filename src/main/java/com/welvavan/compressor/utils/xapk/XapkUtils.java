/*
 * Supports XAPK handling in two ways. It derives a per-URL temporary path, and it finds the main
 * APK in an extracted XAPK directory by reading manifest.json into XapkFileDataConstruction,
 * falling back to base.apk when there is no manifest.
 */
package com.welvavan.compressor.utils.xapk;

import android.support.annotation.Nullable;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.LineCallback;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.io.File;
import java.util.Iterator;

public class XapkUtils {
    public static String getTmpXapkPath(String url) {
        // Hashing the URL gives a fixed-length name, so the same URL maps to the same
        // <root>/tmp/xapk/<hash> path every time.
        File targetF = new File(AppConfig.getInstance().getRootDir(), "tmp" + File.separator + "xapk" + File.separator + Md5Utils.md5(url));
        return targetF.getAbsolutePath();
    }

    @Nullable
    public static File findMainApkFile(@Nullable File parentDir) {
        File mainApkFile = null;
        if (parentDir == null || !parentDir.exists() || parentDir.isFile()) {
            return null;
        }
        File ruleFile = new File(parentDir, XapkFileDataConstruction.PARSE_RULE_FILENAME);
        if (ruleFile.exists()) {
            final StringBuilder stringBuilder = new StringBuilder();
            // Each line is appended with no separator before the whole text is parsed as one JSON
            // document.
            FileUtils.readLines(ruleFile.getAbsolutePath(), new LineCallback() {
                @Override
                public void onLine(String line) {
                    stringBuilder.append(line);
                }
            }, false);
            XapkFileDataConstruction dataObject = JsonUtils.fromJson(stringBuilder.toString(), XapkFileDataConstruction.class);
            if (dataObject != null && StringUtils.hasItems(dataObject.split_apks)) {
                Iterator<XapkFileDataConstruction.SplitApkEntry> iterator = dataObject.split_apks.iterator();
                while (iterator.hasNext()) {
                    XapkFileDataConstruction.SplitApkEntry itemEntry = iterator.next();
                    // Only the first entry with id "base" counts: its file is returned if it
                    // exists under parentDir, and the search stops there even when it does not.
                    if ("base".equals(itemEntry.id)) {
                        File tmpMainApkFile = new File(parentDir, itemEntry.file);
                        if (tmpMainApkFile.exists()) {
                            mainApkFile = tmpMainApkFile;
                        }
                        break;
                    }
                }
            }
        } else {
            // Without a manifest, the main APK is taken to be base.apk at the top of the
            // directory, or null if that file is absent.
            File desApkFile = new File(parentDir, "base.apk");
            if (desApkFile.exists()) {
                mainApkFile = desApkFile;
            }
        }
        return mainApkFile;
    }
}
