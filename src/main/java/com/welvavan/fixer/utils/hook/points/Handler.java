/*
 * Reflective handle for the mCallback field of android.os.Handler, the optional callback a Handler
 * consults before handleMessage.
 */
package com.welvavan.fixer.utils.hook.points;

import com.welvavan.fixer.utils.reflect.FieldRef;
import com.welvavan.fixer.utils.reflect.ReflectClass;

public class Handler {
    public static Class<?> TYPE = ReflectClass.load(Handler.class, "android.os.Handler");

    public static FieldRef<android.os.Handler.Callback> mCallback;

}
