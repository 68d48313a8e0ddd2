/*
 * Static helpers for profiling: building an event id, filling JSON fields only where the key is
 * not yet present, triggering a native crash for testing, and checking the device for an su
 * binary. The native library is loaded once, when the class is initialized, before any native
 * method can run.
 */
package com.welvavan.profiler.util;

import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.profiler.data.ProfileEvent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUtil {

    static {
        // If the library cannot be found, loading throws an UnsatisfiedLinkError during class
        // initialization, so the first use of any member of this class fails.
        System.loadLibrary("profiler");
    }

    private static final String[] SU_PATHS = new String[]{
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/bin/.ext/su",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/system/usr/we-need-root/su",
            "/sbin/su",
            "/su/bin/su"
    };

    private ProfileUtil() {

    }

    /**
     * Hashes the device id, event.name() and the current time in milliseconds, joined as one
     * string. Two calls for the same event in the same millisecond produce the same id.
     */
    public static String generateEventId(ProfileEvent event) {
        String deviceId = ClipboardUtils.getDeviceId();
        return Md5Utils.md5(deviceId + event.name() + System.currentTimeMillis());
    }

    /**
     * Leaves an existing value untouched, so the first writer of a key wins. has() is also true
     * when the stored value is JSON null.
     */
    public static void putStringIfAbsent(JSONObject dest, String key, String value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    public static void putLongIfAbsent(JSONObject dest, String key, long value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    public static void putIntIfAbsent(JSONObject dest, String key, int value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    /**
     * org.json rejects NaN and infinite doubles with a JSONException, which this method passes on
     * when the key is absent.
     */
    public static void putDoubleIfAbsent(JSONObject dest, String key, double value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    public static void putBooleanIfAbsent(JSONObject dest, String key, boolean value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    public static void putObjectIfAbsent(JSONObject dest, String key, Object value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    public static void putJsonObjectIfAbsent(JSONObject dest, String key, JSONObject value) throws JSONException {

        if (!dest.has(key)) {
            dest.put(key, value);
        }
    }

    public static void triggerTestCrash() {
        nativeTestCrash();
    }

    private static native void nativeTestCrash();

    /**
     * Returns true as soon as any listed path exists. Any exception during the checks, such as
     * denied file access, yields false instead.
     */
    public static boolean isRoot() {

        try {
            for (String path : SU_PATHS) {
                final File file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
