/*
 * Reflective handles for android.app.ActivityThread. getActivity takes a single IBinder and maps
 * an activity token to the Activity that ActivityThread holds for it; the willActivityBeVisible
 * hooks use it to finish stale activities. currentActivityThread and the mH handler field are
 * declared alongside.
 */
package com.welvavan.fixer.utils.hook.points;

import android.app.Activity;
import android.os.IBinder;

import com.welvavan.fixer.utils.reflect.FieldRef;
import com.welvavan.fixer.utils.reflect.MethodParams;
import com.welvavan.fixer.utils.reflect.MethodRef;
import com.welvavan.fixer.utils.reflect.ReflectClass;
import com.welvavan.fixer.utils.reflect.StaticMethodRef;

/**
 * <p/>
 * 用于ActivityManagerStub
 */
public class ActivityThread {
    public static Class<?> TYPE = ReflectClass.load(ActivityThread.class, "android.app.ActivityThread");

    public static StaticMethodRef currentActivityThread;
    public static FieldRef<android.os.Handler> mH;


    @MethodParams(value = IBinder.class)
    public static MethodRef<Activity> getActivity;

}
