/*
 * Screens zip entry names before extraction and throws SecurityException for names that could
 * leave the target directory; a null entry, or an entry with a null name, is returned unchanged.
 */
package com.welvavan.framework.base.utils;

import android.support.annotation.Nullable;

import java.util.zip.ZipEntry;

/**
 * zip entry检查器
 */
public class ZipEntryChecker {
    /**
     * 检查zip包内文件是否允许进行解压操作
     * @param zipEntry 要检查的文件入口
     * @return 允许进行解压的zip入口
     */
    public static ZipEntry validateEntry(@Nullable final ZipEntry zipEntry) {
        if (zipEntry != null) {
            final String fileName = zipEntry.getName();

            // 阻止有人拼接路径,  如../../system/directory/filename
            if (fileName != null && isIllegalName(fileName)) {
                throw new SecurityException("非法zip文件解压路径:" + zipEntry.getName());
            }
        }
        return zipEntry;
    }

    private static boolean isIllegalName(String name) {
        if (name.contains("../") || name.contains("..\\")) {
            return true;
        }
        if (name.startsWith("/") || name.startsWith("\\")) {
            return true;
        }
        // Splitting on either separator catches a bare .. segment that the earlier checks miss,
        // such as a/.., which has no trailing separator.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}
