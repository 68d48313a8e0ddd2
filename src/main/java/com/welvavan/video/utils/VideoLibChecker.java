package com.welvavan.video.utils;

import android.os.Build;
import android.os.Process;

/**
 * Tells which build of the video plugin this process needs.
 */
public class VideoLibChecker {

    private VideoLibChecker() {
    }

    /** True when this process runs 64-bit code. */
    public static boolean is64Bit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Process.is64Bit();
        }
        return System.getProperty("os.arch", "").contains("64");
    }
}
