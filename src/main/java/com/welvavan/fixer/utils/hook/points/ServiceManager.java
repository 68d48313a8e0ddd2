/*
 * Reflective handles for android.os.ServiceManager. sCache maps service names to IBinder objects,
 * and both stubs put their binder wrappers into it so cached lookups return the hooked binder.
 */
package com.welvavan.fixer.utils.hook.points;

import android.os.IBinder;

import com.welvavan.fixer.utils.reflect.ReflectClass;
import com.welvavan.fixer.utils.reflect.StaticFieldRef;
import com.welvavan.fixer.utils.reflect.StaticMethodRef;

import java.util.Map;

/**
 * <p/>
 * 用于ActivityManagerStub
 */
public class ServiceManager {
    public static Class<?> TYPE = ReflectClass.load(ServiceManager.class, "android.os.ServiceManager");

    public static StaticFieldRef<Map<String, IBinder>> sCache;

    public static StaticMethodRef<IBinder> getService;
}
