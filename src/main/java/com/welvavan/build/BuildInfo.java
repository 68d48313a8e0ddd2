/*
 * Holds build configuration in static fields that are set once through init and read through
 * static getters, and string() joins them into one line. Until init runs, every getter returns its
 * default: an empty string, false or zero. Only the first init call stores values; later calls are
 * ignored, so the first caller's values stay for the life of the class.
 */
package com.welvavan.build;

/**
 * Build configuration: application id, build flavor, version and the product derived from the
 * flavor.
 */
public class BuildInfo {

    private static String buildFlavor = "";
    private static boolean debuggable = false;
    private static String VERSION_NAME = "";
    private static int VERSION_CODE = 0;
    private static String APPLICATION_ID = "";
    private static String PRODUCT = "";

    /**
     * Set at the end of the first init and never cleared, so it blocks every later init.
     */
    private static boolean isInit = false;

    public static void init(String applicationId, String buildFlavor, String versionName, int versionCode, boolean debug) {
        if (!isInit) {
            APPLICATION_ID = applicationId;
            BuildInfo.buildFlavor = buildFlavor;
            VERSION_NAME = versionName;
            VERSION_CODE = versionCode;
            debuggable = debug;

            // PRODUCT comes from the flavor prefix: "tool_x" gives "tool" and "floor_x" gives
            // "floor". Any other flavor leaves PRODUCT as the empty string.
            if (buildFlavor.startsWith("tool_")) {
                PRODUCT = "tool";
            } else if (buildFlavor.startsWith("floor_")) {
                PRODUCT = "floor";
            }

            isInit = true;
        }
    }

    public static String getBuildFlavor() {
        return buildFlavor;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getApplicationId() {
        return APPLICATION_ID;
    }

    public static String getProduct() {
        return PRODUCT;
    }

    public static String string() {
        return "Build{" +
                ", BUILD_FLAVOR='" + getBuildFlavor() + '\'' +
                ", DEBUGGABLE=" + isDebuggable() +
                ", VERSION_NAME='" + getVersionName() + '\'' +
                ", VERSION_CODE='" + getVersionCode() + '\'' +
                ", APPLICATION_ID='" + getApplicationId() + '\'' +
                ", PRODUCT='" + getProduct() + '\'' +
                '}';
    }

}
