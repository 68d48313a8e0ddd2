package com.welvavan.fixer.utils.reflect;

import com.welvavan.logger.Logger;

import java.lang.reflect.Method;

/**
 * Handle on an instance method of a framework class. A failed call is logged and gives null.
 */
public class MethodRef<T> {
    private final Method method;

    public MethodRef(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            Logger.w("MethodRef", "call " + method.getName() + " failed: " + e);
            return null;
        }
    }
}
