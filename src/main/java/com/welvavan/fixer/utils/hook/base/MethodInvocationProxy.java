package com.welvavan.fixer.utils.hook.base;

/**
 * One hook point: owns a MethodInvocationStub, binds its method proxies on creation, and puts the
 * stub's proxy in place of the framework object on inject.
 */
public abstract class MethodInvocationProxy<T extends MethodInvocationStub> {
    protected T mInvocationStub;

    public MethodInvocationProxy(T invocationStub) {
        this.mInvocationStub = invocationStub;
        onBindMethods();
    }

    /** Subclasses add their method proxies here. */
    protected void onBindMethods() {
    }

    public abstract void inject() throws Throwable;

    /** True when the framework no longer holds this proxy. */
    public abstract boolean isEnvBad();

    public T getInvocationStub() {
        return mInvocationStub;
    }

    public MethodProxy addMethodProxy(MethodProxy methodProxy) {
        return mInvocationStub.addMethodProxy(methodProxy);
    }
}
