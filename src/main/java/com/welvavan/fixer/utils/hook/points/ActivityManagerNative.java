/*
 * Holds reflective handles for android.app.ActivityManagerNative. TYPE is loaded when the class
 * initialises. getDefault is called to obtain the activity manager, and gDefault is read or
 * replaced by ActivityManagerStub.
 */
package com.welvavan.fixer.utils.hook.points;

import android.os.IInterface;

import com.welvavan.fixer.utils.reflect.ReflectClass;
import com.welvavan.fixer.utils.reflect.StaticFieldRef;
import com.welvavan.fixer.utils.reflect.StaticMethodRef;

/**
 * <p/>
 * 用于ActivityManagerStub
 */
public class ActivityManagerNative {
    public static Class<?> TYPE = ReflectClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");

    /**
     * Returns the current IActivityManager. ActivityManagerStub compares it by identity with its
     * proxy to see whether the hook is still in place.
     */
    public static StaticMethodRef<IInterface> getDefault; // IActivityManager

    public static StaticFieldRef<Object> gDefault;

}
