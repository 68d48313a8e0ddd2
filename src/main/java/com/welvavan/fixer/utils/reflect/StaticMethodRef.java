package com.welvavan.fixer.utils.reflect;

import com.welvavan.logger.Logger;

import java.lang.reflect.Method;

/**
 * Handle on a static method of a framework class. A failed call is logged and gives null.
 */
public class StaticMethodRef<T> {
    private final Method method;

    public StaticMethodRef(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            Logger.w("StaticMethodRef", "call " + method.getName() + " failed: " + e);
            return null;
        }
    }
}
