package com.welvavan.framework;

import java.io.File;

/**
 * Where the app keeps its files: the root dir (AppConfig's) and, below it, the app's folder named
 * after the app (set by AppConfig.init).
 */
public class AppPaths {

    private static volatile String appName;

    public static void setAppName(String name) {
        appName = name;
    }

    /**
     * The app's folder name below the root.
     */
    public static String getAppDir() {
        return appName;
    }

    public static File getRootDir() {
        return AppConfig.getInstance().getRootDir();
    }
}
