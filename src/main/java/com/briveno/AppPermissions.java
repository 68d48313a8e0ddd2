/*
 * Holds permission name strings as constants: one under the com.briveno namespace and two under
 * the android.permission namespace.
 */
package com.briveno;

public final class AppPermissions {

    public static final class PermissionConstants {
        public static final String PERMISSION_MIPUSH_RECEIVE = "com.briveno.permission.MIPUSH_RECEIVE";
        public static final String PERMISSION_DEVICE_POWER = "android.permission.DEVICE_POWER";
        public static final String PERMISSION_FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
