/*
 * Reflective handles for android.util.Singleton. The stubs read and overwrite its mInstance field
 * to swap the held service interface for their proxy, without calling get.
 */
package com.welvavan.fixer.utils.hook.points;

import com.welvavan.fixer.utils.reflect.FieldRef;
import com.welvavan.fixer.utils.reflect.MethodRef;
import com.welvavan.fixer.utils.reflect.ReflectClass;

/**
 * <p/>
 * 用于ActivityManagerStub
 */
public class Singleton {
    public static Class<?> TYPE = ReflectClass.load(Singleton.class, "android.util.Singleton");

    public static FieldRef<Object> mInstance;

    public static MethodRef<Object> get;

}
