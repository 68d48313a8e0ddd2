/*
 * Reflective handles for android.app.IActivityManager. ActivityManagerStub compares TYPE with the
 * type of gDefault. The two methods are null-checked before use and let the hooks ask whether an
 * activity token is still known.
 */
package com.welvavan.fixer.utils.hook.points;

import android.os.IBinder;

import com.welvavan.fixer.utils.reflect.MethodParams;
import com.welvavan.fixer.utils.reflect.MethodRef;
import com.welvavan.fixer.utils.reflect.ReflectClass;

public class IActivityManager {
    public static Class<?> TYPE = ReflectClass.load(IActivityManager.class, "android.app.IActivityManager");

    @MethodParams(value = {IBinder.class, boolean.class})
    public static MethodRef<Integer> getTaskForActivity;
    @MethodParams(value = IBinder.class)
    public static MethodRef<String> getPackageForToken;

}
