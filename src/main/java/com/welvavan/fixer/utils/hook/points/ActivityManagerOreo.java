/*
 * Reflective handles for android.app.ActivityManager. Above API 25, ActivityManagerStub reads
 * IActivityManagerSingleton and swaps the instance inside that singleton for its proxy.
 */
package com.welvavan.fixer.utils.hook.points;

import com.welvavan.fixer.utils.reflect.ReflectClass;
import com.welvavan.fixer.utils.reflect.StaticFieldRef;

/**
 * <p/>
 * Android8.0的ActivityManagerStub
 */
public class ActivityManagerOreo {
    public static Class<?> TYPE = ReflectClass.load(ActivityManagerOreo.class, "android.app.ActivityManager");

    public static StaticFieldRef<Object> IActivityManagerSingleton;

}
