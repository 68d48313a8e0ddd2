package com.welvavan.framework.base.utils;

import android.os.Build;

/**
 * Utility class to check the current version of the Android system.
 */
public class AndroidVersion
{
    private static final String TAG = "AndroidVersion";

    /**
     * The VERSION_CODES values are compile-time int constants, so these checks run on any device,
     * including ones older than the named level.
     */
    public static boolean isAtLeastApi8()
    {
        return isSdkAtLeast(Build.VERSION_CODES.FROYO);
    }

    public static boolean isAtLeastApi9()
    {
        return isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD);
    }

    public static boolean isAtLeastApi10()
    {
        return isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD_MR1);
    }

    public static boolean isAtLeastApi11()
    {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isAtLeastApi12()
    {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    public static boolean isAtLeastApi14()
    {
        return isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isAtLeastApi15()
    {
        return isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }

    public static boolean isAtLeastApi16()
    {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isAtLeastApi17()
    {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isAtLeastApi18()
    {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isAtLeastApi19()
    {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isAtLeastApi20()
    {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isAtLeastApi21()
    {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastApi22()
    {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isAtLeastApi23()
    {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastApi24()
    {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastApi25()
    {
        return isSdkAtLeast(Build.VERSION_CODES.N_MR1);
    }

    /**
     * True on API 26 and above, and also on an API 25 preview build, where PREVIEW_SDK_INT > 0
     * marks a preview of the next release.
     */
    public static boolean isAboveApi25()
    {
        return (Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT > 0) || Build.VERSION.SDK_INT > 25;
    }

    public static boolean isAtLeastApi28()
    {
        return isSdkAtLeast(Build.VERSION_CODES.P);
    }

    public static boolean isAtLeastApi29()
    {
        return isSdkAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isAtLeastApi30()
    {
        return isSdkAtLeast(Build.VERSION_CODES.R);
    }

    public static boolean isAtLeastApi31()
    {
        return isSdkAtLeast(Build.VERSION_CODES.S);
    }

    public static boolean isAtLeastApi33()
    {
        return isSdkAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * android.os.Trace exists from API 18.
     */
    public static boolean isTraceSupported()
    {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /**
     * The document-tree picker (ACTION_OPEN_DOCUMENT_TREE) exists from API 21.
     */
    public static boolean supportsDocumentTree()
    {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * From API 33 other apps' Android/data and Android/obb folders cannot be granted through a
     * document tree either.
     */
    public static boolean isDataAccessRestricted()
    {
        return isSdkAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * Determine if the API level is at least a specified level.
     *
     * @param level which is tested
     * @return Return whether the API level is at least a specified level
     */
    public static boolean isSdkAtLeast(int level)
    {
        // Inclusive: returns true when SDK_INT equals level.
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * Determine if the API level is at most a specified level.
     *
     * @param level which is tested
     * @return Return whether the API level is at most a specified level
     */
    public static boolean isSdkAtMost(int level)
    {
        // Inclusive: returns true when SDK_INT equals level.
        return Build.VERSION.SDK_INT <= level;
    }

    /**
     * @return the SDK_INT.
     */
    public static int getSdkInt()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Unlike isAboveApi25, this is false on API 27 and above: only exactly 26 or a 25 preview
     * match.
     */
    public static boolean isApi26OrPreview25()
    {
        return (Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT > 0)
                || Build.VERSION.SDK_INT == 26;
    }

}
