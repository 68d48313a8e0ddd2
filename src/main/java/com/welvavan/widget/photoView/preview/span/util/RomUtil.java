/*
 * Identifies the vendor ROM and its version by reading system properties through a getprop
 * process, falling back to Build fields. The first call to isRom, whether direct or through the
 * other checks, getName or getVersion, fills the static romName and romVersion. Later calls only
 * compare against the cached name.
 */
package com.welvavan.widget.photoView.preview.span.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * rom 的工具类，支持 MIUI EMUI FLYME OPPO VIVO SMARTISAN
 */
public class RomUtil {

    /** MIUI 的 key */
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /** smartisan 的 key */
    private static final String PROP_SMARTISAN_VERSION = "ro.smartisan.version";

    /** EMUI 的 key */
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";

    /** OPPO 的 key */
    private static final String PROP_OPPO_VERSION = "ro.build.version.opporom";

    /** VIVO 的 key */
    private static final String PROP_VIVO_VERSION = "ro.vivo.os.version";

    /** MIUI */
    public static final String ROM_MIUI = "MIUI";

    /** EMUI */
    public static final String ROM_EMUI = "EMUI";

    /** FLYME */
    public static final String ROM_FLYME = "FLYME";

    /** OPPO */
    public static final String ROM_OPPO = "OPPO";

    /** VIVO */
    public static final String ROM_VIVO = "VIVO";

    /** SMARTISAN */
    public static final String ROM_SMARTISAN = "SMARTISAN";

    /** rom 名字 */
    private static String romName;

    /** rom 的版本 */
    private static String romVersion;

    public static boolean isEmui() {
        return isRom(ROM_EMUI);
    }

    public static boolean isMiui() {
        return isRom(ROM_MIUI);
    }

    /**
     * True only on MIUI when Build.MODEL is exactly "MI 6".
     */
    public static boolean isMi6() {
        boolean isMi6 = false;
        if (isRom(ROM_MIUI)) {
            isMi6 = "MI 6".equals(Build.MODEL);
        }
        return isMi6;
    }

    public static boolean isVivo() {
        return isRom(ROM_VIVO);
    }

    public static boolean isOppo() {
        return isRom(ROM_OPPO);
    }

    public static String getName() {
        if (romName == null) {
            // Passing "" runs detection only to fill the cache; the comparison result is
            // discarded.
            isRom("");
        }
        return romName;
    }

    public static String getVersion() {
        if (romVersion == null) {
            isRom("");
        }
        return romVersion;
    }

    /**
     * 判断 rom 的类型
     * 
     * @param rom rom 类型
     * @return {@code true} 表示属于当前的 rom 类型
     */
    public static boolean isRom(String rom) {

        // Once detected, the name stays fixed for the process and no property is read again.
        if (romName != null) {
            return romName.equals(rom);
        }

        // Each test assigns romVersion, so it ends as the first non-empty property in the order
        // MIUI, EMUI, OPPO, VIVO, Smartisan.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty(PROP_MIUI_VERSION_NAME))) {
            romName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(PROP_EMUI_VERSION))) {
            romName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(PROP_OPPO_VERSION))) {
            romName = ROM_OPPO;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(PROP_VIVO_VERSION))) {
            romName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(PROP_SMARTISAN_VERSION))) {
            romName = ROM_SMARTISAN;
        } else {
            // With none of those properties set, Build.DISPLAY serves both as the case-insensitive
            // FLYME test and as the version when it matches.
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains(ROM_FLYME)) {
                romName = ROM_FLYME;
            } else {
                romVersion = "unknown";
                // Any other ROM is named by the upper-cased manufacturer, so isRom can also match
                // a vendor name that has no constant here.
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    /**
     * 获取系统属性
     * 
     * @param propName key
     * @return 属性值，读取失败时为 null
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // getprop prints the value on one line, and only that first line is read.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // A failure to start the process or read its output gives null, which the callers'
            // isEmpty checks treat as unset.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also null when the process writes nothing.
        return line;
    }
}
