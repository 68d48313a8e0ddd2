package com.welvavan.fixer.utils.hook.base;

import java.lang.reflect.Method;

/**
 * Hook on one method of a proxied interface, chosen by name. The call goes on to the real object
 * between beforeCall and afterCall.
 */
public abstract class MethodProxy {
    public abstract String getMethodName();

    /** Returns false to skip the real call; the result is then null. */
    public boolean beforeCall(Object who, Method method, Object... args) {
        return true;
    }

    public Object call(Object who, Method method, Object... args) throws Throwable {
        return method.invoke(who, args);
    }

    public Object afterCall(Object who, Method method, Object[] args, Object result) throws Throwable {
        return result;
    }
}
