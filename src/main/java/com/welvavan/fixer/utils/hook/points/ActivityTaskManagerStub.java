/*
 * Hooks the activity task manager, the interface held in ActivityTaskManager's
 * IActivityTaskManagerSingleton, with the same willActivityBeVisible check that
 * ActivityManagerStub applies. The constructor reads the current instance out of that singleton.
 * inject writes the proxy back into the singleton's mInstance and caches a binder wrapper with the
 * same method proxies under the name "activity_task". After each call the token is checked by
 * asking the activity manager for its task, and an Activity with a negative task id is finished.
 */
package com.welvavan.fixer.utils.hook.points;

import android.app.Activity;
import android.os.IBinder;
import android.os.IInterface;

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
 */
public class ActivityTaskManagerStub extends MethodInvocationProxy<MethodInvocationStub<IInterface>> {

    public ActivityTaskManagerStub() {
        // Reads mInstance directly rather than calling Singleton.get, so the value is whatever the
        // singleton currently stores.
        super(new MethodInvocationStub<>((IInterface) Singleton.mInstance.get(ActivityTaskManager.IActivityTaskManagerSingleton.get())));
    }

    @Override
    public void inject() throws Throwable {
        Object mInstance = ActivityTaskManager.IActivityTaskManagerSingleton.get();
        // Only the singleton field is replaced. Holders that fetched the instance earlier keep the
        // original.
        Singleton.mInstance.set(mInstance, getInvocationStub().getProxyInterface());
        BinderInvocationStub hookAMBinder = new BinderInvocationStub(getInvocationStub().getBaseInterface());
        hookAMBinder.copyMethodProxies(getInvocationStub());
        // Cached lookups of "activity_task" now get the wrapper instead of the system binder.
        ServiceManager.sCache.get().put("activity_task", hookAMBinder);
    }

    @Override
    protected void onBindMethods() {
        super.onBindMethods();
        addMethodProxy(new WillActivityBeVisible());
    }

    @Override
    public boolean isEnvBad() {
        // Reads the singleton again and compares by identity. Any other value there, including
        // null, means the proxy is no longer installed.
        Object proxyInterface = Singleton.mInstance.get(ActivityTaskManager.IActivityTaskManagerSingleton.get());
        return proxyInterface != getInvocationStub().getProxyInterface();
    }

    private class WillActivityBeVisible extends MethodProxy {

        public static final String TAG = "ActivityTaskManagerStub$WillActivityBeVisible";

        @Override
        public String getMethodName() {
            return "willActivityBeVisible";
        }

        @Override
        public Object afterCall(Object who, Method method, Object[] args, Object result) throws Throwable {
            try {
                IBinder token = (IBinder) args[0];
                // Only getTaskForActivity is tried here. If it is absent, the flag stays true and
                // nothing is finished.
                boolean activityInAMS = true;
                if (IActivityManager.getTaskForActivity != null) {
                    int taskId = IActivityManager.getTaskForActivity.call(
                            ActivityManagerNative.getDefault.call(), token, false);
                    Logger.v(TAG, "activity token exists in AMS, taskId = " + taskId);
                    // Example: a task id of -1 sets the flag to false and leads to finishing the
                    // Activity, while 0 or above keeps it.
                    activityInAMS = (taskId >= 0);
                } else {
                    Logger.w(TAG, "significant method not found!!!");
                }

                if (!activityInAMS) {
                    Logger.w(TAG, "BadTokenException happen, try to finish activity, token = " + token);

                    Object at = MessageWatchDog.getInstance().getActivityThread();
                    // Null means no local Activity matches the token, which is only logged.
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
            return super.afterCall(who, method, args, result);
        }
    }

}
