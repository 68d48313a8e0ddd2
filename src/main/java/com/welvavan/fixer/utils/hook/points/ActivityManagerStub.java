/*
 * Replaces this process's activity manager interface with a proxy so that each
 * willActivityBeVisible call can be checked after it returns. The constructor wraps the interface
 * returned by getDefault. inject then installs the proxy wherever the running Android version
 * keeps it, and puts a binder wrapper with the same method proxies into the ServiceManager cache
 * under the activity service name. After a willActivityBeVisible call, the token is looked up in
 * the activity manager, and if it is unknown the matching local Activity is finished. isEnvBad
 * reports whether the installed proxy has since been replaced.
 */
package com.welvavan.fixer.utils.hook.points;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.fixer.message.MessageWatchDog;
import com.welvavan.fixer.utils.hook.base.BinderInvocationStub;
import com.welvavan.fixer.utils.hook.base.MethodInvocationProxy;
import com.welvavan.fixer.utils.hook.base.MethodInvocationStub;
import com.welvavan.fixer.utils.hook.base.MethodProxy;
import com.welvavan.logger.Logger;

import java.lang.reflect.Method;

/**
 * <p/>
 * hook点拦截之system_server端token检查失效导致的问题检查/修复
 * <p/>
 */
public class ActivityManagerStub extends MethodInvocationProxy<MethodInvocationStub<IInterface>> {

    public ActivityManagerStub() {
        // The interface returned here becomes the base interface, which inject later wraps in a
        // BinderInvocationStub.
        super(new MethodInvocationStub<>(ActivityManagerNative.getDefault.call()));
    }

    @Override
    public void inject() throws Throwable {
        // Above API 25 the activity manager is held in ActivityManager's
        // IActivityManagerSingleton, so the proxy is written into that singleton's mInstance
        // field. On older versions the declared type of gDefault decides where the proxy goes.
        if (AndroidVersion.isAboveApi25()) {
            Object mInstance = ActivityManagerOreo.IActivityManagerSingleton.get();
            Singleton.mInstance.set(mInstance, getInvocationStub().getProxyInterface());
        } else if (ActivityManagerNative.gDefault.type() == IActivityManager.TYPE) {
            ActivityManagerNative.gDefault.set(getInvocationStub().getProxyInterface());
        } else if (ActivityManagerNative.gDefault.type() == Singleton.TYPE) {
            Object gDefault = ActivityManagerNative.gDefault.get();
            Singleton.mInstance.set(gDefault, getInvocationStub().getProxyInterface());
        }
        // Wraps the base interface as a binder and copies this stub's method proxies, so a lookup
        // through the ServiceManager cache meets the same hooks.
        BinderInvocationStub hookAMBinder = new BinderInvocationStub(getInvocationStub().getBaseInterface());
        hookAMBinder.copyMethodProxies(getInvocationStub());
        // Storing the wrapper in sCache under Context.ACTIVITY_SERVICE makes cached lookups of
        // that name return it instead of the system binder.
        ServiceManager.sCache.get().put(Context.ACTIVITY_SERVICE, hookAMBinder);
    }

    @Override
    protected void onBindMethods() {
        super.onBindMethods();
        // Adds the willActivityBeVisible check after the base class has bound its own proxies.
        addMethodProxy(new WillActivityBeVisible());
    }

    @Override
    public boolean isEnvBad() {
        // True when getDefault no longer returns this stub's proxy, compared by identity.
        return ActivityManagerNative.getDefault.call() != getInvocationStub().getProxyInterface();
    }

    /**
     * Post-call hook that finishes a local Activity whose token the activity manager no longer
     * knows, the case logged as a BadTokenException.
     */
    private class WillActivityBeVisible extends MethodProxy {

        public static final String TAG = "ActivityManagerStub$WillActivityBeVisible";

        @Override
        public String getMethodName() {
            return "willActivityBeVisible";
        }

        @Override
        public Object afterCall(Object who, Method method, Object[] args, Object result) throws Throwable {
            try {
                // The first argument of willActivityBeVisible is the activity token. A missing or
                // wrongly typed argument throws, and the exception is caught below.
                IBinder token = (IBinder) args[0];
                // Starts as true, so when neither lookup method exists the activity is left alone.
                boolean activityInAMS = true;
                // getPackageForToken is preferred. A null package means the activity manager has
                // no record of the token.
                if (IActivityManager.getPackageForToken != null) {
                    String pkg = IActivityManager.getPackageForToken.call(ActivityManagerNative.getDefault.call(), token);
                    Logger.v(TAG, "activity token exists in AMS, pkg = " + pkg);
                    activityInAMS = (pkg != null);
                } else if (IActivityManager.getTaskForActivity != null) {
                    int taskId = IActivityManager.getTaskForActivity.call(ActivityManagerNative.getDefault.call(), token, false);
                    Logger.v(TAG, "activity token exists in AMS, taskId = " + taskId);
                    activityInAMS = (taskId >= 0);
                } else {
                    Logger.w(TAG, "significant method not found!!!");
                }

                if (!activityInAMS) {
                    Logger.w(TAG, "BadTokenException happen, try to finish activity, token = " + token);

                    // Maps the token to the client-side Activity through the ActivityThread held
                    // by MessageWatchDog.
                    Object at = MessageWatchDog.getInstance().getActivityThread();
                    Activity activity = ActivityThread.getActivity.call(at, token);
                    if (activity != null) {
                        activity.finish();
                        Logger.d(TAG, "activity %s fix BadTokenException!!!", activity);
                    } else {
                        Logger.w(TAG, "no activity in ActivityThread");
                    }
                }
            } catch (Throwable e) {
                Logger.error(TAG, "check activity token failed ", e);
            }
            // The real call's result goes on through the base class, unchanged by this check.
            return super.afterCall(who, method, args, result);
        }
    }

}
