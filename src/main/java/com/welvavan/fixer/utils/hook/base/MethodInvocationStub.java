package com.welvavan.fixer.utils.hook.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Dynamic proxy over an interface object: calls of a method that has a MethodProxy go through it,
 * all others go straight to the base object.
 */
public class MethodInvocationStub<T> {
    private final Map<String, MethodProxy> methodProxies = new HashMap<>();
    private final T baseInterface;
    private final T proxyInterface;

    public MethodInvocationStub(T baseInterface) {
        this(baseInterface, (Class<?>[]) null);
    }

    @SuppressWarnings("unchecked")
    public MethodInvocationStub(T baseInterface, Class<?>... proxyInterfaces) {
        this.baseInterface = baseInterface;
        if (baseInterface != null) {
            if (proxyInterfaces == null) {
                proxyInterfaces = allInterfaces(baseInterface.getClass());
            }
            proxyInterface = (T) Proxy.newProxyInstance(baseInterface.getClass().getClassLoader(),
                    proxyInterfaces, new HookInvocationHandler());
        } else {
            proxyInterface = null;
        }
    }

    private static Class<?>[] allInterfaces(Class<?> cls) {
        java.util.LinkedHashSet<Class<?>> set = new java.util.LinkedHashSet<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            java.util.Collections.addAll(set, c.getInterfaces());
        }
        return set.toArray(new Class<?>[0]);
    }

    public T getBaseInterface() {
        return baseInterface;
    }

    public T getProxyInterface() {
        return proxyInterface;
    }

    public MethodProxy addMethodProxy(MethodProxy methodProxy) {
        if (methodProxy != null && methodProxy.getMethodName() != null) {
            synchronized (methodProxies) {
                methodProxies.put(methodProxy.getMethodName(), methodProxy);
            }
        }
        return methodProxy;
    }

    public MethodProxy getMethodProxy(String name) {
        synchronized (methodProxies) {
            return methodProxies.get(name);
        }
    }

    public Map<String, MethodProxy> getAllHooks() {
        synchronized (methodProxies) {
            return new HashMap<>(methodProxies);
        }
    }

    /** Takes over every method proxy of the other stub. */
    public void copyMethodProxies(MethodInvocationStub<?> from) {
        synchronized (methodProxies) {
            methodProxies.putAll(from.getAllHooks());
        }
    }

    private class HookInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            MethodProxy methodProxy = getMethodProxy(method.getName());
            try {
                if (methodProxy != null) {
                    Object result = null;
                    if (methodProxy.beforeCall(baseInterface, method, args)) {
                        result = methodProxy.call(baseInterface, method, args);
                    }
                    return methodProxy.afterCall(baseInterface, method, args, result);
                }
                return method.invoke(baseInterface, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
        }
    }
}
