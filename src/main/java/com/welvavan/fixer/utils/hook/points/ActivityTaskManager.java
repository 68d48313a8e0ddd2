/*
 * Reflective handles for android.app.ActivityTaskManager. ActivityTaskManagerStub reads the
 * IActivityTaskManagerSingleton field to get and to replace the task manager instance.
 */
package com.welvavan.fixer.utils.hook.points;

import com.welvavan.fixer.utils.reflect.ReflectClass;
import com.welvavan.fixer.utils.reflect.StaticFieldRef;

/**
 * <p/>
 * 用于ATMStub
 */
public class ActivityTaskManager {
    public static Class<?> TYPE = ReflectClass.load(ActivityTaskManager.class, "android.app.ActivityTaskManager");

    public static StaticFieldRef<Object> IActivityTaskManagerSingleton;

}
