package com.welvavan.pref;

/**
 * @ClassName:PermissionResult
 * @PackageName:com.welvavan.pref
 * description:权限返回结果
 */
public class PermissionResult {

    // 权限被拒绝
    public static final int RESULT_DENIED = 0;
    // 权限被允许
    public static final int RESULT_GRANTED = 1;
}
